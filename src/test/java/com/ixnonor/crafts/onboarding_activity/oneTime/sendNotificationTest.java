/*
 * Calls sendNotification's onReceive directly and counts the notifications it posts, to check that
 * the one-time offer reaches only the users it targets. Each ring clears all notifications first,
 * so every count covers a single call. The calls share the preferences file and the receiver's
 * state between them, which is why the first call posts nothing and the second posts the offer.
 * Later calls change one preference or the notification permission at a time and expect nothing.
 */
package com.ixnonor.crafts.onboarding_activity.oneTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixnonor.crafts.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The daily one-time-offer alarm: a notification only for new users who have not seen the offer and allow notifications. */
@RunWith(RobolectricTestRunner.class)
public class sendNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    /**
     * Cancels all existing notifications first, so the returned size counts only what this one
     * onReceive posted. The intent passed in has no action and no extras.
     */
    private int ring() {
        nm.cancelAll();
        new sendNotification().onReceive(app, new Intent());
        return shadowOf(nm).size();
    }

    @Test
    public void offerIsPostedOnlyToTheUsersItAimsAt() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // An intro price of 30 against a monthly price of 100 gives the discount in the text: 1 −
        // 30/100 = 0.70, so 70%.
        prefs.edit().putString("actualIntroprice", "30").putString("actualmonthprice", "100").apply();
        assertEquals(0, ring());  // the alarm's first ring (when it is set) only arms it
        assertEquals(1, ring());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Premium is 70% off for you today only!", shadowOf(n).getContentText().toString());
        // The saved intent behind the content PendingIntent is where a tap leads: MainActivity
        // with the fromOneTimeNotifiacation flag set.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromOneTimeNotifiacation", false));

        // An appOpenedtime of 2 suppresses the offer. With it back at 1, an already viewed offer
        // suppresses it. With that cleared, denied notification permission does.
        prefs.edit().putInt("appOpenedtime", 2).apply();
        assertEquals(0, ring());
        prefs.edit().putInt("appOpenedtime", 1).putBoolean("onTimeOfferViewed", true).apply();
        assertEquals(0, ring());
        prefs.edit().putBoolean("onTimeOfferViewed", false).apply();
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(0, ring());
    }
}
