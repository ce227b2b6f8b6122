/*
 * Shows MediaInfo items as cards in a RecyclerView, each with its duration text, a Picasso
 * thumbnail and a badge when the item is selected. Selection is kept on the items themselves, so
 * selectPosition rewrites every item's flag and redraws the whole list. updateItem replaces one
 * equal item and redraws only that row. Taps go to OnItemClickListener with the item and the
 * position it had when bound.
 */
package app.trim.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaInfo;
import com.jaygoo.widget.RangeSeekBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MediaInfoAdapter extends RecyclerView.Adapter<MediaInfoAdapter.MediaInfoViewHolder> {


    public interface OnItemClickListener {
        void onItemClick(MediaInfo mediaInfo, int position);
    }

    final Context context;
    private OnItemClickListener listener;
    /**
     * Starts empty so counts and binds work before setItems. setItems keeps the caller's list
     * itself, so updateItem writes into that list; null is accepted and counts as zero items.
     */
    private List<MediaInfo> items = new ArrayList<>();

    public MediaInfoAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<MediaInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The item is found with indexOf, so matching follows MediaInfo.equals; an item not in the
     * list is ignored.
     */
    public void updateItem(MediaInfo mediaInfo) {
        if (items == null) return;
        final int index = items.indexOf(mediaInfo);
        if (index == -1)
            return;
        items.set(index, mediaInfo);
        notifyItemChanged(index);
    }

    /**
     * Marks only the item at position as selected; a position outside the list, such as -1, clears
     * every flag.
     */
    public void selectPosition(int position) {
        if (items == null) return;

        int index = 0;
        for (MediaInfo mediaInfo: items) {
            mediaInfo.setSelected(index == position);
            index++;
        }
        notifyDataSetChanged();
    }

    @Override
    public MediaInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.layout_media_info_item, parent, false);
        return new MediaInfoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MediaInfoViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(MediaInfoViewHolder holder, int position) {

        final MediaInfo mediaInfo = items.get(position);
        holder.durationView.setText(mediaInfo.getDurationText());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; setOnItemClickListener must have been
                // called before any tap.
                listener.onItemClick(mediaInfo, position);
            }
        });

        // show selected video card badge
        if (mediaInfo.isSelected()) {
            holder.badgeGroup.setVisibility(View.VISIBLE);
        } else {
            holder.badgeGroup.setVisibility(View.GONE);
        }

        loadThumbnail(holder.thumbnailView, mediaInfo.getPath());

    }

    private void loadThumbnail(ImageView view, String path) {
        // fit waits until the view is measured and resizes the image to its bounds, centerCrop
        // fills them, and the placeholder shows while the image loads.
        Picasso.get().load(path).fit()
                .centerCrop().placeholder(R.drawable.ic_no_thumbnail_available).
                into(view);
    }
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    public class MediaInfoViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView subtitleView;
        TextView durationView;
        ImageView thumbnailView;
        Group badgeGroup;
        RangeSeekBar trimSeekBar;

        public MediaInfoViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.mediaNameTv);
            thumbnailView = itemView.findViewById(R.id.mediaItemThumbnail);
            // Clips the thumbnail to the outline of its background.
            thumbnailView.setClipToOutline(true);

            durationView = itemView.findViewById(R.id.mediaDurationTv);
            subtitleView = itemView.findViewById(R.id.mediaSizeTv);

            badgeGroup = itemView.findViewById(R.id.badge_group);
            trimSeekBar = itemView.findViewById(R.id.trimSeekBar);
            // Disabled here; the adapter never sets a range on this bar.
            trimSeekBar.setEnabled(false);
        }
    }
}
