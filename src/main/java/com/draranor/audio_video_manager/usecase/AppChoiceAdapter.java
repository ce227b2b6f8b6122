/*
 * Fills a grid of app choices from ResolveInfo entries, showing an icon and a label for each and
 * passing taps to registered listeners. bindAppList must supply the PackageManager before views
 * are drawn, since getView uses it to load icons and labels. Each icon and label is tried first
 * through the PackageManager and then through this app's resources by the entry's icon and
 * labelRes ids, so entries that carry only those ids still show. An entry whose fallback also
 * fails is hidden. Listeners are kept in a set, so registering the same one twice notifies it
 * once.
 */
package com.draranor.audio_video_manager.usecase;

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

public class AppChoiceAdapter extends BaseAdapter {

    private Context context;
    private PackageManager pm;
    private List<ResolveInfo> appList = new ArrayList<>();

    private Set<Listener> mListeners = new HashSet<>(1);

    public AppChoiceAdapter(Context context) {
        this.context = context;
    }

    public void bindAppList(final PackageManager pm, List<ResolveInfo> apps) {
        this.pm = pm;
        this.appList = apps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return appList.size();
    }


    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only inflation happens for a fresh view. A recycled convertView is rebound with the
        // icon, label, visibility and click handler of this position.
        if(convertView == null) {
            // inflate the view
            convertView = inflater.inflate(com.draranor.audio_video_manager.R.layout.grid_menu_item,
                    null);
        }

            CharSequence label = null;
            // Default icon kept when both lookups fail; in that case the view is hidden below
            // anyway.
            Drawable icon = context.getDrawable(R.drawable.app_icon);

            boolean isError = false;
            // resolve the icon
            try {
                // If loadIcon throws, the second attempt reads the entry's icon field as a
                // drawable id of this app.
                icon = appList.get(position).loadIcon(pm);
            } catch (Exception e1) {
                try {
                    icon = context.getDrawable(appList.get(position).icon);
                } catch (Exception e2) {
                    isError = true;
                    e2.printStackTrace();
                }
            }
            // resolve the label
            try {
                // String.valueOf turns a null label into the text "null" instead of failing, so
                // only a thrown exception reaches the fallback.
                label = String.valueOf(appList.get(position).loadLabel(pm));
            } catch (Exception e1) {

                try {
                    label = context.getString(appList.get(position).labelRes);
                } catch (Exception e2) {
                    label = "";
                    isError = true;
                    e2.printStackTrace();
                }
            }

            TextView appName = convertView.findViewById(com.draranor.audio_video_manager.R.id.app_name);
            ImageView appIcon = convertView.findViewById(com.draranor.audio_video_manager.R.id.app_icon);
            try {
                appName.setText(label);
                appIcon.setImageDrawable(icon);
            } catch (Exception e) {

            }

            // Visibility is set in both cases because convertView may be a recycled view that was
            // hidden for an earlier position.
            if(isError) {
                convertView.setVisibility(View.GONE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }



        // The position is captured for each bind; a tap passes the PackageManager and the entry at
        // that position to every registered listener.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(Listener l : mListeners){
                    l.onAppSelected(pm, appList.get(position));
                }

            }
        });
        return convertView;
    }


    public void registerListener(Listener listener){
        mListeners.add(listener);
    }

    public void unregisterListener(Listener listener){
        mListeners.remove(listener);
    }

    public interface Listener{
        void onAppSelected(PackageManager pm, ResolveInfo ri);
    }

}
