/*
 * Binds a list of RecommendedApp records to RecyclerView rows, showing title and icon, and reports
 * row taps to a listener. setApps swaps in the list and redraws every row. setOnAppClickListener
 * has to be called before a row is tapped, because the tap handler calls the listener directly.
 */
package promo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Адаптер с ссылками на апки в списке
 */
public class RecommendedAppsAdapter extends RecyclerView.Adapter {

    private ArrayList<RecommendedApp> apps = new ArrayList<>();
    private OnAppClickListener listener;

    public void bindApp(final AppViewHolder holder, final int position) {
        RecommendedApp app = apps.get(position);

        holder.titleView.setText(app.getTitle());
        // Glide loads the icon URL into the row and shows a bundled animated asset as a thumbnail
        // until the real image arrives.
        Glide.with(holder.iconView).load(app.getIcon()).fitCenter()
                .thumbnail(Glide.with(holder.iconView).load("file:///android_asset/loading_gif.gif").fitCenter()).into(holder.iconView);
        holder.ratingView.setText(app.getRating());
        holder.downloadView.setText(app.getDownload());
        // Rating and download text are filled in but then hidden on every row.
        holder.ratingView.setVisibility(View.GONE);
        holder.downloadView.setVisibility(View.GONE);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the adapter's current list and the position captured when the row was
                // bound.
                listener.onAppClick(apps, position);
            }
        });

    }

    /**
     * Caches the row's child views, looked up once by id, so binding does not search the view tree
     * again.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {

        View container;
        ImageView iconView;
        TextView titleView, ratingView, downloadView;

        public AppViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.title);
            ratingView = itemView.findViewById(ViewIds.rating);
            downloadView = itemView.findViewById(ViewIds.download);
            iconView = itemView.findViewById(ViewIds.icon);
            container = itemView.findViewById(ViewIds.container);
        }

    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemLayout, parent, false);
        return new AppViewHolder(view);
    }

    /**
     * Установить слушатель кликов
     *
     * @param listener реализация элемента
     */
    public void setOnAppClickListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    /**
     * список приложений для показа в списке
     *
     * @param apps список с инфой про рекомендуемые приложения
     */
    public void setApps(ArrayList<RecommendedApp> apps) {
        // Keeps the caller's list object itself, so changes the caller makes to it later are seen
        // on the next bind.
        this.apps = apps;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AppViewHolder.
        bindApp((AppViewHolder) holder, position);
    }

    public interface OnAppClickListener {
        void onAppClick(ArrayList<RecommendedApp> apps, int position);
    }

}
