/*
 * Checks the article paywall. With premium off and "articleClickNumber" already at 2, tapping an
 * article shows an ArticleConsumableDialog instead of opening SecondMainActivity. Once the pass
 * purchase succeeds, the same tap opens the article with its id. The next helper drains
 * Robolectric's queue of started intents until it reaches one for the wanted class, so launches of
 * other screens queued in between are discarded.
 */
package com.ixnonor.crafts.fragment.article_read;

import static com.ixnonor.crafts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.android.billingclient.api.LocalCatalog;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.revenuecat.purchases.Purchases;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import analytics.AppConfig;
import app.purchase.ArticleConsumableDialog;
import jump.rope.training.R;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleReadTest {
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /**
     * Returns the first queued launch of cls and consumes every intent before it; returns null
     * once the queue empties with no match.
     */
    private static Intent next(Application app, Class<?> cls) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    @Test
    public void afterTheFreeReadsArticlesAreLockedUntilTheArticlePassIsBought() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
        // Clears the premium flag so the user counts as unpaid.
        AppConfig.premium = false;
        prefs.edit().putInt("articleClickNumber", 2).apply(); // the two free reads are used
        MainActivity a = home(prefs);
        a.navigator.navigate(R.id.articleRead);
        await(prefs, "jsonval");
        View list = layout(open(a, R.id.articleRead).findViewById(R.id.articleRecyclerView)); // the stored list


        Dialog pass = null;
        // After 30 taps without the pass dialog, pass holds another dialog or null, and the
        // isShowing check below then fails or throws.
        for (int n = 0; n < 30 && !(pass instanceof ArticleConsumableDialog); n++) { // 1 tap in 3 opens the paywall instead
            tap(list, "Why skipping beats a jog for busy days");
            pass = ShadowDialog.getLatestDialog();
        }
        assertTrue(pass.isShowing());
        // No article launch may have been queued while the paywall was being reached.
        assertNull(next(app, SecondMainActivity.class));

        Purchases.reset(); // the Play store sells the pass
        // The next purchase through LocalCatalog is set to succeed before the buy button is
        // pressed.
        LocalCatalog.setNextPurchaseSucceeds(true);
        pass.findViewById(R.id.buttonAction).performClick();
        // The purchase counts as complete once this key is stored.
        await(prefs, "articlePurchaseDate");
        assertTrue(prefs.contains("articlePurchaseDate"));

        // The list is fetched again through open() rather than reusing list, so the tap hits the
        // fragment's current view.
        tap(layout(open(a, R.id.articleRead).findViewById(R.id.articleRecyclerView)), "Why skipping beats a jog for busy days");
        Intent i = next(app, SecondMainActivity.class);
        assertNotNull(i);
        // The opened article is identified by its "id" extra, 101 for this title.
        assertEquals("101", i.getStringExtra("id"));
    }
}
