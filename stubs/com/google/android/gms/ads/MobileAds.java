// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served here; no ad may be
// fetched from this host). No ad is ever loaded: every load reports "no fill" (see AdLoads).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context) {
        initialize(context, null);
    }

    /** Completes at once (on the main thread), with no ad network adapters. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
