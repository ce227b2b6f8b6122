/*
 * Binds a list of KPPromoItem entries into views inflated from a caller-supplied layout, showing
 * title, download text, icon and rating where those views exist. Each view lookup and each bind
 * step sits in its own try block. A layout missing an id, or an item with a null field, therefore
 * leaves only that part unset. Taps on any found child view go to the registered
 * OnItemClickListener with the row's layout position.
 */
package com.cyvirex.promolab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.R;
import com.squareup.picasso.Picasso;

import java.util.List;

class KPCrossHItemAdapter extends RecyclerView.Adapter<KPCrossHItemAdapter.ViewHolder> {

    private List<KPPromoItem> mItemList;
    private Context mContext;
    private int layout_id;

    /**
     * layout_id decides which of the known child ids are present. The list is held by reference,
     * so changes to it must be followed by a notify call to appear.
     */
    public KPCrossHItemAdapter(List<KPPromoItem> itemList, Context context, int layout_id) {
        this.mItemList = itemList;
        this.mContext = context;
        this.layout_id = layout_id;
    }

    @Override
    public int getItemCount() {
        return this.mItemList.size();
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        KPPromoItem movieItem = mItemList.get(position);

        try {
            // Text is set only when non-empty. A null getter result throws here and is swallowed.
            if(movieItem.getTitledialog().length()>0) {
                holder.appNameView.setText(movieItem.getTitledialog());
            }
        }catch (Exception ex1)
        {}
        try {
            if(movieItem.getDownload_text().length()>0) {
                holder.downloadView.setText(movieItem.getDownload_text());
            }
        }catch (Exception ex1)
        {}
        try {
            if(movieItem.getImglink().length()>0) {
                // The icon string is resolved through KPCrossUtils.getDrawableFor and loaded by
                // Picasso. The progress bar is hidden as soon as the load starts, not when it
                // finishes.
                Picasso.get().load(KPCrossUtils.getDrawableFor(movieItem.getImglink())).into(holder.iconView);
                if(holder.progressBar!=null)
                    holder.progressBar.setVisibility(View.INVISIBLE);

            }
            else if(holder.progressBar!=null)
            {
                holder.progressBar.setVisibility(View.INVISIBLE);
            }

        }catch (Exception ex1)
        {
            if(holder.progressBar!=null)
                holder.progressBar.setVisibility(View.INVISIBLE);
            // Any failure in the icon step shows the launcher mipmap instead.
            holder.iconView.setImageResource(R.mipmap.ic_cp_launcher);
        }

        // The rating is derived from the item value. On failure the bar keeps its previous rating.
        try { float averageRating  =KPCrossUtils.getRatingFor(movieItem.getItemvalue()); holder.ratingBar.setRating(averageRating); }catch (Exception ex3){}
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layout_id, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView appNameView;
        TextView downloadView;
        ImageView iconView;
        RatingBar ratingBar;
        ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            // One listener is shared by all child views, so tapping any of them reports the same
            // row. getLayoutPosition is read at click time, so it reflects moves made since
            // binding.
            View.OnClickListener clicklistener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            };

            try {appNameView = (TextView) itemView.findViewById(R.id.app_name); appNameView.setOnClickListener(clicklistener);}catch (Exception ex){}
            try {downloadView = (TextView) itemView.findViewById(R.id.download); downloadView.setOnClickListener(clicklistener);}catch (Exception ex){}
            try {progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar); progressBar.setOnClickListener(clicklistener);}catch (Exception ex){}
            try {iconView = (ImageView) itemView.findViewById(R.id.app_icon); iconView.setOnClickListener(clicklistener);}catch (Exception ex){}
            try {ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar); ratingBar.setOnClickListener(clicklistener);}catch (Exception ex){}

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
}
