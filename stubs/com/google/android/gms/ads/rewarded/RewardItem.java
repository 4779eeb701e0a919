// Stand-in for Google Mobile Ads' RewardItem (see MobileAds.java).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
