/*
 * Shows a list of OutputFormat profiles as cards in a RecyclerView and forwards card taps to one
 * Listener. setItems stores the caller's list and refreshes everything. onCreateViewHolder
 * inflates a card, and onBindViewHolder fetches the item by position and lets the ViewHolder fill
 * its texts, icon and click handlers. Each handler reads the adapter's listener field at click
 * time, so setListener may be called before or after binding. The owner removes elements from the
 * shared list and then calls onItemRemoved.
 */
package app.profile.sheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.model.OutputFormat;

import java.util.ArrayList;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ViewHolder> {
    private final Context context;
    /**
     * Held by reference, not copied, so removals the owner makes on its own list show up here;
     * null counts as an empty list.
     */
    private ArrayList<OutputFormat> items;
    /**
     * May be null, in which case card taps do nothing.
     */
    private Listener listener;

    public ProfileAdapter(Context context) {
        this.context = context;
    }

    public interface Listener {
        void onSelect(OutputFormat item);

        void onEdit(OutputFormat item);

        void onDelete(OutputFormat item);
    }
    /**
     * Returns null rather than throwing for a missing list or a position outside 0..size-1; for
     * example, position 3 on a 3-item list gives null.
     */
    private OutputFormat getItem(int position) {
        if(items != null && position < items.size() && position >= 0)
            return items.get(position);
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is still
        // passed so the card's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.w_outout_format_card, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    /**
     * Call only after the element has been taken out of the list, so getItemCount already reports
     * the smaller size when RecyclerView reacts.
     */
    public void onItemRemoved(int position) {
        notifyItemRemoved(position);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout cardLayout;
        private final ImageButton menuButton;
        private final TextView nameText;
        private final TextView detailText;
        private final TextView editText, selectText, expandText;

        public ViewHolder(View view) {
            super(view);
            cardLayout = view.findViewById(R.id.card_layout);
            menuButton = view.findViewById(R.id.menu_btn);
            nameText = view.findViewById(R.id.profile_name_text);
            editText = view.findViewById(R.id.edit_btn);
            selectText = view.findViewById(R.id.select_btn);
            expandText = view.findViewById(R.id.expand_btn);
            detailText = view.findViewById(R.id.profile_detail_text);
        }


        public void bind(OutputFormat item) {
            // A null item leaves the holder's views and handlers as an earlier bind set them.
            if(item == null) {
                return;
            }

            nameText.setText(item.getName());

            detailText.setText(item.toString());

            // The menu button doubles as the per-card selection marker.
            if(item.isSelected())
                menuButton.setImageResource(R.drawable.ic_success);
            else menuButton.setImageResource(R.drawable.ic_not_success);


            // Handlers are set again on every bind so that a recycled holder captures the item now
            // at its position, not the one it showed before.
            expandText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles only this card's detail text between shown and gone, without
                    // notifying the adapter.
                    if(detailText.getVisibility() == View.VISIBLE)
                        detailText.setVisibility(View.GONE);
                    else detailText.setVisibility(View.VISIBLE);
                }
            });
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onSelect(item);
                }
            });

            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onSelect(item);
                }
            });
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onEdit(item);
                }
            });
            // The view found as select_btn reports a delete request, not a selection.
            selectText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onDelete(item);
                }
            });
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Triggers a full rebind of every card; passing null shows no cards.
     */
    public void setItems(ArrayList<OutputFormat> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(items != null)
            return items.size();
        return 0;
    }
}
