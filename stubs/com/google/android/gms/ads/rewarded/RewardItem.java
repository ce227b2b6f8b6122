// Stand-in for Google Mobile Ads RewardItem: not served by any registry; no reward is ever earned.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
