/*
 * Shows a list of StreamInfo entries in a RecyclerView and tracks which of them are checked.
 * Entries are only appended, through addItems, which then redraws the whole list. bindItem builds
 * each row's title from the showTitles and showAlternateTitles flags, and sets badges, hints,
 * icons and selection marks from the entry. A tap on a row goes through onItemClicked, which flips
 * the entry's checked flag and lets the OptionSheetListener keep or undo that change before every
 * row is redrawn. The show* setters do not refresh anything, so they only affect rows bound after
 * the call.
 */
package adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.model.StreamInfo;

import java.util.ArrayList;

import listeners.OptionSheetListener;

public class MediaListAdapter extends RecyclerView.Adapter {

    /**
     * Set to the tapped position when the listener accepts a click, or directly through
     * setSelectedIndex; nothing in this class reads it back.
     */
    int selectedIndex = 0;
    Context context;
    /**
     * When true, the row checkbox is hidden and a checked entry is marked by selectedIcon instead.
     */
    boolean selectionMode;
    String mediaType;
    boolean showDetails = true;

    OptionSheetListener listener;
    boolean showTitles = true;
    /**
     * Raw list that holds StreamInfo objects. getItems hands out this same instance, so callers
     * that change it must refresh the adapter themselves.
     */
    ArrayList items;
    boolean showAlternateTitles = true;

    public MediaListAdapter(Context context, String mediaType, boolean selectionMode) {
        this.context = context;
        this.mediaType = mediaType;
        this.selectionMode = selectionMode;
        items = new ArrayList<StreamInfo>();
    }

    /**
     * Casts without a check, so anything other than a StreamInfo that was added through addItems
     * fails here with a ClassCastException.
     */
    private StreamInfo getItem(int position) {
        return ((StreamInfo) items.get(position));
    }

