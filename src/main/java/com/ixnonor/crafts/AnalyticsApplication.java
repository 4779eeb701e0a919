/*
 * Sets up process-wide services at launch: two SDKs start on their own background threads, and a
 * single analytics tracker is built on first request and then reused.
 */
package com.ixnonor.crafts;

import android.app.Application;

import com.facebook.FacebookSdk;

import billing.BillingHelper;

import tracking.AnalyticsFactory;
import tracking.AnalyticsTracker;

import jump.rope.training.R;

public class AnalyticsApplication extends Application {

    private AnalyticsTracker tracker;
    private void initSecondarySdk(){
        BillingHelper.INSTANCE.configure(getApplicationContext());
    }
    private void initFacebook(){
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls cannot each see null and build separate
     * trackers.
     */
    synchronized public AnalyticsTracker getTracker() {
        if (tracker == null) {
            tracker = AnalyticsFactory.getInstance(this).newTracker(R.xml.global_tracker1);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The two threads run in no fixed order, so neither setup may rely on the other having
        // finished.
        new Thread(() -> {
            initSecondarySdk();
        }).start();

        new Thread(() -> {
            initFacebook();
        }).start();

    }

}
