/*
 * Runs the app's notification workers and checks which notifications they post and what a tap on
 * each opens. Each worker runs through TestWorkerBuilder's doWork on the calling thread. tap()
 * then reads the posted notification's content PendingIntent back as its saved Intent. Purchase
 * flags go into the preferences file named after the package before a second run. cancelAll clears
 * the first run's notification, so a null tap proves the second run posted nothing. The last test
 * routes a web link through WebLinkClient to enqueue work, runs the worker, and opens MainActivity
 * with the tapped intent.
 */
package com.ixnonor.crafts.work_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.testing.TestWorkerBuilder;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.fragment.newHome.CategoryNotification;
import com.ixnonor.crafts.newOnboarding.PaywallActivityNew;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.webview2.WebLinkClient;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
    private Application app;
    private SharedPreferences prefs;
    private NotificationManager nm;

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class, before any test runs; every test shares it.
        StandInServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE; this is the file whose flags the tests set between runs.
        prefs = app.getSharedPreferences(app.getPackageName(), 0);
        nm = app.getSystemService(NotificationManager.class);
        // Granted before each test so the permission is already held when a worker posts.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private void run(Class<? extends Worker> worker, Data input) {
        // Calling doWork directly finishes the work before run returns. The returned Result is
        // discarded, so the tests judge only by posted notifications.
        TestWorkerBuilder.from(app, worker, Executors.newSingleThreadExecutor()).setInputData(input).build().doWork();
    }

    /** What a tap on notification {@code id} opens, or null when none is posted. */
    private Intent tap(int id) {
        Notification n = shadowOf(nm).getNotification(id);
        // The saved Intent is the one the PendingIntent was built from, so its component and
        // extras can be checked without sending it.
        return n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void premiumOfferGoesToNonBuyersAndOpensThePremiumCard() {
        run(WmPremiumNewNotify.class, Data.EMPTY);
        Intent i = tap(1);
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("fromCardNotifyPremium", i.getStringExtra("fromCardView"));
        // Clears notification 1 so the tap after the second run sees only what that run posted.
        nm.cancelAll();
        // apply updates the in-memory preferences at once, so the worker run next already sees the
        // flag.
        prefs.edit().putBoolean("monthlySubscribed", true).apply();
        run(WmPremiumNewNotify.class, Data.EMPTY);
        assertNull(tap(1));
    }

    @Test
    public void premiumPromoOpensThePaywallExceptForPremiumUsers() {
        run(WmPremiumlNotify.class, Data.EMPTY);
        assertEquals(PaywallActivityNew.class.getName(), tap(1).getComponent().getClassName());
        nm.cancelAll();
        // This worker is gated by a different flag, premiumTaken, than the offer above.
        prefs.edit().putBoolean("premiumTaken", true).apply();
        run(WmPremiumlNotify.class, Data.EMPTY);
        assertNull(tap(1));
    }

    @Test
    public void streakReminderIsPostedAndOpensThePaywall() {
        run(WmStreakNotify.class, Data.EMPTY);
        Notification n = shadowOf(nm).getNotification(1);
        // Checks only that a title of more than two characters is set; its text is not fixed.
        assertTrue(String.valueOf(shadowOf(n).getContentTitle()).length() > 2);
        assertEquals(PaywallActivityNew.class.getName(), tap(1).getComponent().getClassName());
    }

    // An entry of the fetched schedule that is due now (install day, this time) is posted; premium ones skip buyers.
    @Test
    public void onboardingScheduleEntryDueNowIsPosted() {
        // Current time in the same HH:mm form as scheduled_time, so the entry below is due on this
        // run.
        String now = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        // Install date is now, so together with scheduled_day 1 and the time above, the single
        // premium entry matches the current moment.
        prefs.edit().putString("appInstalledDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()))
                .putString("notificationListData", "{\"notifications\":[{\"scheduled_day\":1,\"scheduled_time\":\"" + now
                        + "\",\"notification_title\":\"Go premium\",\"message\":\"All plans\",\"type\":\"premium\"}]}").apply();
        run(OnboardingNotifications.class, Data.EMPTY);
        Intent i = tap(186);
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("fromCardNotifyPremium", i.getStringExtra("fromCardView"));
        nm.cancelAll();
        // With purchased set, the same due premium entry must post nothing.
        prefs.edit().putBoolean("purchased", true).apply();
        run(OnboardingNotifications.class, Data.EMPTY);
        assertNull(tap(186));
    }

    // The web page's "remind me" link schedules the category reminder; when it runs it posts a tap into that category.
    @Test
    public void categoryReminderFromTheWebPageIsScheduledAndPosted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Now plus 86,400,000 ms (one day), formatted dd/MM/yyyy, so the reminder is dated
        // tomorrow.
        String tomorrow = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() + 86400000L));
        String json = "{\"category\":\"Warm-up\",\"short description\":\"Loosen up\",\"imgurl\":\"https://content.example/warmup.png\",\"date\":\"" + tomorrow + "\"}";
        // The JSON is URL-encoded into the path segment after videoNotifyCategory.
        new WebLinkClient(activity, activity, prefs).shouldOverrideUrlLoading(new WebView(activity),
                "http://links.example/videoNotifyCategory/" + URLEncoder.encode(json, "UTF-8"));
        // The work is looked up by the category name as its tag. The future's get() waits for the
        // list, and the first entry must still be waiting because its date is tomorrow.
        WorkInfo work = WorkManager.getInstance(app).getWorkInfosByTag("Warm-up").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());

        // The worker is run directly rather than waiting for its schedule. Its input keys use
        // short_description, not the JSON's "short description".
        run(CategoryNotification.class, new Data.Builder().putString("category", "Warm-up")
                .putString("short_description", "Loosen up").putString("imgurl", "https://content.example/warmup.png").build());
        // The notification can appear after doWork returns. Each round advances the main looper
        // 100 ms and sleeps 100 ms, for at most 300 rounds.
        for (int i = 0; i < 300 && tap(169) == null; i++) { // at most 30 s: the machine is shared
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        Intent i = tap(169);
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // Starting MainActivity with the tapped intent shows what the tap leads to.
        Robolectric.buildActivity(MainActivity.class, i).setup();
        // Runs starts that MainActivity posts with a short delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent opened;
        // Skips every started intent until the first one with videofragment set to true.
        while ((opened = shadowOf(app).getNextStartedActivity()) != null && !opened.getBooleanExtra("videofragment", false)) { }
        assertEquals("Warm-up", opened.getStringExtra("code")); // the tap opens that category
    }
}
