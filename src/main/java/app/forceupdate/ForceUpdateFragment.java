package app.forceupdate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draranor.audio_video_manager.R;

import app.util.AppUtils;

/**
 * Shown when this version is below the minimum the remote config allows: the only way on is the
 * store page.
 */
public class ForceUpdateFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_force_update, container, false);
        root.setClickable(true);
        root.findViewById(R.id.update_button).setOnClickListener(v -> AppUtils.openPlayStore(requireContext()));
        return root;
    }
}
