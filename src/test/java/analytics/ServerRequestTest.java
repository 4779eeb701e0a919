package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import standin.server.StandInServer;

/** The app's requests, by their real URLs through AppConfig's client, reach the stand-in server (hosts file + certificate). */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String[] body = new String[1];
    private final AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
        public void onSuccess(int status, Header[] headers, byte[] bytes) { body[0] = new String(bytes, StandardCharsets.UTF_8); }
        public void onFailure(int status, Header[] headers, byte[] bytes, Throwable error) { body[0] = "failed: " + status + " " + error; }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void notificationScheduleFollowsTheAppLanguage() throws Exception {
        String title = "";
        for (String lang : new String[]{"de", "en"}) {  // MainActivity.fetchNotifications' request
            context.getSharedPreferences(context.getPackageName(), 0).edit().putString("languageset", lang).apply();
            AppConfig config = new AppConfig(context, null, null);
            config.syncClient.get(context, "https://notifications.example/api/notifications" + config.buildQueryString(context), handler);
            title += new JSONObject(body[0]).getJSONArray("notifications").getJSONObject(0).getString("notification_title") + "|";
        }
        assertEquals("Zeit zum Springen|Time to jump|", title);
    }

    @Test
    public void coachAnswersThePostedQuestion() throws Exception {  // GeminiWebActivity.analyseImage's request
        AppConfig config = new AppConfig(context, null, null);
        String ask = new JSONObject().put("appname", "acd").put("reply-mode", "json").put("ogQuery",
                "Analyse the attached image and create a response message.\nUser Message: Is my rope too long? \nLanguage Code: en").toString();
        config.syncClient.post(context, "https://api.example/genesis?otherFunctions=dexDirect&type=r10-apps-ftw" + config.buildParams(context),
                new StringEntity(ask, "UTF-8"), "application/json", handler);
        String message = new JSONObject(body[0]).getJSONObject("data").getJSONObject("response").getString("message");
        assertTrue(message, message.startsWith("About \"Is my rope too long?\": keep your elbows"));
    }
}
