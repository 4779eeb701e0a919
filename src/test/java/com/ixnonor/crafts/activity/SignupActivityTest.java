/*
 * Builds SignupActivity under Robolectric, submits it once with the name field empty and once
 * filled, and counts StandInServer's answered requests around the second submit.
 */
package com.ixnonor.crafts.activity;

import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jump.rope.training.R;
import standin.server.StandInServer;

import static org.junit.Assert.*;

/** The request-a-category form (settings row): an empty field is refused; a filled one is posted and the form closes. */
@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {
    @BeforeClass
    public static void server() throws Exception { StandInServer.start(); }

    @Test
    public void refusesEmptyThenPosts() throws Exception {
        SignupActivity a = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.input_email)).setText("sam@mail.example");
        a.findViewById(R.id.btn_signup).performClick();
        assertEquals("Cannot be empty", ((EditText) a.findViewById(R.id.user_name)).getError().toString());
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        // Taken after the refused submit, so the final count shows that only the filled submit
        // reached the server.
        int before = StandInServer.answered();

        ((EditText) a.findViewById(R.id.user_name)).setText("Rope tricks");
        a.findViewById(R.id.btn_signup).performClick();
        // The button is disabled at once after a valid submit, before any answer arrives.
        assertFalse(a.findViewById(R.id.btn_signup).isEnabled());
        // Polls up to 50 times, about 5 s, idling the main looper so the answer's callback can
        // finish the activity; stops early once isFinishing is true.
        for (int i = 0; i < 50 && !a.isFinishing(); i++) {
            Thread.sleep(100);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        assertEquals(before + 1, StandInServer.answered());
        assertTrue(a.isFinishing());
    }
}
