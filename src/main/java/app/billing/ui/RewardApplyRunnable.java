/*
 * Runs once a reward is earned. It marks the format as rewarded and rebuilds the list so that no
 * entry is pro. It then selects and applies the position the user first chose, and notifies the
 * completion listener.
 */
package app.billing.ui;

class RewardApplyRunnable implements Runnable {
    final RewardAdListener adListener;

    RewardApplyRunnable(RewardAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void run() {
        adListener.selectListener.outer.rewardedForFormat = true;
        // The list is rebuilt in the same order, so the saved position still points to the format
        // the user chose.
        adListener.selectListener.outer.populateFormatList();
        adListener.selectListener.outer.formatSpinner.setSelection(adListener.position);
        adListener.selectListener.outer.format = adListener.selectListener.outer.formats.get(adListener.position).getName();
        adListener.selectListener.outer.updateForFormat(adListener.selectListener.outer.format);
        if (adListener.selectListener.outer.completionListener != null)
            adListener.selectListener.outer.completionListener.onCompleted();
    }
}
