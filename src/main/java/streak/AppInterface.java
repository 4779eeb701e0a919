/*
 * Page script calls both methods, and JavaScript bridge calls do not arrive on the main thread, so
 * closePage posts finish to the UI thread. shareImage decodes the image into a single cache file,
 * overwriting it on each share, then hands a FileProvider content URI to a share chooser.
 */
package streak;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The streak share page's bridge (window.appInterface in StreakRewardActivity): shareImage takes
 * the rendered card as a PNG data URL (or bare base64) and shares it; closePage leaves the page.
 */
public class AppInterface {
    private final Activity activity;

    public AppInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void shareImage(String dataUrl) {
        try {
            // Everything after the first comma is taken as the payload, so
            // "data:image/png;base64,abc" leaves "abc". Input with no comma is decoded whole.
            String base64 = dataUrl.contains(",") ? dataUrl.substring(dataUrl.indexOf(',') + 1) : dataUrl;
            File dir = new File(activity.getCacheDir(), "share");
            dir.mkdirs();
            File file = new File(dir, "streak_card.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(Base64.decode(base64, Base64.DEFAULT));
            }
            // The authority has to match a FileProvider declared for this package with this
            // suffix; otherwise getUriForFile throws and the catch below drops the share.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".my.package.name.provider", file);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            // Without this grant, the app picked in the chooser cannot read the content URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(share, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void closePage() {
        activity.runOnUiThread(activity::finish);
    }
}
