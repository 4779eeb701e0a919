/*
 * Sends two app requests through AppConfig's syncClient and checks the JSON that StandInServer
 * returns. StandInServer starts once, before both tests. Each request hands the shared handler to
 * the client. The handler leaves the body text, or a "failed: " line with status and error, in
 * body[0], and the test parses that as JSON right after get or post returns. That read works only
 * if syncClient has finished the request and called the handler by the time the call returns.
 */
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
    /**
     * One slot shared by every request: each answer overwrites it, so a test must read it before
     * sending the next request.
     */
    private final String[] body = new String[1];
    private final AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
        public void onSuccess(int status, Header[] headers, byte[] bytes) { body[0] = new String(bytes, StandardCharsets.UTF_8); }
        // The failure text is not JSON, so the test's JSONObject parse throws and the test errors
        // out before any assertion.
        public void onFailure(int status, Header[] headers, byte[] bytes, Throwable error) { body[0] = "failed: " + status + " " + error; }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void recipesFollowTheCategoryAsked() throws Exception {
        AppConfig config = new AppConfig(context, null, null);
        String names = "";
        for (String category : new String[]{"smoothies", "high-protein"}) {  // RecipeListActivity's request
            // The category goes into the query unencoded, directly followed by buildParams'
            // output; "smoothies" and "high-protein" need no escaping.
            config.syncClient.get(context, "https://recipes.example/RIA/grid.php?type=category&page=" + category + config.buildParams(context), handler);
            // Takes the first recipe's name and adds a "|". After both rounds the string is
            // "Banana oat smoothie|Chicken quinoa bowl|", trailing separator included.
            names += new JSONObject(body[0]).getJSONArray("recipes").getJSONObject(0).getString("name") + "|";
        }
        assertEquals("Banana oat smoothie|Chicken quinoa bowl|", names);
    }

    @Test
    public void coachAnswersThePostedQuestion() throws Exception {  // GeminiWebActivity.analyseImage's request
        AppConfig config = new AppConfig(context, null, null);
        // The question text sits between "User Message: " and " \nLanguage Code"; the reply is
        // expected to quote it back.
        String ask = new JSONObject().put("appname", "acd").put("reply-mode", "json").put("ogQuery",
                "Analyse the attached image and create a response message.\nUser Message: Is my rope too long? \nLanguage Code: en").toString();
        config.syncClient.post(context, "https://api.example/genesis?otherFunctions=dexDirect&type=r10-apps-ftw" + config.buildParams(context),
                new StringEntity(ask, "UTF-8"), "application/json", handler);
        String message = new JSONObject(body[0]).getJSONObject("data").getJSONObject("response").getString("message");
        // Passing the message as the assertion text shows the whole reply when the prefix does not
        // match.
        assertTrue(message, message.startsWith("About \"Is my rope too long?\": keep your elbows"));
    }
}
