package community;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.webview2.WebLinkClient;

/**
 * WebViewClient of the community page (onboarding/home.html): the page sends the same links as
 * the other home pages, so WebLinkClient routes them.
 */
public class CommunityWebViewClient extends WebLinkClient {
    public CommunityWebViewClient(Activity activity, Context context, SharedPreferences prefs) {
        super(context, activity, prefs);
    }
}
