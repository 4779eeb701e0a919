/*
 * Tests the tracking home list in MainActivity. On a first visit it shows stories and shorts once
 * their data is stored. On a second visit, its story circles, partner-app cards and premium card
 * open StoriesActivityNew, OtherCategoriesActivity and PaywallActivityNew. In the second test, the
 * home call with four preference keys acts as the first visit, so the list read from the following
 * home call belongs to the second visit.
 */
package com.ixnonor.crafts.fragment.newTracking;

import static com.ixnonor.crafts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.newOnboarding.PaywallActivityNew;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import analytics.AppConfig;
import app.home2.PremiumPopupDialog;
import jump.rope.training.R;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewTrackHomeFragmentTest {
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void firstVisitShowsTheStoriesAndShortsWhenTheyArrive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
        // The first visit passes only the two keys for stories and shorts.
        RecyclerView list = layout(home(prefs, "ketoHomeStories", "shortsCategoryData").findViewById(R.id.trackingRecyclerView));
        // Entries from both the stories and the shorts must be in the list.
        assertNotNull(find(list, "Warm-up"));
        assertNotNull(find(list, "Shorts"));
        assertNotNull(find(list, "Boxer step"));
    }

    @Test
    public void secondVisitShowsStoriesAndSubCategoriesWhichOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
        // Premium is off, so the partner categories below are locked.
        AppConfig.premium = false;
        home(prefs, "ketoHomeStories", "OtherCategories", "shortsCategoryData", "festivalDatas");
        RecyclerView list = layout(home(prefs).findViewById(R.id.trackingRecyclerView));

        tap(list, "Warm-up");
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(StoriesActivityNew.class.getName(), i.getComponent().getClassName());
        // The story's name travels as "dietData".
        assertEquals("Warm-up", i.getStringExtra("dietData"));

        tap(list, app.getString(R.string.explore) + "  \u2192"); // the first card: HIIT Intervals
        i = shadowOf(app).getNextStartedActivity();
        assertEquals(OtherCategoriesActivity.class.getName(), i.getComponent().getClassName());
        // The card's app id arrives as "package_name".
        assertEquals("hiit.jumprope.intervals", i.getStringExtra("package_name"));

        // the partner page's categories: locked for an unpaid user once onboarding kept the premium card
        prefs.edit().putBoolean("removePremiumCard", false).apply();
        // The categories screen is built from the card's intent; its data is awaited under the
        // package name with an _en_cat suffix.
        OtherCategoriesActivity other = Robolectric.buildActivity(OtherCategoriesActivity.class, i).setup().get();
        await(prefs, "hiit.jumprope.intervals_en_cat");
        tap(layout(other.findViewById(R.id.subCatDataListRV)), "Tabata Rope");
        Dialog popup = ShadowDialog.getLatestDialog();
        // Tapping a locked category shows a PremiumPopupDialog instead of opening it.
        assertTrue(popup instanceof PremiumPopupDialog && popup.isShowing());
        // The popup's OK button leads to the paywall.
        tap(popup.getWindow().getDecorView(), app.getString(android.R.string.ok));
        assertEquals(PaywallActivityNew.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The list's Go Premium card also opens the paywall.
        tap(list, "Go Premium");
        assertEquals(PaywallActivityNew.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
