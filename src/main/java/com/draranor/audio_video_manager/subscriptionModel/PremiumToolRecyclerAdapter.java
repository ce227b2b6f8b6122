/*
 * Shows a list of categories as expandable rows, each with a bulleted title, an optional
 * description and a hidden section. setItems replaces the list and redraws every row, and
 * onBindViewHolder hands the category at a position to its holder's bindData. A tap flips that
 * category's expanded flag in the shared list, rebinds the row and asks the listener to scroll to
 * the row after it. For a category that is a FormatGroup, the hidden section also holds a
 * four-column grid of its entries.
 */
package com.draranor.audio_video_manager.subscriptionModel;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.R;

import app.billing2.FormatCategory;
import app.billing2.FormatGridAdapter;
import app.billing2.FormatGroup;

import java.util.ArrayList;
import java.util.List;

public class PremiumToolRecyclerAdapter extends RecyclerView.Adapter<PremiumToolRecyclerAdapter.ViewHolder> {

    /**
     * The tap handler calls this directly, so setListener must run before any row can be tapped.
     */
    public interface Listener{
        public void setScrollToPosition(int pos);
    }
    /**
     * Expanded state is kept on these models rather than on holders, so it survives view recycling
     * and rebinding.
     */
    private List<FormatCategory> items = new ArrayList<>();
    private Listener listener;

    private Context
            context;

    public PremiumToolRecyclerAdapter(Context context){
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show on the
     * next rebind.
     */
    public void setItems(ArrayList<FormatCategory> items){
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.bindData(items.get(position), position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.premium_tool_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView bt_expand;
        private LinearLayout descContainer;
        private Group mHiddenGroup;
        private RecyclerView mFormatRecyclerView;
        public View itemView;

        private FormatCategory itemModel;

        public ViewHolder(View itemView) {
            super(itemView);

            this.titleView = itemView.findViewById(R.id.title_view);
            this.bt_expand = itemView.findViewById(R.id.btn_expand);
            this.descContainer = itemView.findViewById(R.id.desc_container);
            this.mHiddenGroup = itemView.findViewById(R.id.hidden_items);
            this.mFormatRecyclerView = itemView.findViewById(R.id.format_recycler_view);
            this.itemView = itemView;

            initializeClick();
        }

        private void initializeClick(){
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping the model and then calling notifyItemChanged lets bindData redraw
                    // the hidden group and arrow from the flag. Example: a tap on row 2 flips the
                    // expanded flag of item 2, rebinds row 2 and asks the listener for position 3.
                    items.get(getAdapterPosition()).expanded = !items.get(getAdapterPosition()).expanded;
                    notifyItemChanged(getAdapterPosition());
                    listener.setScrollToPosition(getAdapterPosition()+1);
                }
            });
        }

        /**
         * Animates over 200 ms: a rotation of 180 degrees marks an expanded row and 0 marks a
         * collapsed one.
         */
        private void toggleArrow(boolean down){
            if(down){
                bt_expand.animate().setDuration(200).rotation(180);
            }else{
                bt_expand.animate().setDuration(200).rotation(0);
            }
        }

        public void bindData(FormatCategory itemModel, int position){
            this.itemModel = itemModel;
            this.titleView.setText(Html.fromHtml("●\t\t"+itemModel.title));
            // Holders are reused, so the previous category's description view and grid adapter are
            // cleared before the new one is bound.
            descContainer.removeAllViews();
            mFormatRecyclerView.setAdapter(null);

            // A null or empty description adds no view and leaves the container empty.
            if(itemModel.descriptions != null && itemModel.descriptions.length()>0){
                TextView descMsg = new TextView(context);
                descMsg.setText(Html.fromHtml("►\t"+itemModel.descriptions));
                descMsg.setTextAppearance(context, R.style.proItemDescTextStyle);
                descContainer.addView(descMsg);
            }

            mHiddenGroup.setVisibility(itemModel.expanded ? View.VISIBLE:View.GONE);
            toggleArrow(this.itemModel.expanded);

            // Only FormatGroup categories get a grid; any other category keeps the null adapter
            // set above.
            if(itemModel instanceof FormatGroup && mFormatRecyclerView != null){
                FormatGridAdapter adapter = new FormatGridAdapter();
                mFormatRecyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 4));
                mFormatRecyclerView.setAdapter(adapter);
                adapter.setItems(((FormatGroup) itemModel).entries);
            }
        }
    }
}
