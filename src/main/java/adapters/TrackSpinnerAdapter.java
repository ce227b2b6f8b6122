/*
 * Spinner adapter that lists StreamInfo tracks, either built from plain names or passed in as
 * objects. The base ArrayAdapter receives no items, so getCount and getView work from the tracks
 * list instead. The drop-down list reuses the same row view. Each row shows the track name with an
 * "Original" label, a badge for pro tracks and a chip for beta tracks.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.model.StreamInfo;

import java.util.ArrayList;

public class TrackSpinnerAdapter extends ArrayAdapter {

    private ArrayList tracks;
    private Context context;


    private String originalName;

    public TrackSpinnerAdapter(Context context, int res, ArrayList list, String originalName) {
        super(context, res);
        createTracks(list);
        this.context = context;
        this.originalName = originalName;
    }

    /**
     * Uses the given list directly; the boolean parameter only selects this overload and is not
     * read.
     */
    public TrackSpinnerAdapter(Context context, int res, ArrayList track_objs,
                               String originalName, boolean res_obj) {
        super(context, res);
        this.tracks = track_objs;
        this.context = context;
        this.originalName = originalName;
    }

    /**
     * Wraps each name in a new StreamInfo, with false as its second argument, and keeps the list
     * order.
     */
    private void createTracks(ArrayList list) {
        tracks = new ArrayList<StreamInfo>();
        for (int i = 0; i < list.size(); i++) {
            tracks.add(new StreamInfo((String) list.get(i), false));
        }
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    /**
     * Row views are recycled. A new row is inflated once and its views are stored in the tag;
     * later calls reuse the tagged holder instead of looking the views up again.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrackViewHolder holder = new TrackViewHolder();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_layout, parent, false);

            holder.nameView = convertView.findViewById(R.id.spinner_text);
            holder.originalLabel = convertView.findViewById(R.id.video_codec_txt);
            holder.badgeView = convertView.findViewById(R.id.video_codec_pro_txt);
            holder.defaultBadge= convertView.findViewById(R.id.default_chip);

            convertView.setTag(holder);
        } else {
            holder = (TrackViewHolder) convertView.getTag();
        }


        holder.nameView.setText(((StreamInfo) tracks.get(position)).getName());
        // Names are compared without case, so a track named "english" gets the label when
        // originalName is "English"; a null originalName never labels any row.
        if (originalName != null && ((StreamInfo) tracks.get(position)).getName().equalsIgnoreCase(
                originalName)) {
            holder.originalLabel.setText("Original");
            holder.originalLabel.setVisibility(View.VISIBLE);

        } else {
            holder.originalLabel.setVisibility(View.GONE);
        }

        // Each badge is set both ways so that a recycled row does not keep the previous track's
        // badges.
        if (((StreamInfo) tracks.get(position)).isPro()) {
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }

        if (((StreamInfo) tracks.get(position)).isBeta()) {
            holder.defaultBadge.setVisibility(View.VISIBLE);
        } else {
            holder.defaultBadge.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class TrackViewHolder {
        TextView nameView;
        TextView originalLabel;
        TextView badgeView;
        TextView defaultBadge;
    }
}
