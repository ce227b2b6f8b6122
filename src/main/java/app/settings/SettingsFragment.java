/*
 * Shows whether outputs go to the default or a custom folder and opens the storage-location dialog
 * from its row. The summary is read from AppPreferences when the view is created and again after
 * each choice made in that dialog.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.StorageLocation;

import app.util.AppPreferences;
import app.util.AppUtils;

/**
 * Settings page: where the outputs are saved.
 */
public class SettingsFragment extends Fragment {
    private TextView locationSummary;

    public interface StorageSelectionListener {
        void onStorageSelected(StorageLocation location);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        locationSummary = root.findViewById(R.id.storage_location_summary);
        // The location handed back is ignored; the summary is re-read from preferences instead.
        root.findViewById(R.id.storage_location_row).setOnClickListener(v ->
                AppUtils.showStorageLocationDialog(requireActivity(), location -> showLocation()));
        showLocation();
        return root;
    }

    private void showLocation() {
        // A non-empty stored SAF folder URI counts as a custom location; an empty one shows the
        // default label.
        boolean custom = !AppPreferences.getSafAppDirUri(requireContext()).isEmpty();
        locationSummary.setText(custom ? R.string.custom_location : R.string.default_location);
    }
}
