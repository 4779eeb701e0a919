/*
 * Follows a finished lesson from the player's web page to the finish screen and back home. A
 * WebViewHandler built around a plain activity receives the lessonCompleted link and starts the
 * finish activity. That intent, with a pack name added, builds the finish screen. The test checks
 * the confetti, a finishedData record of pack and day, the week label and the Done button's return
 * to home. Both tests set a MediaPlayer info provider before the finish screen is created so its
 * clips can be prepared.
 */
package com.ixnonor.crafts.exercise_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixnonor.crafts.activity.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import analytics.WebViewHandler;
import jump.rope.training.R;
import nl.dionsegijn.konfetti.xml.KonfettiView;

@RunWith(RobolectricTestRunner.class)
public class ExerciseFinishActivityTest {
    @Test
    public void playerLessonCompletedLinkCelebratesRecordsTheDayAndDoneGoesHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        WebView page = new WebView(player);
        // A true return means the link is handled in the app instead of being loaded by the page.
        assertTrue(new WebViewHandler(player, player, "", page, null, true, null)
                .shouldOverrideUrlLoading(page, "https://links.example/lessonCompleted"));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(ExerciseFinishActivity.class.getName(), i.getComponent().getClassName());

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // applause and voice clips
        // dateClicked is the day just played; it is copied into the finish record as finishDay.
        prefs.edit().putInt("dateClicked", 2).apply();
        ExerciseFinishActivity finish = Robolectric.buildActivity(ExerciseFinishActivity.class, i.putExtra("pack_name", "Starter")).setup().get();
        assertTrue(((KonfettiView) finish.findViewById(R.id.viewKonfetti)).isActive());
        // The whole array is compared as text, so this also checks that exactly one record was
        // added.
        assertEquals("[{\"finishCatName\":\"Starter\",\"finishDay\":2}]", new JSONArray(prefs.getString("finishedData", "")).toString());

        finish.findViewById(R.id.doneCardView).performClick();
        i = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // Done returns to the home activity with fromNotification set.
        assertTrue(i.getBooleanExtra("fromNotification", false));
    }

    @Test
    public void seventhDayIsStillWeekOne() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Day 7 is the last day expected to show week 1.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putInt("dateClicked", 7).apply();
        ExerciseFinishActivity finish = Robolectric.buildActivity(ExerciseFinishActivity.class,
                new Intent(app, ExerciseFinishActivity.class).putExtra("pack_name", "Starter")).setup().get();
        assertEquals("Starter week 1", ((TextView) finish.findViewById(R.id.textViewPack)).getText().toString());
    }
}
