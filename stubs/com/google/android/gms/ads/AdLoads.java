// Part of the Google Mobile Ads stand-in (see MobileAds.java), not an SDK class: every ad load ends, on the
// main thread, in onAdFailedToLoad with "no fill".
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdLoads {
    private AdLoads() {}

    public static void noFill(AdLoadCallback<?> callback) {
        LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(error));
    }
}
