/*
 * Shows format categories as a list of expandable rows. Each row has a bulleted title, an optional
 * description and, for FormatGroup rows, a four-column grid of entries drawn by FormatGridAdapter.
 * setItems supplies the list. Tapping a row flips expanded on that model object, rebinds the row
 * to show or hide its details and turn the arrow, then asks the PositionListener to scroll. The
 * click handler calls the listener with no null check, so setListener has to run before a row can
 * be tapped.
 */
package app.billing2;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * Holds FormatCategory objects; bindCategory and the click handler cast each element, so any
     * other type fails when bound or tapped.
     */
    private List items = new ArrayList();

    private PositionListener listener;
    private Context context;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    public void bindCategory(CategoryHolder categoryHolder, int position) {
        FormatCategory category = (FormatCategory) items.get(position);
        categoryHolder.bind(category, position);
    }


    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_format_category, parent, false);
        return new CategoryHolder(view);
    }

    /**
     * Keeps the caller's list rather than a copy, so expanded flags toggled by taps change the
     * caller's objects; notifyDataSetChanged rebinds every visible row.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(PositionListener positionListener) {
        this.listener = positionListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindCategory((CategoryHolder) holder, position);
    }

    /**
     * Inner rather than static so the click handler and bind can reach the adapter's items,
     * listener and context.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder {

        public View rootView;

        private LinearLayout detailContainer;
        private Group detailGroup;
        public ImageView expandIcon;
        private FormatCategory category;
        private RecyclerView formatList;
        public TextView titleView;

        public CategoryHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.category_title_tv);

            expandIcon = itemView.findViewById(R.id.expand_arrow_image);

            detailContainer = itemView.findViewById(R.id.detail_container);

            detailGroup = itemView.findViewById(R.id.detail_group);

            formatList = itemView.findViewById(R.id.item_format_view);

            this.rootView = itemView;

            setupClickListener();
        }

        private void setupClickListener() {
            // The position is read on each tap, so the row's current place in the adapter is used.
            // notifyItemChanged reruns bind for that row, and the scroll target is the next row,
            // e.g. tapping row 2 requests position 3.
            this.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FormatCategory) items.get(CategoryHolder.this.getAdapterPosition())).expanded = !((FormatCategory) items.get(CategoryHolder.this.getAdapterPosition())).expanded;
                    CategoryAdapter.this.notifyItemChanged(CategoryHolder.this.getAdapterPosition());
                    listener.onScrollRequested(CategoryHolder.this.getAdapterPosition() + 1);
                }
            });
        }

        /**
         * Sets an absolute rotation over 200 ms, 180 degrees when expanded and 0 when collapsed,
         * so rebinding a row in the same state leaves the arrow in place.
         */
        private void animateExpandIcon(boolean expanded) {
            if (expanded) {
                expandIcon.animate().setDuration(200).rotation(180);
            } else {
                expandIcon.animate().setDuration(200).rotation(0);
            }
        }

        public void bind(FormatCategory category, int position) {
            this.category = category;

            titleView.setText(Html.fromHtml("●"+ "\t\t" + category.title));

            // Holders are reused across categories, so the old description view and grid adapter
            // are cleared first; otherwise descriptions from earlier rows would pile up in the
            // container.
            detailContainer.removeAllViews();

            formatList.setAdapter(null);

            String description = category.descriptions;
            // A null or empty description adds no view and leaves the container empty.
            if (null != description && description.length() > 0) {
                TextView tv = new TextView(context);
                String text = "►"+"\t" + category.descriptions;
                tv.setText(Html.fromHtml(text));
                tv.setTextAppearance(context, R.style.TextAppearance);
                detailContainer.addView(tv);
            }

            detailGroup.setVisibility(category.expanded ? View.VISIBLE : View.GONE);

            animateExpandIcon(category.expanded);

            // Only FormatGroup rows get a grid; plain categories keep the null adapter set above.
            // Each bind builds a fresh grid adapter with its own layout manager.
            if (category instanceof FormatGroup && null != formatList) {
                FormatGridAdapter adapter = new FormatGridAdapter();
                formatList.setLayoutManager(new GridLayoutManager(rootView.getContext(), 4));
                formatList.setAdapter(adapter);
                adapter.setItems(((FormatGroup) category).entries);
            }
        }
    }

    public interface PositionListener {
        void onScrollRequested(int position);
    }
}
