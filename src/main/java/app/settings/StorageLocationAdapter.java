/*
 * Backs a single-choice list of output locations. The constructor marks the row whose name equals
 * currentLabel; a row or radio tap moves that mark, redraws the list and reports the name, while
 * the change link reports onCustomLocationClicked without changing the selection.
 */
package app.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.model.LocationSetting;

import java.util.List;

/**
 * Rows of the output-location dialog: one radio per location, its path below, and a "change"
 * link on a location that can be picked again (the custom folder).
 */
public class StorageLocationAdapter extends BaseAdapter {
    private final Context context;
    private final int layout;
    private final List<LocationSetting> locations;
    private final SelectionListener listener;
    /**
     * -1 means no row is checked, which stays so when no location name equals currentLabel.
     */
    private int selectedPosition = -1;

    public interface SelectionListener {
        void onLocationSelected(String selectedItem);

        void onCustomLocationClicked();
    }

    public StorageLocationAdapter(Context context, int layout, String currentLabel,
                                  List<LocationSetting> locations, SelectionListener listener) {
        this.context = context;
        this.layout = layout;
        this.locations = locations;
        this.listener = listener;
        // With duplicate names the last matching index wins, since the loop keeps overwriting.
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i).getName().equals(currentLabel))
                selectedPosition = i;
        }
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view keeps the previous row's state, so every text, check and visibility
        // below is set on each call.
        if (view == null)
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        LocationSetting location = locations.get(position);
        TextView name = view.findViewById(R.id.storage_name);
        TextView path = view.findViewById(R.id.storage_path);
        RadioButton radio = view.findViewById(R.id.radioButton);
        TextView change = view.findViewById(R.id.change_location);

        name.setText(location.getName());
        path.setText(location.getPath());
        path.setVisibility(location.getPath() == null ? View.GONE : View.VISIBLE);
        radio.setChecked(position == selectedPosition);
        change.setVisibility(location.isResetLocationEnabled() ? View.VISIBLE : View.GONE);

        // Row and radio share one handler so either tap gives the same result;
        // notifyDataSetChanged redraws all rows so the old radio clears, and the listener is told
        // after that redraw is requested.
        View.OnClickListener select = v -> {
            selectedPosition = position;
            notifyDataSetChanged();
            listener.onLocationSelected(location.getName());
        };
        view.setOnClickListener(select);
        radio.setOnClickListener(select);
        // Wired on every row but only visible where isResetLocationEnabled is true.
        change.setOnClickListener(v -> listener.onCustomLocationClicked());
        return view;
    }
}
