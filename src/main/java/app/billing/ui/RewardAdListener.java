/*
 * Handles the answer to the reward prompt for one spinner position. Choosing to watch registers a
 * RewardApplyRunnable with the dialog's ad manager and shows the ad. Cancelling does nothing, so
 * the previous format stays selected.
 */
package app.billing.ui;

import app.callback.AdActionCallback;

class RewardAdListener implements AdActionCallback {

    final FormatSelectListener selectListener;
    final int position;

    RewardAdListener(FormatSelectListener selectListener, int position) {
        this.selectListener = selectListener;
        this.position = position;
    }

    @Override
    public void onWatchAd() {
        selectListener.outer.rewardedAdManager.setOnRewardEarned(new RewardApplyRunnable(this));
        // The ad is shown only while the fragment is added, not state-saved, not being removed and
        // not detached. requireContext is only safe to call in that state.
        if (selectListener.outer.isAdded() && !selectListener.outer.isStateSaved() && !selectListener.outer.isRemoving() && !selectListener.outer.isDetached()) {
            selectListener.outer.rewardedAdManager.showAd(selectListener.outer.requireContext());
        }
    }

    @Override
    public void onCancel() {

    }
}
