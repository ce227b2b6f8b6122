/*
 * Builds the about page view and wires its three buttons to AppUtils actions; the fragment keeps
 * no state, so each view creation starts fresh.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draranor.audio_video_manager.R;

import app.util.AppUtils;

/**
 * About page: app name and version, rate, feedback and more apps.
 */
public class ProfileFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager attaches the returned view; the
        // version label then gets a fixed string through the version_label format, not one read
        // from the package.
        View root = inflater.inflate(R.layout.fragment_profile, container, false);
        ((TextView) root.findViewById(R.id.version_text))
                .setText(getString(R.string.version_label, "18.1.0"));
        // Each listener calls requireContext() at click time, which throws if the fragment is
        // detached by then.
        root.findViewById(R.id.rate_button).setOnClickListener(v -> AppUtils.openPlayStore(requireContext()));
        root.findViewById(R.id.feedback_button).setOnClickListener(v ->
                AppUtils.sendFeedbackEmailWithDeviceInfo(requireContext()));
        root.findViewById(R.id.more_apps_button).setOnClickListener(v -> AppUtils.openMoreFromUs(requireContext()));
        return root;
    }
}
