// Stand-in for the Facebook SDK's initializer: the real SDK reaches Facebook's servers at start-up,
// which no run here may call. It only records that the app initialised it.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile boolean initialized;

    public static void sdkInitialize(Context applicationContext) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