    /**
     * Appends rather than replaces, so calling it twice with the same list shows every entry
     * twice.
     */
    public void addItems(ArrayList list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setAllSelected(boolean isSelected) {
        if (!isSelected) {
            return;
        }
        for (int i = 0; i < getItems().size(); i++) {
            ((StreamInfo) getItems().get(i)).setChecked(false);
        }
        notifyDataSetChanged();
    }

    public int countSelected() {
        int c = 0;
        for (StreamInfo part : (ArrayList<StreamInfo>) items) {
            if (part.isChecked()) {
                c++;
            }
        }
        return c;
    }

    public ArrayList getItems() {
        return items;
    }

    /**
     * Toggles the flag first, then asks the listener. If onItemClick returns true, the new state
     * stays and pos is stored in selectedIndex. If it returns false, or no listener is set, an
     * entry that just became checked is unchecked again, so only unchecking sticks. Example: with
     * no listener, tapping an unchecked row checks it and then unchecks it, leaving it as before.
     */
    public void onItemClicked(int pos) {
        getItem(pos);
        boolean selection = !getItem(pos).isChecked();
        getItem(pos).setChecked(selection);
        boolean noListener = false;
        if (listener != null) {
            noListener = listener.onItemClick(items, pos);
        }
        if (!noListener && getItem(pos).isChecked()) {
            ((StreamInfo) getItems().get(pos)).setChecked(false);
        }
        if (noListener) {
            this.selectedIndex = pos;
        }
        // onItemsChanged is called only after the final checked state is settled, so the listener
        // sees the result of the whole click.
        if (listener != null) {
            listener.onItemsChanged();
        }
        notifyDataSetChanged();
    }

    public boolean isShowDetails() {
        return showDetails;
    }

    /**
     * Finds the entry by equals; a missing entry gives -1 and is ignored. Only that row is
     * redrawn, and the entry's checked flag is not changed here.
     */
    public void selectItem(StreamInfo info) {
        int index = getItems().indexOf(info);
        if (index < 0 || index >= getItemCount()) {
            return;
        }
        notifyItemChanged(index);
    }

    /**
     * Holds the row's views, looked up once when the row is inflated from divider_layout.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        CheckBox selectCheckBox ;
        View detailsContainer;
        TextView subtitleView;
        TextView selectedIcon;
        TextView badgeView;
        TextView extraInfoView;
        TextView detailsText;
        ImageView iconView;
        TextView moreButton;
        TextView expandButton;
        ColorStateList defaultTitleColors;

        public ItemViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.media_name);
            // The title's original colours are kept because bindItem greys the title of entries
            // that cannot be selected. A recycled row needs these colours to get back its normal
            // look when it shows a selectable entry.
            defaultTitleColors = titleView.getTextColors();
            selectCheckBox = view.findViewById(R.id.item_select_cb);
            detailsContainer = view.findViewById(R.id.rll_details_con);
            subtitleView = view.findViewById(R.id.audio_type);
            selectedIcon = view.findViewById(R.id.audio_selected);
            extraInfoView = view.findViewById(R.id.sub_title_info);
            badgeView = view.findViewById(R.id.video_lang_txt);
            detailsText = view.findViewById(R.id.item_details_info_txt);
            iconView = view.findViewById(R.id.stream_icon_img);
            expandButton = view.findViewById(R.id.stream_more_button);
            moreButton = view.findViewById(R.id.stream_options_button);

        }
    }

    /**
     * The click handlers capture the position passed to this bind. They stay correct only while
     * rows are rebound after list changes, which addItems and selectOnly trigger through
     * notifyDataSetChanged.
     */
    public void bindItem(ItemViewHolder holder, int position) {


        // Toggles the hint text and swaps the arrow icon: visible text is hidden and shows a down
        // arrow, hidden text is shown with an up arrow.
        holder.expandButton.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View view) {
                                                       if (holder.detailsText.getVisibility() == View.VISIBLE) {
                                                           holder.detailsText.setVisibility(View.GONE);
                                                           holder.expandButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrowdown, 0, 0, 0);
                                                       } else {
                                                           holder.detailsText.setVisibility(View.VISIBLE);
                                                           holder.expandButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrowup, 0, 0, 0);
                                                       }
                                                   }
                                               }
        );


        // Hands the row's entry to onItemAction; with no listener the tap does nothing.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View view) {
                                                     if (listener != null) {
                                                         listener.onItemAction(getItem(position));
                                                     }
                                                 }
                                             }
        );


        holder.itemView.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View view) {
                                                   onItemClicked(position);
                                               }
                                           }
        );

        StreamInfo item = (StreamInfo) items.get(position);

        // Title choice, where the first match wins: the resolution text when titles are on and the
        // entry has a resolution; else the alternate title with its language; else the type and
        // name when titles are on; else the type, the 1-based position and the append text.
        if (showTitles && item.getResolution() != null) {
            String qualityText = item.getResolution().getQuality();
            // Quality gets a P suffix unless it is "original", matched without case; for example
            // "720" becomes "720P".
            if (qualityText != null && !qualityText.equalsIgnoreCase("original")) {
                qualityText += "P";
            }
            // When width and height are both non-empty, they replace the quality text. A "-1" side
            // is left out and only the other side is shown: width "-1" and height "720" give
            // "720P"; width "1280" and height "720" give "1280P X 720P".
            if (!item.getResolution().getWidth().isEmpty() && !item.getResolution().getHeight().isEmpty()) {
                String hRes = item.getResolution().getWidth();
                String vRes = item.getResolution().getHeight();
                if (hRes.equalsIgnoreCase("-1")) {
                    qualityText = vRes + "P";
                } else if (vRes.equalsIgnoreCase("-1")) {
                    qualityText = hRes + "P";
                } else {
                    qualityText = item.getResolution().getWidth() + "P" + " X "
                            + item.getResolution().getHeight() + "P";
                }

            }
            holder.titleView.setText(qualityText);
        } else if (showAlternateTitles) {

            String typeName;
            if (item.getTitle() != null) {
                typeName = item.getTitle();
            } else {
                // Untitled entries are numbered from 1, so an entry of type "Audio" at position 0
                // reads "Audio 1".
                typeName = item.getType() + " " + (position + 1);
            }

            typeName += " ";
            // A missing or empty language shows as "(und)"; language "en" gives, for example,
            // "Audio 1 (en)".
            if (item.getLanguage() == null || item.getLanguage().isEmpty()) {
                typeName += "(und)";
            } else {
                typeName += "(" + item.getLanguage() + ")";
            }

            holder.titleView.setText(typeName);
            holder.titleView.setAllCaps(false);
            holder.titleView.setTextSize(16);

        } else if (showTitles) {
            holder.titleView.setText(item.getType() + " " + item.getName());
        } else {
            String text = "";
            if (item.getAppendText() != null) {
                text = item.getAppendText();
            }
            holder.titleView.setText(item.getType() + "  " + (position + 1) + "   " + text);
        }


        // In selection mode the checkbox is hidden and selectedIcon shows the checked state;
        // otherwise the checkbox mirrors that state.
        if (selectionMode) {
            holder.selectCheckBox.setVisibility(View.GONE);
            if (item.isChecked()) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
        } else {
            holder.selectCheckBox.setChecked(item.isChecked());
        }

        if (!isShowDetails()) {
            holder.detailsContainer.setVisibility(View.GONE);
        }


        if (item.getType() != null) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(item.getExtraText());
        }

        // Entries that cannot be selected get a faded checkbox, a grey title and a red subtitle.
        // The else branch resets the alpha and title colour so that a recycled row does not keep
        // them.
        if (!item.isSelectable()) {
            holder.selectCheckBox.setAlpha(.2f);
            holder.titleView.setTextColor(Color.GRAY);
            holder.subtitleView.setTextColor(Color.RED);
        } else {
            holder.selectCheckBox.setAlpha(1f);
            holder.titleView.setTextColor(holder.defaultTitleColors);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.subtitleView.getLayoutParams();
            // Without a codec hint, the subtitle gets the accent colour and a 15-pixel top margin;
            // with a hint it is black with no margin. The accent branch needs context for the
            // colour resource and is skipped when context is null.
            if (item.getType() == null || item.getVideoCodecHint() == null || item.getVideoCodecHint().isEmpty()) {
                if (context != null) {
                    layoutParams.setMargins(0, 15, 0, 0);
                    holder.subtitleView.setLayoutParams(layoutParams);
                    holder.subtitleView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                }

            } else {
                holder.subtitleView.setTextColor(Color.BLACK);
                layoutParams.setMargins(0, 0, 0, 0);
                holder.subtitleView.setLayoutParams(layoutParams);

            }
        }


        // The codec hint row is shown only for a non-null, non-empty hint and is hidden otherwise,
        // so a recycled row does not keep an old hint.
        if (item.getVideoCodecHint() != null && !item.getVideoCodecHint().isEmpty()) {
            holder.extraInfoView.setVisibility(View.VISIBLE);
            holder.extraInfoView.setText(item.getVideoCodecHint());
        } else {
            holder.extraInfoView.setVisibility(View.GONE);
        }

        if (item.isPro()) {
            holder.badgeView.setVisibility(View.VISIBLE);
        } else if (!item.isPro()) {
            holder.badgeView.setVisibility(View.GONE);
        }

        // The expand button appears only for entries that have a hint; the hint text itself stays
        // hidden until the button is pressed.
        if (item.getItemHint() != null) {
            holder.expandButton.setVisibility(View.VISIBLE);
            holder.detailsText.setText(item.getItemHint());
        } else {
            holder.expandButton.setVisibility(View.GONE);
        }

        if (item.isHaveImageIcon()) {
            holder.iconView.setImageResource(item.getImageIconId());
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        if (item.isCanEdit()) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vw = LayoutInflater.from(context).inflate(R.layout.divider_layout, parent, false);
        ItemViewHolder holder = new ItemViewHolder(vw);
        return holder;
    }


    /**
     * Leaves only the entry at selectedPosition checked and unchecks all others; a position
     * outside the list unchecks everything.
     */
    public void selectOnly(int selectedPosition) {
        for (int i = 0; i < getItems().size(); i++) {
            if (i == selectedPosition) {
                ((StreamInfo) getItems().get(i)).setChecked(true);
            } else {
                ((StreamInfo) getItems().get(i)).setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    public void setShowTitles(boolean showTitles) {
        this.showTitles = showTitles;
    }

    public void setShowAlternateTitles(boolean showAlternateTitles) {
        this.showAlternateTitles = showAlternateTitles;
    }

    public void setListener(OptionSheetListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }
}
