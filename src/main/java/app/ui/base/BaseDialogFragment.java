package app.ui.base;

import androidx.fragment.app.DialogFragment;

import com.draranor.audio_video_manager.dialog.common.DialogEnterAnimation;
import com.draranor.audio_video_manager.dialog.common.DialogExitAnimation;

/**
 * Base of the merger dialogs. The enter animation is applied to the window before it is shown,
 * the exit animation right before it is dismissed.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    private DialogEnterAnimation enterAnimation;
    private DialogExitAnimation exitAnimation;

    public void setEnterAnimation(DialogEnterAnimation enterAnimation) {
        this.enterAnimation = enterAnimation;
    }

    public void setExitAnimation(DialogExitAnimation exitAnimation) {
        this.exitAnimation = exitAnimation;
    }

    @Override
    public void onStart() {
        if (enterAnimation != null && getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(enterAnimation.getStyle());
        }
        super.onStart();
    }

    @Override
    public void dismiss() {
        if (exitAnimation != null && getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(exitAnimation.getStyle());
        }
        super.dismiss();
    }
}
