/*
 * Shows media items as cards in a RecyclerView whose list can be reordered and shortened through
 * the ItemMoveListener callbacks. setVideos replaces the list and redraws all cards. Each bind
 * fills in the title, duration, file size and a Glide thumbnail, and forwards touches on the drag
 * handle to TouchHelper. onItemMove and onItemDismiss change the same list that binding reads and
 * notify the matching rows, so the data and the screen stay in step. When clickEnabled is set, a
 * tap on a card opens the item's path in an external video player.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draranor.audio_video_manager.R;

import java.util.ArrayList;
import java.util.Collections;

import gestures.TouchHelper;

import media.AudioItem;
import media.MediaFolders;
import media.MediaItem;

import app.util.AppUtils;

import reorder.ItemMoveListener;

public class VideoListAdapter extends RecyclerView.Adapter implements ItemMoveListener {

    /**
     * Read when a row is bound, so a change affects only rows bound afterwards.
     */
    boolean clickEnabled = false;
    boolean editable = false;

    private ArrayList videos;
    private Context context;

    private ItemActionListener listener;

    public VideoListAdapter(Context context) {

        this.context = context;
    }

    /**
     * A null list yields a fresh empty list that is not stored, so changes made to it are lost.
     */
    public ArrayList getVideos() {

        return videos == null ? new ArrayList() : videos;
    }

    /**
     * A null uri shows an error toast instead of starting an activity.
     */
    private void startPlayback(Uri videoUri) {

        if( videoUri == null ) {
            AppUtils.showToast(context, "Error playing video", Toast.LENGTH_SHORT);
            return;
        }

        Intent mediaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUri.toString()));
        mediaIntent.setDataAndType(videoUri, "video/*");
        context.startActivity(mediaIntent);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_card, viewGroup, false);
        return new VideoViewHolder(v);
    }

    public void bindItem(final VideoViewHolder holder, final int position) {

        VideoViewHolder.bindTo(holder, (MediaItem) videos.get(position), holder);
        // Returning false leaves the touch unconsumed, so other handlers still receive it after
        // TouchHelper.
        holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View aView, MotionEvent anEvent) {
                TouchHelper.handleTouch(anEvent, holder);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list makes size() throw; the exception is caught and counted as zero items.
        try {
            return this.videos.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VideoViewHolder) holder, position);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setVideos(ArrayList videos) {

        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public void onItemDismiss(int pos) {

        // The last remaining item is only refreshed, never removed
        if( getItemCount() == 1 ) {
            notifyItemChanged(pos);
            return;
        }

        // The entry is removed before notifyItemRemoved, so the adapter count already matches when
        // the RecyclerView updates; later entries shift down one position.
        this.videos.remove(pos);
        notifyItemRemoved(pos);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps just the two entries; for example, moving 2 to 3 exchanges them. Returning true
        // reports the move as done.
        Collections.swap(videos, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }


    public interface ItemActionListener {
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView sizeView;
        private TextView dateView;
        private ImageView thumbnailView;
        public ImageView dragHandle;


        private VideoViewHolder(View vw) {
            super(vw);

            titleView = vw.findViewById(R.id.row_title);
            sizeView = vw.findViewById(R.id.row_size);
            dateView = vw.findViewById(R.id.row_date);
            thumbnailView = vw.findViewById(R.id.video_imageview);
            dragHandle = vw.findViewById(R.id.drag_handle);

        }

        static void bindTo(VideoViewHolder aHolder, MediaItem anItem, VideoViewHolder aHolder2) {

            aHolder.bind(anItem, aHolder2);
        }

        /**
         * The size field is cleared first so that a recycled card does not show an old duration
         * when the item is neither an AudioItem nor a MediaFolders. The date field receives the
         * formatted file size.
         */
        private void bind(MediaItem anItem, VideoViewHolder aHoder) {

            setTitle(anItem.getTitle());
            setSize("");

            if( anItem instanceof AudioItem ) {
                setSize(AppUtils.formatDurationVerbose(((AudioItem) anItem).getDuration()));
            }

            if( anItem instanceof MediaFolders) {
                setSize(AppUtils.formatDurationVerbose(((MediaFolders) anItem).getDuration()));
            }

            setDate(AppUtils.formatFileSize(anItem.getSize()));


            // Audio items get the fixed audio image on a black background; other items load an
            // image from their path, with the video placeholder shown meanwhile.
            if( anItem instanceof AudioItem ) {
                loadDefaultThumbnail();
            } else {
                loadThumbnail(Uri.parse(anItem.getPath()));
            }

            // The listener is attached only when clicking is enabled; it parses the item's path
            // into a uri for playback.
            if (clickEnabled) {

                aHoder.itemView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    VideoListAdapter.playVideo(VideoListAdapter.this, Uri.parse(anItem.getPath()));
                                                }
                                            }
                );
            }
        }

        private void setTitle(String title) {
            titleView.setText(title);
        }

        private void setDate(String date) {
            dateView.setText(date);
        }

        private void loadDefaultThumbnail() {

            // Any exception while loading the default image is caught and ignored.
            try {
                Glide.with(contextOf(VideoListAdapter.this)).
                        load(R.drawable.default_audio_thumb).
                        centerCrop().
                        into(thumbnailView);
                thumbnailView.setBackgroundColor(contextOf(VideoListAdapter.this).getResources().
                        getColor(R.color.black));
            } catch (Exception e) {

            }
        }

        /**
         * If Glide throws, the default video image is set directly.
         */
        private void loadThumbnail(Uri videoUri) {
            try {
                Glide.with(contextOf(VideoListAdapter.this)).
                        load(videoUri).
                        centerCrop().
                        placeholder(R.drawable.default_video_thumb).
                        into(thumbnailView);
            } catch (Exception e) { thumbnailView.setImageResource(R.drawable.default_video_thumb); }
        }

        private void setSize(String size) {
            sizeView.setText(size);
        }
    }

    /**
     * Static bridges that let the inner holder reach the adapter's private context and playback
     * method.
     */
    static Context contextOf(VideoListAdapter aListAdapter) {

        return aListAdapter.context;
    }


    static void playVideo(VideoListAdapter aListAdapter, Uri aUri) {

        aListAdapter.startPlayback(aUri);
    }
}
