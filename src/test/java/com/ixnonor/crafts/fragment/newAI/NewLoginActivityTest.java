/*
 * Checks the three paths NewLoginActivity takes depending on the "dataAction" extra. With signIn
 * it starts an activity for result, and a RESULT_CANCELED answer makes it finish with a toast.
 * With signOut it removes "userEmailId" and reports signOutSuccess in its result intent. With no
 * action it finishes as soon as it is set up.
 */
package com.ixnonor.crafts.fragment.newAI;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in screen that settings and the community page open: Google sign-in is asked for; a failed answer closes it. */
@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {
    @Test
    public void failedSignInClosesTheScreen() {
        NewLoginActivity a = Robolectric.buildActivity(NewLoginActivity.class,
                new Intent().putExtra("dataAction", "signIn").putExtra("fromWhichPage", "fromSettings")).setup().get();
        // The sign-in request is the activity started for result during setup.
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(ask);
        // Sends RESULT_CANCELED with no data back against the same request intent.
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        // A toast must have been shown; its text is not checked.
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutClearsTheUserAndReports() throws Exception {
        android.content.SharedPreferences prefs = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("jump.rope.training", 0);
        // commit() so the stored email exists before the activity starts.
        prefs.edit().putString("userEmailId", "sam@mail.example").commit();
        NewLoginActivity a = Robolectric.buildActivity(NewLoginActivity.class,
                new Intent().putExtra("dataAction", "signOut").putExtra("fromWhichPage", "fromSettings")).setup().get();
        // Polls up to 30 times at 100 ms, about 3 seconds, idling the main looper each time, until
        // the activity is finishing.
        for (int i = 0; i < 30 && !a.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // The outcome is reported through the result intent's "status" extra.
        assertEquals("signOutSuccess", shadowOf(a).getResultIntent().getStringExtra("status"));
        assertFalse(prefs.contains("userEmailId"));
    }

    @Test
    public void withoutAnActionItCloses() {
        // Without extras, the activity is already finishing once setup() returns.
        assertTrue(Robolectric.buildActivity(NewLoginActivity.class).setup().get().isFinishing());
    }
}
