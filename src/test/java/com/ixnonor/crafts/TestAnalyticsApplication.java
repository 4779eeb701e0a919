package com.ixnonor.crafts;

import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;

/**
 * The host's part that Robolectric leaves out: on a device the manifest's androidx.startup InitializationProvider
 * starts WorkManager before Application.onCreate. Robolectric uses this class (Test + the manifest's application
 * name) in place of AnalyticsApplication.
 */
public class TestAnalyticsApplication extends AnalyticsApplication {
    @Override
    public void onCreate() {
        AppInitializer.getInstance(this).initializeComponent(WorkManagerInitializer.class);
        super.onCreate();
    }
}
