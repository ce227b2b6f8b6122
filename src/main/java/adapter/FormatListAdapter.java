/*
 * Shows MergeSource options as radio rows and reports a tap on either the radio or the row to the
 * OnFormatClickListener. The caller supplies both the list and the rewarded flag through setItems.
 * Each bind reads the item's path as its label, its selected flag for the check and its enabled
 * flag, together with rewarded, for the badge. Selection is never changed here, so the caller
 * updates the items and calls setItems again to move the check.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of the merger's list picker (formats, quality, speed, frame rate). An enabled option is a
 * premium one and shows a badge until a reward was earned for it.
 */
public class FormatListAdapter extends RecyclerView.Adapter<FormatListAdapter.OptionHolder> {

    public interface OnFormatClickListener {
        void onFormatSelected(MergeSource mergeSource);
    }

    private final Context context;
    private final OnFormatClickListener listener;
    private List<MergeSource> items = new ArrayList<>();
    private boolean rewarded;

    public FormatListAdapter(Context context, OnFormatClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the given list itself rather than a copy, and redraws every row because both the items
     * and the badge rule may have changed.
     */
    public void setItems(List items, boolean rewarded) {
        this.items = items;
        this.rewarded = rewarded;
        notifyDataSetChanged();
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_merge_option, parent, false);
        return new OptionHolder(view);
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        MergeSource item = items.get(position);
        holder.radio.setText(item.getPath());
        holder.radio.setChecked(item.isSelected());
        // For example, an enabled option shows the badge while rewarded is false and hides it once
        // rewarded is true; a disabled option never shows it.
        holder.premiumBadge.setVisibility(item.isEnabled() && !rewarded ? View.VISIBLE : View.GONE);
        holder.radio.setOnClickListener(v -> listener.onFormatSelected(item));
        holder.itemView.setOnClickListener(v -> listener.onFormatSelected(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        final RadioButton radio;
        final ImageView premiumBadge;

        OptionHolder(View itemView) {
            super(itemView);
            radio = itemView.findViewById(R.id.option_radio);
            premiumBadge = itemView.findViewById(R.id.option_premium_badge);
        }
    }
}
