package base;

import androidx.fragment.app.Fragment;

import com.draranor.audio_video_manager.common.BaseProcessingActivity;

import app.merger.di.MergerComponent;

/**
 * Base of fragments shown inside a BaseProcessingActivity; gives them the activity's component.
 */
public abstract class BaseFragment extends Fragment {
    protected MergerComponent getComponent() {
        return ((BaseProcessingActivity) requireActivity()).getAdInfoHelper();
    }
}
