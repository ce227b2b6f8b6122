/*
 * Binds the merger's clips, held in a MediaItemList the caller owns, to rows with a thumbnail, a
 * duration and two buttons, and turns taps and drags into Listener calls. Two kinds of selection
 * exist side by side: selectedPosition marks the one current clip, while each MediaInfo's own
 * selected flag marks clips chosen together. A row is highlighted when either of them holds. Every
 * list change here is made on the shared list first and only then announced to the RecyclerView.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaInfo;

import java.util.ArrayList;
import java.util.Collections;

import model.MediaItemList;

/**
 * The strip of clips on the merger screen: a tap selects a clip, the two small buttons delete or
 * duplicate it, and a drag moves it.
 */
public class MergerAdapter extends RecyclerView.Adapter<MergerAdapter.ItemHolder> {

    public interface Listener {
        /**
         * The delete button of a clip was tapped.
         */
        void onStreamAdded(MediaInfo item, int position);

        /**
         * A clip was tapped.
         */
        void onStreamChanged(MediaInfo item, int position);

        /**
         * The duplicate button of a clip was tapped.
         */
        void onStreamRemoved(MediaInfo item, int position);

        void onItemMoved(ArrayList list, int from, int to);
    }

    private final Listener listener;
    private final MediaItemList items;
    /**
     * Index of the current clip; -1 matches no row, so no clip is marked.
     */
    private int selectedPosition = -1;

    public MergerAdapter(Listener listener, MediaItemList items) {
        this.listener = listener;
        this.items = items;
    }

    /**
     * Empties and refills the caller's list in place, so the reference the caller holds stays
     * valid.
     */
    public void setItems(ArrayList<MediaInfo> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Redraws all rows because the previous selection's index is not kept, and its mark must be
     * cleared too.
     */
    public void setSelection(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Redraws one clip, e.g. after its multi-select mark changed.
     */
    public void setPosition(int position) {
        notifyItemChanged(position);
    }

    /**
     * Clears only the per-clip flags; selectedPosition and its mark are left as they are.
     */
    public void clearSelection() {
        for (MediaInfo item : items) item.setSelected(false);
        notifyDataSetChanged();
    }

    /**
     * Moves a clip one place as a hint that clips can be dragged; the listener is not told.
     */
    public void slideItems(int from, int to) {
        // Does nothing when either index is at or past the end of the list.
        if (from >= items.size() || to >= items.size()) return;
        Collections.swap(items, from, to);
        notifyItemMoved(from, to);
    }

    /**
     * Swaps the two clips, animates the move and hands the listener a copy of the order after the
     * swap, so the listener can keep it without seeing later swaps. Does nothing when either index
     * is negative, such as NO_POSITION from a row that is no longer bound.
     */
    public void moveItem(int from, int to) {
        if (from < 0 || to < 0) return;
        Collections.swap(items, from, to);
        notifyItemMoved(from, to);
        listener.onItemMoved(new ArrayList<>(items), from, to);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_merger_media, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        MediaInfo item = items.get(position);
        holder.durationText.setText(item.getDurationText());
        holder.itemView.setSelected(position == selectedPosition || item.isSelected());
        holder.selectedMark.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        Glide.with(holder.thumbnail).load(item.getUri()).centerCrop()
                .placeholder(R.drawable.ic_no_thumbnail_available).into(holder.thumbnail);
        // The position is read from the holder at tap time rather than captured at bind time, so
        // it stays correct after drags have moved the row.
        holder.itemView.setOnClickListener(v -> listener.onStreamChanged(item, holder.getAdapterPosition()));
        holder.deleteButton.setOnClickListener(v -> listener.onStreamAdded(item, holder.getAdapterPosition()));
        holder.duplicateButton.setOnClickListener(v -> listener.onStreamRemoved(item, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView durationText;
        final ImageButton deleteButton;
        final ImageButton duplicateButton;
        final View selectedMark;

        ItemHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.merger_item_thumbnail);
            durationText = itemView.findViewById(R.id.merger_item_duration);
            deleteButton = itemView.findViewById(R.id.merger_item_delete);
            duplicateButton = itemView.findViewById(R.id.merger_item_duplicate);
            selectedMark = itemView.findViewById(R.id.merger_item_selected);
        }
    }
}
