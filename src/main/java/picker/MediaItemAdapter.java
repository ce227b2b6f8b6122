/*
 * Binds a mixed list of MediaItem and Folder rows to one RecyclerView, choosing a grid cell or a
 * list row per position. Rows and layout mode are replaced only through setRows and setLayoutMode,
 * and each call redraws the whole list. Each holder bind reads the selection from the host and
 * wires the row's taps back to it. Folder taps go to the FolderListener with the folder's path.
 */
package picker;

import android.net.Uri;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brarazo.mediapicker.domain.enums.LayoutMode;
import com.draranor.audio_video_manager.R;

import java.util.ArrayList;
import java.util.List;

import media.AudioItem;
import media.MediaFolders;
import media.MediaItem;
import ui.mediapicker.MediaPickerView;

/**
 * Rows (list) or cells (grid) of media items, or of folders. Taps, long presses and the item menu
 * go to the host; the check mark shows the host's selection.
 */
public class MediaItemAdapter extends RecyclerView.Adapter<MediaItemAdapter.Holder> {

    /**
     * A folder row: its path, shown by its last segment, and how many items it holds.
     */
    public static class Folder {
        final String path;
        final int count;

        Folder(String path, int count) {
            this.path = path;
            this.count = count;
        }

        String getName() {
            // A trailing slash is dropped first so the last segment is not empty:
            // "/storage/Music/" becomes "/storage/Music" and then "Music". A path with no slash
            // comes back whole, because lastIndexOf gives -1 and the substring starts at 0.
            String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            return trimmed.substring(trimmed.lastIndexOf('/') + 1);
        }
    }

    public interface FolderListener {
        void onFolderClick(String folder);
    }

    private final MediaPickerView host;
    private final boolean showMenu;
    private final FolderListener folderListener;
    /**
     * Only Folder and MediaItem belong here, because onBindViewHolder casts every non-Folder row
     * to MediaItem.
     */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Stays LIST until setLayoutMode is called.
     */
    private LayoutMode layoutMode = LayoutMode.LIST;

    public MediaItemAdapter(MediaPickerView host, boolean showMenu, FolderListener folderListener) {
        this.host = host;
        this.showMenu = showMenu;
        this.folderListener = folderListener;
    }

    /**
     * MediaItem and Folder rows.
     */
    public void setRows(List<?> rows) {
        // The rows are copied into this adapter's own list, so later changes to the caller's list
        // do not show until setRows is called again.
        this.rows.clear();
        this.rows.addAll(rows);
        notifyDataSetChanged();
    }

    public void setLayoutMode(LayoutMode layoutMode) {
        this.layoutMode = layoutMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a grid cell and is used only for a MediaItem in GRID mode. Folders keep type
        // 0, the list row, even in grid mode, so a grid can mix both layouts.
        return layoutMode == LayoutMode.GRID && rows.get(position) instanceof MediaItem ? 1 : 0;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.item_media_grid : R.layout.item_media_list;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof Folder) {
            holder.bindFolder((Folder) row);
        } else {
            holder.bindItem((MediaItem) row);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * This is an inner class, so each holder reads the adapter's host, showMenu and
     * folderListener.
     */
    class Holder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final ImageView checkIcon;
        private final TextView nameText;
        private final TextView detailText;
        private final ImageButton moreButton;

        Holder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.picker_thumbnail);
            checkIcon = view.findViewById(R.id.picker_check);
            nameText = view.findViewById(R.id.picker_name);
            // detailText and moreButton are checked for null before use, so an inflated layout may
            // leave them out.
            detailText = view.findViewById(R.id.picker_details);
            moreButton = view.findViewById(R.id.picker_more);
        }

        void bindFolder(Folder folder) {
            nameText.setText(folder.getName());
            if (detailText != null) {
                detailText.setText(itemView.getResources().getQuantityString(R.plurals.picker_file_count, folder.count, folder.count));
            }
            thumbnail.setImageResource(R.drawable.ic_picker_folder);
            // Holders are recycled, so a folder bind undoes the dimming and check mark that an
            // earlier item bind may have set.
            thumbnail.setAlpha(1f);
            checkIcon.setVisibility(View.GONE);
            if (moreButton != null) moreButton.setVisibility(View.GONE);
            itemView.setOnClickListener(v -> folderListener.onFolderClick(folder.path));
            // This clears the long-press selection handler that an earlier item bind left on the
            // recycled view.
            itemView.setOnLongClickListener(null);
        }

        void bindItem(MediaItem item) {
            nameText.setText(item.getName());
            if (detailText != null) {
                detailText.setText(details(item));
            }
            if (item instanceof AudioItem) {
                // This cancels any Glide load still pending for this recycled view, so an older
                // video frame cannot replace the audio icon.
                Glide.with(thumbnail).clear(thumbnail);
                thumbnail.setImageResource(R.drawable.ic_picker_audio);
            } else {
                Glide.with(thumbnail).load(Uri.parse(item.getPath())).centerCrop()
                        .placeholder(R.drawable.ic_picker_video).into(thumbnail);
            }
            // Selected items are dimmed and carry the check mark.
            boolean selected = host.isItemSelected(item);
            // The item's own flag is made to match the host's selection on every bind.
            item.setSelected(selected);
            checkIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
            thumbnail.setAlpha(selected ? 0.4f : 1f);

            // Once anything is selected, a tap toggles the item instead of opening it. A long
            // press always toggles and returns true, which consumes the press.
            itemView.setOnClickListener(v -> {
                if (host.hasSelectedItems()) {
                    host.toggleItemSelection(item);
                } else {
                    host.openItem(item);
                }
            });
            itemView.setOnLongClickListener(v -> {
                host.toggleItemSelection(item);
                return true;
            });
            if (moreButton != null) {
                // Visibility is set on every bind because the holder may be reused from a row
                // where it differed.
                moreButton.setVisibility(showMenu ? View.VISIBLE : View.GONE);
                moreButton.setOnClickListener(v -> {
                    PopupMenu menu = new PopupMenu(v.getContext(), v);
                    menu.inflate(R.menu.item_menu);
                    // The host's return value is used as the popup's handled result.
                    menu.setOnMenuItemClickListener(menuItem -> host.onItemMenuClick(item, menuItem));
                    menu.show();
                });
            }
        }

        /**
         * Size, and the duration for audio and video, e.g. "3.2 MB · 04:05".
         */
        private String details(MediaItem item) {
            String size = Formatter.formatShortFileSize(itemView.getContext(), item.getSize());
            // Only AudioItem and MediaFolders supply a duration. Any other item gets 0 and is
            // shown by size alone.
            long duration = item instanceof AudioItem ? ((AudioItem) item).getDuration()
                    : item instanceof MediaFolders ? ((MediaFolders) item).getDuration() : 0;
            // The duration is treated as milliseconds and turned into seconds: 245000 becomes 245,
            // which formats as "04:05".
            return duration > 0 ? size + " · " + DateUtils.formatElapsedTime(duration / 1000) : size;
        }
    }
}
