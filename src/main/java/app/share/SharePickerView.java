/*
 * Builds a share chooser with two grids of share targets, each backed by its own
 * ShareTargetAdapter. showResults puts apps in the second grid and others in the first, hides
 * views for empty lists and subscribes this object to the adapters' clicks. Each click is then
 * passed on to every registered ShareListener.
 */
package app.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.draranor.audio_video_manager.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SharePickerView implements ShareTargetAdapter.OnTargetClickListener {
    private final View rootView;
    private LayoutInflater inflater;
    private GridView appGrid;
    private GridView secondGrid;
    private ShareTargetAdapter appAdapter;
    private ShareTargetAdapter secondAdapter;
    private Set<ShareListener> listeners = new HashSet<>();
    private TextView headerText;
    private TextView footerText;

    public View getRootView() {
        return rootView;
    }

    private Context getContext() {
        return getRootView().getContext();
    }

    public SharePickerView(Context context) {
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root layout's params apply only once a caller attaches
        // rootView to a container.
        rootView = inflater.inflate(R.layout.share_picker_view, null, false);

        appGrid = getRootView().findViewById(R.id.appsGridView);
        appAdapter = new ShareTargetAdapter(getContext());
        appGrid.setAdapter(appAdapter);

        secondGrid = getRootView().findViewById(R.id.secondGridView);
        secondAdapter = new ShareTargetAdapter(getContext());
        secondGrid.setAdapter(secondAdapter);

        headerText = getRootView().findViewById(R.id.host_id);
        footerText = getRootView().findViewById(R.id.future_id);
    }

    public  interface ShareListener {
        void onTargetSelected(PackageManager packageManager, ResolveInfo selected);
    }

    @Override
    public void onTargetClick(PackageManager packageManager, ResolveInfo selectedTarget) {
        // Only the second adapter drops this listener, so after a selection, taps in the second
        // grid stop reaching listeners while taps in the first grid still do.
        secondAdapter.removeClickListener(this);
        for (ShareListener listener : listeners) {
            listener.onTargetSelected(packageManager, selectedTarget);
        }
    }

    public void showResults(PackageManager manager, List<ResolveInfo> apps, List<ResolveInfo> others) {
        if (apps != null) {
            secondAdapter.setItems(manager, apps);
        }
        // Registered even when apps is null, in which case the second grid keeps the items it had
        // before. The adapter's set ignores the duplicate this on repeated calls.
        secondAdapter.addClickListener(this);
        // Null or empty others hides the first grid and both texts; e.g. apps with 3 entries and
        // empty others leaves only the second grid showing.
        if(others == null || others.isEmpty()) {
            appGrid.setVisibility(View.GONE);
            headerText.setVisibility(View.GONE);
            footerText.setVisibility(View.GONE);
        } else {
            appAdapter.setItems(manager, others);
            appAdapter.addClickListener(this);
        }
        // Nothing here sets a view back to visible, so a view hidden by one call stays hidden
        // after later calls with non-empty lists.
        if(apps == null || apps.isEmpty()) {
            secondGrid.setVisibility(View.GONE);
            footerText.setVisibility(View.GONE);
        }
    }

    public void addListener(ShareListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ShareListener listener) {
        listeners.remove(listener);
    }

}
