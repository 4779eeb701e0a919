// Stand-in for Google Mobile Ads' LoadAdError (see MobileAds.java): why an ad did not load.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
