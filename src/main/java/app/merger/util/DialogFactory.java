/*
 * Builds dialog fragment instances from one Activity given at construction. Most methods forward
 * their arguments, in order, to the dialog class's static newInstance factory. Some fill in extra
 * arguments themselves: strings looked up through the activity's resources, a fixed
 * multi-colour-title flag, or texts read from the RemoteConfigManager singleton.
 * createFragmentHelper instead wraps the activity's support fragment manager in a DialogManager.
 * Apart from the activity the factory holds no state, so its methods can be called in any order
 * and each call builds a new object.
 */
package app.merger.util;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.draranor.audio_video_manager._enum.AspectRatio;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.dialog.DialogManager;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeSource;
import com.draranor.audio_video_manager.module.newVideoMergerModule.model.Resolution;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.infoDialog.InfoDialog;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.inputDialog.InputDialogFragment;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.playModeDialog.PlayModeDialog;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.purchaseDialog.PurchaseDialog;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.resolutionDialog.ResolutionDialog;
import app.ui.mergeformat.FormatPickerDialogFragment;
import ui.aspectratio.AspectRatioDialogFragment;

import java.util.List;

public class DialogFactory {
    /**
     * Used for string-resource lookups, the support fragment manager and remote-config reads; the
     * constructor does no null check, so a null activity fails only when one of those methods
     * runs.
     */
    Activity activity;

    public DialogFactory(Activity activity) {
        this.activity = activity;
    }

    /**
     * Pure pass-through that does not touch the activity, so it works even if the activity is not
     * a FragmentActivity.
     */
    public AspectRatioDialogFragment createAspectRatioDialog(AspectRatio aspectRatio, boolean isLandScape) {
        return AspectRatioDialogFragment.newInstance(aspectRatio, isLandScape);
    }

    public DialogManager createFragmentHelper() {
        // The activity given to the constructor must be a FragmentActivity, or this cast throws
        // ClassCastException.
        return new DialogManager(((FragmentActivity) activity).getSupportFragmentManager());
    }


    /**
     * Of the ten newInstance arguments, only the title, the two button-style strings and the null
     * slot are chosen here; the rest come straight from the caller.
     */
    public InputDialogFragment createInputDialog(boolean isRename, String defaultFileName, String hint,
                                                 boolean isFastSpeedOptionVisible, boolean isChecked, String description) {
        // The title is one of two string resources picked by isRename, two more strings are fixed
        // resources, and the sixth argument is always null.
        InputDialogFragment inputDialogFragment = InputDialogFragment.newInstance(
                isRename,
                activity.getString(isRename ? 2131951997 : 2131951996),
                defaultFileName,
                hint,
                activity.getString(2131952677),
                null,
                activity.getString(2131951796),
                isFastSpeedOptionVisible,
                isChecked,
                description

        );
        return inputDialogFragment;
    }

    /**
     * Only the extension is taken from fileFormat, so a null fileFormat throws
     * NullPointerException; the name, size and format-list slots that createSaveDialog fills are
     * null here.
     */
    public FormatPickerDialogFragment createFileNameDialog(FileFormat fileFormat, boolean showSkipFileNameEntryDialog) {
        FormatPickerDialogFragment formatPickerDialogFragment = FormatPickerDialogFragment.newInstance(
                null,
                null,
                fileFormat.getExtension(),
                null,
                showSkipFileNameEntryDialog
        );
        return formatPickerDialogFragment;
    }


    /**
     * Same as the overload below with isTitleMultiColored fixed to true.
     */
    public InfoDialog createInfoDialog(int iconRes, String message,
                                       String infoDescription,
                                       String positiveBtnText,
                                       String negativeBtnText,
                                       int theme, boolean isCancellable) {
        return InfoDialog.newInstance(iconRes,
                message,
                infoDescription,
                positiveBtnText,
                negativeBtnText,
                theme,
                isCancellable,
                true);
    }

    /**
     * Forwards every argument unchanged, letting the caller choose whether the title is
     * multi-coloured.
     */
    public InfoDialog createInfoDialog(int iconRes, String message,
                                       String infoDescription,
                                       String positiveBtnText,
                                       String negativeBtnText,
                                       int theme, boolean isCancellable,
                                       boolean isTitleMultiColored) {
        return InfoDialog.newInstance(iconRes,
                message,
                infoDescription,
                positiveBtnText,
                negativeBtnText,
                theme,
                isCancellable,
                isTitleMultiColored);
    }


    /**
     * Uses the same newInstance as createFileNameDialog but supplies the default name, size text,
     * format string and list of formats that it leaves null.
     */
    public FormatPickerDialogFragment createSaveDialog(String defaultFileName, String fileSize, String fileFormat, List<MergeSource> availableFormats, boolean showSkipFileNameEntryDialog) {
        FormatPickerDialogFragment formatPickerDialogFragment = FormatPickerDialogFragment.newInstance(
                defaultFileName,
                fileSize,
                fileFormat,
                availableFormats,
                showSkipFileNameEntryDialog
        );
        return formatPickerDialogFragment;
    }


    public PlayModeDialog createPlayModeDialog(boolean isSequential) {
        PlayModeDialog playModeDialog = PlayModeDialog.newInstance(isSequential);
        return playModeDialog;
    }


    /**
     * The two extra values are read from RemoteConfigManager at the moment this method runs, using
     * the activity as context, not when the dialog is later displayed.
     */
    public PurchaseDialog createPurchaseDialog(String purchaseInfoText, String watchAdText) {
        PurchaseDialog purchaseDialog = PurchaseDialog.newInstance(purchaseInfoText,
                watchAdText,
                RemoteConfigManager.getInstance().getProductItemOfPurchaseDialogKey(activity),
                RemoteConfigManager.getInstance().getWatchAdTitleText(activity));
        return purchaseDialog;
    }


    /**
     * Pure pass-through; animIn and animout are handed to the dialog unchanged.
     */
    public ResolutionDialog createResolutionDialog(AspectRatio aspectRatio,
                                                   Resolution currentResolution,
                                                   boolean showOnlyLowResolutionOption,
                                                   int animIn,
                                                   int animout) {
        return ResolutionDialog.newInstance(aspectRatio, currentResolution, showOnlyLowResolutionOption, animIn, animout);
    }

}
