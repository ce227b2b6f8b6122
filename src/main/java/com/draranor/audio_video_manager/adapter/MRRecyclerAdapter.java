/*
 * Shows the picked files as rows a user can reorder or swipe away, and edits the caller's own list
 * in place, so getSelectedFiles reflects each drag and removal. onBindViewHolder fills a row from
 * either a MediaFile or a MediaItem. A touch on the row's drag handle is passed to the registered
 * OnStartDragListener so the owner can begin a drag. The move and dismiss callbacks of
 * ItemMoveListener then change the list and animate the rows. Whether a tap plays the file and
 * whether a swipe really removes it are switched by setPlayVideo and setRemoveCallback.
 */
package com.draranor.audio_video_manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.model.MediaFile;

import java.util.ArrayList;
import java.util.Collections;

import app.util.AppUtils;
import media.MediaItem;
import reorder.ItemMoveListener;

/**
 * The list of picked files before they are processed: rows are dragged by their handle to a new
 * place and, when removing is on, swiped away. Holds MediaFile or MediaItem rows.
 */
public class MRRecyclerAdapter extends RecyclerView.Adapter<MRRecyclerAdapter.FileViewHolder> implements ItemMoveListener {

    /**
     * Called on the first touch of a row's drag handle with that row's holder, so the owner can
     * start dragging it without a long press.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Receives the position the row had before removal; by then the list and the view are already
     * updated.
     */
    public interface ItemRemovedListener {
        void onRemoved(int position);
    }

    private final Context context;
    /**
     * Raw list because it mixes MediaFile and MediaItem rows; any element that is not a MediaFile
     * is cast to MediaItem when bound, so the list may hold only these two types.
     */
    private ArrayList files = new ArrayList();
    private OnStartDragListener dragListener;
    private ItemRemovedListener removedListener;
    private boolean playVideo;
    private boolean removeCallback;

    public MRRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list, not a copy.
     */
    public void setFiles(ArrayList<?> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    /**
     * The same list object the adapter swaps and removes from, so it holds the order and the rows
     * left after drags and swipes.
     */
    public ArrayList getSelectedFiles() {
        return files;
    }

    public void registerListener(OnStartDragListener listener) {
        this.dragListener = listener;
    }

    /**
     * With true a tap on a row opens the file in a player.
     */
    public void setPlayVideo(boolean playVideo) {
        this.playVideo = playVideo;
    }

    /**
     * With true a swiped row is removed and the removed listener told.
     */
    public void setRemoveCallback(boolean removeCallback) {
        this.removeCallback = removeCallback;
    }

    public void setRemovedListener(ItemRemovedListener listener) {
        this.removedListener = listener;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final FileViewHolder holder, int position) {
        Object item = files.get(position);
        // Final so the click listener below can capture it; it stays null when a MediaItem carries
        // no uri string, and then the row gets no tap action.
        final Uri uri;
        if (item instanceof MediaFile) {
            MediaFile file = (MediaFile) item;
            holder.titleView.setText(file.getFileNameWithExtension());
            holder.sizeView.setText(AppUtils.formatDurationVerbose(file.getDurationInMillis()));
            holder.dateView.setText(file.getSize());
            uri = file.getFileUri();
        } else {
            MediaItem mediaItem = (MediaItem) item;
            holder.titleView.setText(mediaItem.getTitle());
            holder.sizeView.setText("");
            holder.dateView.setText(AppUtils.formatFileSize(mediaItem.getSize()));
            uri = mediaItem.getUri() != null ? Uri.parse(mediaItem.getUri()) : null;
        }
        // The placeholder thumbnail shows until Glide has loaded a frame from the uri,
        // centre-cropped to the image view.
        Glide.with(context).load(uri).centerCrop().placeholder(R.drawable.default_video_thumb).into(holder.thumbnailView);
        // A new listener is set on each bind so it refers to this holder, which RecyclerView may
        // reuse for another position later.
        holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && dragListener != null) {
                    dragListener.onStartDrag(holder);
                }
                // Returning false leaves the touch unconsumed, so other handling of the same event
                // still runs.
                return false;
            }
        });
        // Set or cleared on every bind because holders are recycled; without the null branch, a
        // row bound earlier with playing on would keep its old listener and uri.
        holder.itemView.setOnClickListener(playVideo && uri != null ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/*");
                // Lets the viewing app read a content uri it could not open by itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }
        } : null);
    }

    @Override
    public int getItemCount() {
        // setFiles can store null, and then no rows are shown.
        return files == null ? 0 : files.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Exchanges the two entries in the caller's list and animates the row; returning true
        // accepts the move.
        Collections.swap(files, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Without removing on, the row is only put back.
     */
    @Override
    public void onItemDismiss(int position) {
        if (!removeCallback) {
            // Rebinding the swiped row draws it back in place instead of leaving a gap.
            notifyItemChanged(position);
            return;
        }
        // The entry also leaves the caller's list, since the adapter holds that list directly.
        files.remove(position);
        notifyItemRemoved(position);
        if (removedListener != null) {
            removedListener.onRemoved(position);
        }
    }

    static class FileViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView sizeView;
        final TextView dateView;
        final ImageView thumbnailView;
        final ImageView dragHandle;

        FileViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.row_title);
            sizeView = view.findViewById(R.id.row_size);
            dateView = view.findViewById(R.id.row_date);
            thumbnailView = view.findViewById(R.id.video_imageview);
            dragHandle = view.findViewById(R.id.drag_handle);
        }
    }
}
