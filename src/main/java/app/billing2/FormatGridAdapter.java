/*
 * Renders the entries of one FormatGroup as grid cells, each showing the entry name with a shared
 * icon and carrying the entry's enabled state. items stays null until setItems is called, and
 * getItemCount reports 0 in that case. setItems does not notify the RecyclerView itself.
 */
package app.billing2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.R;

import java.util.ArrayList;

public class FormatGridAdapter extends RecyclerView.Adapter {
    ArrayList items;

    public void bindItem(ItemHolder itemHolder, int position) {
        FormatGroup.FormatEntry formatEntry = (FormatGroup.FormatEntry) items.get(position);
        itemHolder.bindEntry(formatEntry);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout parameters on the cell layout's root are
        // not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_format_item, null, false);
        return new ItemHolder(view);
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((ItemHolder) holder, position);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageView iconView;

        public ItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            iconView = itemView.findViewById(R.id.item_image);
        }

        /**
         * Every entry gets the same drawable. Enabled is set on both views so that state-dependent
         * colours or drawables can mark disabled entries.
         */
        public void bindEntry(FormatGroup.FormatEntry entry) {
            titleView.setText(entry.name);
            iconView.setImageResource(R.drawable.ic_video_file_3);
            titleView.setEnabled(entry.enabled);
            iconView.setEnabled(entry.enabled);
        }
    }
}
