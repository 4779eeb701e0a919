/*
 * Checks the plan screens reached from the home activity: a plan card opens the explore screen,
 * and Start there offers premium before handing off to the lesson player. Plans come either from
 * the server list, which the test waits for in preferences, or as inline JSON through the dietData
 * extra. The explore screen is built by Robolectric, and the main looper is idled so its list and
 * cards are ready before taps. Intents it starts are read from the application shadow rather than
 * launched.
 */
package com.ixnonor.crafts.diet_list;

import static com.ixnonor.crafts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.diet.PremiumOfferDialog;
import jump.rope.training.R;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DietListFragmentTest {
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void planCardOpensItsLessonsAndALockedPlanOffersPremiumBeforeThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
        MainActivity a = home(prefs);
        a.navigator.navigate(R.id.dietListFragment);
        await(prefs, "dietListJson");
        // Clears intents started while home and the list were loading, so the next one read is the
        // plan card's.
        shadowOf(app).clearNextStartedActivities();
        tap(layout(a.findViewById(R.id.dietListRv)), "7-Day Starter");
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(DietExploreActivity.class.getName(), i.getComponent().getClassName());

        // unpaid, premium card kept (as onboarding stores it): Start offers premium, "later" plays the first lesson
        prefs.edit().putBoolean("removePremiumCard", false).apply();
        // Builds the explore screen from the exact intent the card started, so it carries the
        // chosen plan.
        DietExploreActivity explore = Robolectric.buildActivity(DietExploreActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        explore.findViewById(R.id.startPlanCard).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof PremiumOfferDialog && offer.isShowing());
        // Cancel is the "later" choice: it dismisses the offer and still starts the player on the
        // plan's first lesson.
        offer.findViewById(R.id.tvCancel).performClick();
        i = shadowOf(app).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("playerLearningfragment", false));
        assertEquals("basic-bounce", i.getStringExtra("code"));
        // Starting a lesson this way also stores the plan name, and the dismissal is counted once.
        assertEquals("7-Day Starter", prefs.getString("currentPlanName", ""));
        assertEquals(1, prefs.getInt("dialogDismissCount", 0));
    }

    /**
     * Builds the explore screen straight from plan JSON and idles the looper so posted work is
     * done before views are read.
     */
    private static DietExploreActivity explore(String plan) {
        Application app = RuntimeEnvironment.getApplication();
        DietExploreActivity explore = Robolectric.buildActivity(DietExploreActivity.class,
                new Intent(app, DietExploreActivity.class).putExtra("dietData", plan)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return explore;
    }

    @Test
    public void aPlanWhoseFirstChapterHasNoVideoStillListsItsLessons() {
        // The first chapter has no video field; the plan must still list its lessons instead of
        // failing on it.
        DietExploreActivity explore = explore("{\"name\":\"Intro\",\"lessons\":[{\"id\":\"d1\",\"title\":\"Day 1\",\"chapters\":"
                + "[{\"id\":\"c0\",\"title\":\"Welcome\"},{\"id\":\"c1\",\"title\":\"Basic bounce\",\"video\":\"basic-bounce\"}]}]}");
        RecyclerView lessons = explore.findViewById(R.id.lesson_recycler_view);
        assertEquals(2, lessons.getAdapter().getItemCount()); // heading and Day 1
    }

    @Test
    public void laterStartsTheFirstChapterWhenTheStoredVideoIsNoLongerInThePlan() {
        Application app = RuntimeEnvironment.getApplication();
        // The stored plan name matches this plan, but the stored video id is not in it, so
        // playback cannot resume from it.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("removePremiumCard", false)
                .putString("currentPlanName", "Day Plan").putString("currentVideoId", "retired-video").apply();
        DietExploreActivity explore = explore("{\"name\":\"Day Plan\",\"lessons\":[{\"id\":\"d1\",\"title\":\"Day 1\",\"chapters\":"
                + "[{\"id\":\"c1\",\"title\":\"Basic bounce\",\"video\":\"basic-bounce\"}]}]}");
        explore.findViewById(R.id.startPlanCard).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals("basic-bounce", i.getStringExtra("code"));
        // Falls back to the first chapter's video at position 0.
        assertEquals(0, i.getIntExtra("videoPos", -1));
    }
}
