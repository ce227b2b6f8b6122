/*
 * Handles output-format spinner choices for an OutputFormatDialog by reading and writing that
 * dialog's fields directly. A free entry becomes the dialog's format at once and the bit-rate
 * spinner is rebuilt. A pro entry opens the reward prompt, and the spinner moves back to the
 * current format until a reward arrives.
 */
package app.billing.ui;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;

class FormatSelectListener implements AdapterView.OnItemSelectedListener {
    final OutputFormatDialog outer;

    FormatSelectListener(OutputFormatDialog outer) {
        this.outer = outer;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // For a pro entry, i is passed to RewardAdListener so that RewardApplyRunnable can select
        // and apply the same position later. The third argument tells the reward prompt whether
        // remote config allows a rewarded unlock.
        if (outer.formats.get(i).isPro()) {
            AppUtils.showRewardDialog((AppCompatActivity) outer.context,
                    "output_format",
                    RemoteConfigManager.getInstance().canRewardedFeature(outer.context),
                    false,
                    true,
                    outer.context.getString(R.string.title_output_format),
                    "",
                    new RewardAdListener(this, i));
            // Keep the previous format until the reward is granted
            outer.formatSpinner.setSelection(outer.indexOfFormat(outer.formats, outer.format));
        } else {
            outer.format = outer.formats.get(i).getName();
            outer.updateForFormat(outer.format);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // The fallback is the first entry. populateFormatList puts the source format there when
        // the source format is one of the known names.
        outer.format = outer.formats.get(0).getName();
        outer.updateForFormat(outer.format);
    }
}
