// Stand-in for Google Analytics' CampaignTrackingReceiver (com.google.android.gms:play-services-analytics, not
// served here): it keeps the install referrers it gets, in memory, and sends nothing.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    public static final List<String> referrers = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        if (referrer != null && "com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            synchronized (referrers) {
                referrers.add(referrer);
            }
        }
    }
}
