package jump.rope.training;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would (not a test: surefire's pattern skips this name).
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [options]
 * Options (system properties): -Dstart=<activity class> with -Dextras="key=value;key2=value2" (true/false become
 * booleans) instead of the launcher; -Dclick=<id name>,<id name> clicks views of the shown screen; -Durl=<url>
 * hands a link to the shown screen's WebViewClient, as its page would.
 * With no option, the launcher's path is walked as a first-time user would (see FIRST_RUN).
 * Each activity shown is printed (class, extras, texts) and saved as target/screens/NN-Class.png.
 * The stand-in server (stubs/standin) answers the app's content requests, started before the Application.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int shown;

    @BeforeClass
    public static void startServer() throws Exception {
        System.out.println("Stand-in server on " + standin.server.StandInServer.start() + " (ports 80, 443)");
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application " + app.getClass().getName() + " created");
        waitForStandIns();
        com.ixnonor.crafts.Screens.online();
        Intent intent;
        String start = System.getProperty("start", "");
        if (!start.isEmpty()) {
            intent = new Intent().setClassName(app, start);
            for (String pair : System.getProperty("extras", "").split(";")) {
                if (!pair.contains("=")) continue;
                String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
                if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
                else intent.putExtra(key, value);
            }
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("The launcher " + intent.getComponent().getClassName() + " is not built yet.");
            return;
        }
        Activity activity = show(Robolectric.buildActivity(cls, intent).setup().get());
        String clicks = System.getProperty("click", ""), url = System.getProperty("url", "");
        if (start.isEmpty() && clicks.isEmpty() && url.isEmpty()) {
            firstRun(activity);
            return;
        }
        for (String id : clicks.split(",")) {
            if (id.isEmpty()) continue;
            activity = click(activity, id);
        }
        if (!url.isEmpty()) link(activity, url);
    }

    /**
     * The plain start plays a first-time user where a screen waits for one (the web pages don't run here): the
     * language list's Done, and the skip link of the onboarding or paywall page the settings chose.
     */
    private static final Map<String, String> FIRST_RUN = Map.of(
            "LanguageActivity", "card_view",
            "RCOldOnboardingActivity", "http://appbridge.example/skip",
            "OnBoardingMainActivity", "http://appbridge.example/skip",
            "NewOnboardingActivity", "https://onboarding.example/skip/%7B%7D",
            "PaywallActivityNew", "https://onboarding.example/skip/%7B%7D");

    private void firstRun(Activity activity) throws Exception {
        for (int i = 0; i < 8; i++) {
            String step = FIRST_RUN.get(activity.getClass().getSimpleName());
            if (step == null) return;
            Activity next = step.contains("/") ? link(activity, step) : click(activity, step);
            if (next == activity) return;
            activity = next;
        }
    }

    private Activity click(Activity activity, String id) throws Exception {
        View v = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        System.out.println("click #" + id + (v == null ? ": no such view" : ""));
        if (v != null) v.performClick();
        settle();
        return follow(activity);
    }

    private Activity link(Activity activity, String url) throws Exception {
        WebView web = findWebView(activity.getWindow().getDecorView());
        WebViewClient client = web == null ? null : shadowOf(web).getWebViewClient();
        System.out.println("link " + url + (client == null ? ": no WebViewClient shown" : ""));
        if (client != null) client.shouldOverrideUrlLoading(web, com.ixnonor.crafts.Screens.request(url));
        settle();
        Activity next = follow(activity);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog " + dialog.getClass().getName());
            dump(dialog.getWindow().getDecorView(), "  ");
        }
        return next;
    }

    private Activity follow(Activity current) throws Exception {
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 12; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A screen may start the next one from a timer of its own (SplashScreen after a second): wait a little.
            for (int w = 0; next == null && w < 15; w++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) break;
            try {
                current = show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get());
            } catch (ClassNotFoundException e) {
                System.out.println("started " + next.getComponent().getClassName() + ": not built yet");
                break;
            }
            ShadowLooper.idleMainLooper();
        }
        return current;
    }

    private Activity show(Activity activity) throws Exception {
        settle();
        Bundle extras = activity.getIntent().getExtras();
        System.out.println("== " + activity.getClass().getName() + " extras " + (extras == null ? "{}" : extras.keySet()
                .stream().map(k -> k + "=" + extras.get(k)).reduce((a, b) -> a + ", " + b).map(s -> "{" + s + "}").orElse("{}")));
        View root = activity.getWindow().getDecorView();
        dump(root, "  ");
        WebView page = findWebView(root);
        if (page != null) System.out.println("  web page " + shadowOf(page).getLastLoadedUrl());
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        File png = new File(dir, String.format("%02d-%s.png", ++shown, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png);
        return follow(activity);
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? "#" + v.getResources().getResourceEntryName(v.getId()) + " " : "";
            System.out.println(indent + id + "\"" + ((TextView) v).getText() + "\"");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** Lets the stand-in server's answers reach the screen: runs the main looper until no request was answered for 0.6 s (at most 10 s). */
    private static void settle() throws InterruptedException {
        for (int i = 0, quiet = 0, seen = -1; quiet < 3 && i < 50; i++) {
            ShadowLooper.idleMainLooper();
            // The app's own short delays (a screen opened 30 ms after onCreate) run on the looper's clock.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(200);
            quiet = standin.server.StandInServer.answered() == seen ? quiet + 1 : 0;
            seen = standin.server.StandInServer.answered();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The Application starts its SDKs on threads of their own: report them once they are up. */
    private static void waitForStandIns() throws InterruptedException {
        for (int i = 0; i < 50 && !(com.revenuecat.purchases.Purchases.isConfigured() && com.facebook.FacebookSdk.isInitialized()); i++) {
            Thread.sleep(100);
        }
        System.out.println("RevenueCat (stand-in) configured: " + com.revenuecat.purchases.Purchases.isConfigured()
                + "; Facebook SDK (stand-in) initialised: " + com.facebook.FacebookSdk.isInitialized());
    }
}
