/*
 * Adapts a list of ResolveInfo share targets for a grid, showing each target's icon and label in a
 * share_target_button cell. setItems replaces the list and the PackageManager used to load icons
 * and labels. A tap on a cell sends that cell's ResolveInfo to every registered
 * OnTargetClickListener.
 */
package app.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draranor.audio_video_manager.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShareTargetAdapter extends BaseAdapter {
    private Context context;
    private PackageManager packageManager;
    /**
     * Starts empty, so getCount is 0 before setItems. setItems stores the caller's list itself,
     * and getCount reads it directly.
     */
    private List<ResolveInfo> items = new ArrayList<>();
    private Set<OnTargetClickListener> listeners = new HashSet<>(1);


    public void addClickListener(OnTargetClickListener listener) {
        listeners.add(listener);
    }

    public void removeClickListener(OnTargetClickListener listener) {
        listeners.remove(listener);
    }

    public void setItems(PackageManager manager, List<ResolveInfo> newItems) {
        packageManager = manager;
        items = newItems;
        notifyDataSetChanged();
    }

    public ShareTargetAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        {

            Drawable image = context.getDrawable(R.drawable.ic_plus_share);
            boolean isNull = false;

            try {
                // Tries the PackageManager first; if that throws, it falls back to the
                // ResolveInfo's icon resource resolved through this adapter's context.
                image = items.get(position).loadIcon(packageManager);
            } catch (Exception e){
                try {
                    image = context.getDrawable(items.get(position).icon);
                }catch (Exception t){
                    t.printStackTrace();
                    isNull = true;
                }
            }

            String appName = "";

            try {
                // The label uses the same two-step fallback: loadLabel, then the labelRes string.
                // If both throw, appName stays empty and the cell is hidden below.
                appName = String.valueOf(items.get(position).loadLabel(packageManager));
            } catch (Exception e){
                try {
                    appName = context.getString(items.get(position).labelRes);
                }catch (Exception t){
                    t.printStackTrace();
                    isNull = true;
                }
            }

            // The grid may hand back a recycled cell, and a new one is inflated only when none is
            // offered. Visibility is set on every bind because a recycled cell may have been
            // hidden for an earlier target.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.share_target_button, null);
            }
            TextView tv = convertView.findViewById(R.id.shareTargetTextView);
            ImageView imageView = convertView.findViewById(R.id.shareTargetImageView);

            try {
                tv.setText(appName);
                imageView.setImageDrawable(image);
            }catch (Exception e){

            }

            // Hide targets whose icon or label could not be loaded.
            if(isNull){
                convertView.setVisibility(View.GONE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }

        }
        // A fresh click listener on each bind makes a reused cell report its current position. The
        // listener set is read at click time, so listeners added or removed after binding still
        // take effect.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (OnTargetClickListener listener : listeners) {
                    // The item is looked up at click time, so it comes from whatever list setItems
                    // last installed.
                    listener.onTargetClick(packageManager, items.get(position));
                }
            }
        });
        return convertView;

    }

    public static interface OnTargetClickListener {
        public void onTargetClick(PackageManager packageManager,
                                  ResolveInfo selectedTarget);

    }

}
