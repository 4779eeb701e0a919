package apps;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.webview2.WebLinkClient;

/**
 * WebViewClient of OtherAppsActivity's page for one app (onboarding/newhome.html with that app's
 * appname): the page sends the home page's links, which WebLinkClient routes.
 */
public class AppWebViewClient extends WebLinkClient {
    String appName;

    public AppWebViewClient(Activity activity, Context context, SharedPreferences prefs, String appName) {
        super(context, activity, prefs);
        this.appName = appName;
    }
}
