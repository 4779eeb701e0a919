/*
 * Hosts one navigation host that shows article, video, reader, player and search pages, and acts
 * on app links raised by those pages. handleDeepLink first rewrites a link onto one deep-link
 * host, then runs a chain of substring tests that routes it to sharing, text-to-speech, short-link
 * creation, premium purchase or one of the open* methods; anything else is opened externally. Each
 * open* method posts a short delayed task. The first such task to run installs the navigation
 * graph with its own start destination, and later tasks navigate inside that graph, with navReady
 * as the shared switch. onCreate picks the first page from boolean intent extras, and static
 * helpers open URLs and share text.
 */
package com.ixnonor.crafts.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.fragment.CookbookWebViewFragment;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import analytics.AppConfig;
import analytics.PremiumLauncher;
import analytics.UrlPatterns;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jump.rope.training.R;

import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import org.json.JSONObject;

public class SecondMainActivity extends AppCompatActivity
{
    /**
     * True until the first navigation task runs. Whichever of openArticle, openReader,
     * openVideoPlayer, openVideos or openSearchResults runs first installs the graph with its own
     * start destination and clears this flag. Every later request navigates within that graph
     * instead.
     */
    private boolean navReady = true;
    /**
     * Static, so it counts openVideos calls across every instance of this activity for the life of
     * the process. Its parity chooses between a short delay and a chance of showing the premium
     * dialog.
     */
    static int videoOpenCount=0;


    /**
     * Built in onCreate. openReader and the search launch in onCreate call it to append query
     * parameters, so they rely on onCreate having built it.
     */
    public AppConfig analytics=null;



    /**
     * Returns the first locale in the configuration's list, or null if reading it throws.
     * applyLocale treats null as "change nothing".
     */
    private Locale getPrimaryLocale(Configuration config)
    {
        Locale locale=null;
        try{
            locale = config.getLocales().get(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return locale;
    }


    public static void openExternalUrl(String url, Context applicationContext) {
        if(!url.contains("nailartrstream://app")) {   // Links with the app's own scheme are not opened externally
            try {
            String path = url;
            if (!(path.startsWith("http://") || path.startsWith("https://"))) {
                path = "http://" + path;
            }

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                applicationContext.startActivity(i);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The keyword "share" opens the system chooser; any other value is used as an explicit package
     * name for a plain-text ACTION_SEND. If that package is not installed,
     * ActivityNotFoundException is caught and nothing is shown. There is no fallback to the
     * chooser.
     */
    public static void shareToPackage(Context applicationContext, String packageName, String message) {



        try {
        Intent shareIntent;
        shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
            shareIntent.setType("text/plain");

            try {

                if(packageName.equals("share")){
                    applicationContext.startActivity(Intent.createChooser(shareIntent, "Share Lune"));
                }
                else {


                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    shareIntent.setPackage(packageName);
                    applicationContext.startActivity(shareIntent);

                }

            } catch (
                    ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a custom chooser from every activity that accepts a text/plain ACTION_SEND, with one
     * explicit LabeledIntent per match. Packages whose names contain any of three excluded
     * substrings are dropped. The first list entry becomes the chooser's target and the rest go
     * into EXTRA_INITIAL_INTENTS, so the list order decides what appears first.
     */
    public static void shareToAnyApp(Context applicationContext, String message)
    {
        try {
            Resources resources = applicationContext.getResources();

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            final PackageManager pm = applicationContext.getPackageManager();
            // Flags 0 returns every matching activity, possibly several from one package, and each
            // one becomes its own entry.
            final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
            for (int i = 0; i < matches.size(); i++) {
                ResolveInfo info = matches.get(i);
                Intent intent = new Intent();


                String packname = info.activityInfo.packageName;
                if (packname.contains("riatech") || packname.contains("translate") || packname.contains("nfc"))
                    continue;

                // An explicit component makes each entry start exactly the activity that was
                // matched, rather than whatever the system would resolve.
                intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                String mime = "text/plain";
                if (packname.contains("facebook") || packname.contains("twitter")) {
                    mime = "text/plain";
                    intent.setType(mime);
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                } else if (packname.contains("android.apps.inbox") || packname.contains("android.gm")) {
                    // Mail clients get message/rfc822 and a subject line so the text arrives as a
                    // mail draft. The message goes into EXTRA_TEXT in every branch.
                    mime = "message/rfc822";
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this app");
                    intent.setType(mime);
                } else {
                    try {
                        intent.setType(mime);
                    }
                    catch (Exception e)
                    {
                        // If setType throws, the type is reset to plain text so the entry still
                        // carries a MIME type.
                        intent.setType("text/plain");
                        e.printStackTrace();
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                }

                // Bluetooth targets are inserted at the front, chat targets at index 1, and
                // everything else is appended. With matches A (chat), B (bluetooth) and C, the
                // list grows [A], then [B, A], then [B, A, C]. A is appended at first because the
                // list was still empty when it arrived.
                if (packname.contains("bluetooth")) {
                    intentList.add(0, new LabeledIntent(intent, packname, info.loadLabel(pm), info.icon));
                } else if (intentList.size() > 0 && (packname.contains("messaging") || packname.contains("whatsapp") || packname.contains("android.talk") || packname.contains("com.facebook.orca") || packname.contains("telegram.messenger") || packname.contains("com.bsb.hike") || packname.contains("viber.voip") || packname.contains("com.tencent.mm") || packname.contains("line.android") || packname.contains(".android.talk")))
                {
                    // The size > 0 test guards this add(1, ...), which throws
                    // IndexOutOfBoundsException on an empty list.
                    intentList.add(1, new LabeledIntent(intent, packname, info.loadLabel(pm), info.icon));
                }
                else {
                    intentList.add(new LabeledIntent(intent, packname, info.loadLabel(pm), info.icon));
                }
            }

            // convert intentList to array
            Intent openInChooser = Intent.createChooser(intentList.get(0), resources.getString(R.string.share_with_friends));
            // The chooser's target is still in the list, so it is removed before the rest become
            // initial intents; otherwise it would appear twice. With no matches at all, get(0)
            // above throws and the outer catch ends the call without showing anything.
            intentList.remove(0);
            LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            applicationContext.startActivity(openInChooser);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Maps a channel keyword to a fixed package and delegates to shareToPackage. "all", the empty
     * string and any unlisted keyword fall through to shareToAnyApp. A referral event labelled
     * with the keyword is then tracked, whether or not the target app was found, because
     * shareToPackage swallows its own failures.
     */
    public static void shareToChannel(Context applicationContext, String packageName,String message)
    {
        Log.e("webview here ",packageName);
        try {


        // String cases compare exactly and are case-sensitive, so "BBM" matches but "bbm" goes to
        // the default branch.
        switch (packageName) {
            case "facebook":
                shareToPackage(applicationContext,"com.facebook.katana", message);
                break;
            case "plus":
                shareToPackage(applicationContext,"com.google.android.apps.plus", message);

                break;
            case "whatsapp":
                shareToPackage(applicationContext,"com.whatsapp", message);

                break;
            case "twitter":
                shareToPackage(applicationContext,"com.twitter.android", message);
                break;
            case "all":

                shareToAnyApp(applicationContext,message);

                break;
            case "gmail":
                shareToPackage(applicationContext,"com.google.android.gm", message);

                break;
            case "pinterest":
                shareToPackage(applicationContext,"com.pinterest", message);

                break;
            case "line":
                shareToPackage(applicationContext,"jp.naver.line.android", message);

                break;
            case "wechat":
                shareToPackage(applicationContext,"com.tencent.mm", message);

                break;
            case "vk":
                shareToPackage(applicationContext,"com.vkontakte.android", message);

                break;
            case "viber":
                shareToPackage(applicationContext,"com.viber.voip", message);

                break;
            case "tumbler":
                shareToPackage(applicationContext,"com.tumblr", message);

                break;
            case "skype":
                shareToPackage(applicationContext,"com.skype.raider", message);

                break;
            case "imo":
                shareToPackage(applicationContext,"com.imo.android.imoim", message);

                break;
            case "kick":
                shareToPackage(applicationContext,"kik.android", message);

                break;
            case "flicker":
                shareToPackage(applicationContext,"com.yahoo.mobile.client.android.flickr", message);

                break;
            case "BBM":
                shareToPackage(applicationContext,"com.bbm", message);

                break;

            case "telegram":
                shareToPackage(applicationContext,"org.telegram.messenger", message);

                break;
            case "snapchat":
                shareToPackage(applicationContext,"com.snapchat.android", message);

                break;

            case "hangout":
                shareToPackage(applicationContext,"com.google.android.talk", message);

                break;
            case "messenger":
                shareToPackage(applicationContext,"com.facebook.orca", message);

                break;

            case "instagram":
                shareToPackage(applicationContext,"com.instagram.android", message);

                break;

            default:
                shareToAnyApp(applicationContext,message);

        }

        try {
            // Tracking runs for every channel. An exception here is caught separately and does not
            // affect the share that was already started.
            AppConfig.trackEvent("Referral", "User shared referal url", packageName, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }






    /**
     * Created by initTextToSpeech and released in onDestroy. While it is null, stopSpeech and
     * speakText only write a log line.
     */
    public TextToSpeech tts =null;
    //Using TextTOSpeech engine to speak using callback
    public void initTextToSpeech()
    {
        // Engine setup is asynchronous: the constructor returns at once and onInit runs later, so
        // tts can be non-null before the engine is ready to speak.
        try {
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int t) {
                    try {
                        // A saved "languageset" of "en" keeps the default locale. Any other value,
                        // for example "HI", is lowercased to "hi" and used as a language tag.
                        if (t == TextToSpeech.SUCCESS) {
                            // If setLanguage throws, result stays 0, which equals LANG_AVAILABLE,
                            // so the check below then logs success.
                            int result = 0;
                            try {
                                if(getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("en"))
                                    result = tts.setLanguage(Locale.getDefault());
                                else
                                    result = tts.setLanguage(Locale.forLanguageTag(getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").toLowerCase()));

                            }catch (Exception e)
                            {
                                e.printStackTrace();

                            }
                            try {
                                // An unsupported language or missing language data is only logged;
                                // the progress listener is attached either way.
                                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                    Log.e("TTS", "This Language is not supported");

                                } else {
                                    Log.e("TTS", "Initilization Success!");
                                }
                                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                    @Override
                                    public void onStart(String utteranceId) {

                                    }

                                    @Override
                                    public void onDone(String utteranceId) {
                                        try {

                                            // When an utterance finishes, the last fragment in the
                                            // nav host's child fragment manager is taken as the
                                            // visible page. Only a CookbookWebViewFragment is
                                            // notified. An empty fragment list gives index -1, and
                                            // the resulting exception is caught.
                                            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);

                                            int size = navHostFragment.getChildFragmentManager().getFragments().size() - 1;
                                            Fragment frag = navHostFragment.getChildFragmentManager().getFragments().get(size);

                                            if (frag != null && frag instanceof CookbookWebViewFragment)
                                                ((CookbookWebViewFragment) frag).notifySpeechComplete();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onError(String utteranceId) {

                                    }
                                });


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                Log.e("TTS", "Initilization Failed!");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }


                }
            });
        }catch (Exception e)
        {
            try {
                e.printStackTrace();
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }


    }

    /**
     * Holds the last short link produced by the generateshortlink action. It is empty until one
     * succeeds and is appended to every later newshare message. The page must therefore request a
     * short link before sharing if the link is to be included.
     */
    String shortLink="";
    /**
     * Acts on a link raised by a page or the system. Three known prefixes are rewritten to the
     * bare deep-link host, then an if-else chain of substring tests picks one action, and the
     * first test that matches wins. Links off the host, or on it but unmatched, go to
     * openExternalUrl. An exception escaping any branch ends the call with only a stack trace.
     */
    public void handleDeepLink(String url, String shareTitle, Context applicationContext) {
        try {
            // Each prefix ends in "/" or a path and is replaced by a host with no slash. The
            // app-scheme prefix followed by "/category/x" therefore becomes the host followed by
            // "/category/x", while the bridge prefix followed by "stopspeak" puts "stopspeak"
            // directly after the host. That is why some tests below contain a slash and others do
            // not.
            String currentURL = url;
            if (currentURL.contains("http://thecookbk.com/"))
                currentURL = currentURL.replace("http://thecookbk.com/", "nailartrstream.in");
            if (currentURL.contains("http://webapp.example/"))   // The pages' bridge host (WebViewHandler's name for it)
                currentURL = currentURL.replace("http://webapp.example/", "nailartrstream.in");
            if (currentURL.contains("nailartrstream://app"))   // Maps the app scheme onto the deep-link host
                currentURL = currentURL.replace("nailartrstream://app", "nailartrstream.in");


            String cardTitle = shareTitle;
            Log.d("shareitems", currentURL + " -url " + shareTitle);
            // A "catdisplayname=" parameter overrides shareTitle. Everything after it, including
            // any later parameters, is URL-decoded and used as the card title;
            // "...catdisplayname=Easy%20Knots" gives "Easy Knots". If decoding throws, shareTitle
            // is kept.
            try {
                if (currentURL.contains("catdisplayname="))
                    cardTitle = URLDecoder.decode(currentURL.split("catdisplayname=")[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                // Every link is tracked once, after it has been rewritten and before any branch
                // runs.
                AppConfig.trackEvent("Deeplink", currentURL, AppConfig.simCountry, false);


            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!currentURL.contains("nailartrstream.in")) {

                openExternalUrl(currentURL, applicationContext);


            } else if (currentURL.contains("nailartrstream.in/referralurl/")) {
                // Splitting on the pattern leaves the target URL in the second element. With fewer
                // than two elements, the thrown Exception reaches the outer catch and nothing
                // opens.
                String[] urls = UrlPatterns.referralUrlPattern.split(currentURL);
                String realUrl;
                if (urls != null && urls.length > 1) {
                    realUrl = urls[1];
                } else {
                    throw new Exception();
                }
                // Referral pages are handed to MainActivity with the fragment extra "webview" and
                // a bundle under "args".
                Intent projectIntent = new Intent(applicationContext, MainActivity.class);
                projectIntent.putExtra("fragment", "webview");
                Bundle b = new Bundle();
                b.putString("url", realUrl);
                try {
                    b.putString("title", applicationContext.getString(R.string.referFriendsTitle));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // "#noparams" anywhere in the target sets "params" to false; otherwise it is true.
                if (urls[1].contains("#noparams"))
                    b.putBoolean("params", false);
                else
                    b.putBoolean("params", true);
                b.putBoolean("referal", true);
                // This second "title" replaces the string-resource title put above. MainActivity
                // therefore receives the card title, or AppConfig.currentUrl when that is empty.
                b.putString("title", (cardTitle == null || cardTitle.isEmpty()) ? AppConfig.currentUrl : cardTitle);
                projectIntent.putExtra("args", b);
                applicationContext.startActivity(projectIntent);

            } else if (currentURL.contains("nailartrstream.in/share/")) {
                // The remainder after the share prefix is "channel/message". For "all/Hello there"
                // the channel is "all" and the message is "Hello there". replace removes every
                // occurrence of "all/", not only the leading one, and the message is passed on
                // without URL-decoding. A remainder with no "/" after the channel does nothing.
                String[] urls = UrlPatterns.sharePattern.split(currentURL);

                String queryString;

                if (urls != null && urls.length > 1) {
                    queryString = urls[1];
                } else {
                    throw new Exception();
                }

                String[] url1 = queryString.split("/");
                if (url1 != null && url1.length > 1)
                {
                    shareToChannel(applicationContext,url1[0],urls[1].replace(url1[0]+"/",""));
                }
            }
            else if (currentURL.contains("nailartrstream.inscreenshotshare")) {

                try {
                    // Asks the top fragment of the nav host to take a screenshot. Nothing happens
                    // if the top page is any other fragment type.
                    NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
                    int size = navHostFragment.getChildFragmentManager().getFragments().size() - 1;
                    Fragment frag = navHostFragment.getChildFragmentManager().getFragments().get(size);

                    if (frag != null && frag instanceof CookbookWebViewFragment)
                        ((CookbookWebViewFragment) frag).takeScreenshot();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }


            } else if(currentURL.contains("nailartrstream.ingenerateshortlink"))
            {
                try{
                    String longLink="";
                    // Everything after "generateshortlink/" is URL-decoded as UTF-8 and becomes
                    // the long link. The domain prefix comes from R.string.prefixurl, and the
                    // literal above is used only if that lookup throws.
                    longLink= currentURL.split("generateshortlink/")[1];


                    longLink= URLDecoder.decode(longLink, StandardCharsets.UTF_8.name());
                    String dyno="";
                    dyno="https://links.example";
                    try{
                        dyno=getString(R.string.prefixurl);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    try {
                        String finalLongLink = longLink;
                        // The listener is registered with this activity, which scopes it to the
                        // activity's lifecycle, so the callback is dropped if the activity stops
                        // before the link is built.
                        FirebaseDynamicLinks.getInstance().
                                createDynamicLink().
                                setLink(Uri.parse(finalLongLink))
                                .setDomainUriPrefix(dyno)
                                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                                .buildShortDynamicLink()
                                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                                    @Override
                                    public void onComplete(Task<ShortDynamicLink> task) {
                                        try {
                                            if (task.isSuccessful()) {
                                                if (task.getResult() != null) {
                                                    // The result is stored in shortLink before the page
                                                    // is notified, so any newshare that follows includes
                                                    // it.
                                                    shortLink = task.getResult().getShortLink().toString();
                                                    NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
                                                    int size = navHostFragment.getChildFragmentManager().getFragments().size() - 1;
                                                    Fragment frag = navHostFragment.getChildFragmentManager().getFragments().get(size);

                                                    if (frag != null && frag instanceof CookbookWebViewFragment)
                                                        ((CookbookWebViewFragment) frag).notifyShortLinkCreated(task.getResult().getShortLink());

                                                }
                                            } else {
                                                // A failed build is only logged. shortLink keeps its
                                                // previous value and the page is not notified.
                                                Log.d("fewafew", "task error ");

                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }

                                    }

                                });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
            else if (currentURL.contains("nailartrstream.instopspeak")) { //Stops speaking



                try {
                    // tts.stop() halts the current utterance and anything queued behind it.
                    stopSpeech();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (currentURL.contains("nailartrstream.inspeakwithcallback/")) { //Speaks using callback

                try {

                    String textToSpeak;
                    // The text after the speak prefix is URL-decoded with the platform default
                    // charset, and speakText then flushes any speech in progress before starting
                    // it.
                    String[] params = UrlPatterns.speakWithCallbackPattern.split(currentURL);


                    if (params != null && params.length > 1) {
                        textToSpeak = params[1];
                    } else {
                        throw new Exception();
                    }

                    try {
                        String decodedText = URLDecoder.decode(textToSpeak);
                        speakText(decodedText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {

                    // If the text cannot be extracted, the top CookbookWebViewFragment is still
                    // sent notifySpeechComplete, the same signal as after a real utterance. A
                    // decode failure in the inner try does not reach this handler and sends no
                    // notice.
                    Log.d("deeplink", "error is " + e.getMessage());
                    try {

                        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);

                        int size = navHostFragment.getChildFragmentManager().getFragments().size() - 1;
                        Fragment frag = navHostFragment.getChildFragmentManager().getFragments().get(size);

                        if (frag != null && frag instanceof CookbookWebViewFragment)
                            ((CookbookWebViewFragment) frag).notifySpeechComplete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }


            } else if (currentURL.contains("nailartrstream.inbuypremiumannual")) { //Buy premium here

                try {

                    openPremiumPurchase(AppConfig.premiumProductId);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (currentURL.contains("nailartrstream.innewshare/")) {


                UrlPatterns.newSharePattern.split(currentURL);

                // The remainder after "newshare/" is UTF-8 decoded and parsed as a JSON object.
                // With {"text":"Try this"} the shared message is "Try this", a newline, then
                // shortLink. The empty channel sends it to shareToAnyApp. With no "text" key
                // nothing is shared, and invalid JSON is printed and ignored.
                String queryString = URLDecoder.decode(currentURL.split("newshare/")[1], StandardCharsets.UTF_8.name());
                String shareMessage = "";
                if (queryString == null) {
                    throw new Exception();
                }
                try {
                    JSONObject shareObj = new JSONObject(queryString);
                    if (shareObj.has("text")) {
                        shareMessage = shareObj.getString("text");
                        shareToChannel(this, "", shareMessage + "\n" + shortLink);
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }


            }

            else if (currentURL.contains("nailartrstream.in/category/")) { //Checks if it has category sliding fragment url
                // The first path segment after the category prefix is used as both code and name,
                // so a remainder of "knots/anything" opens videos for "knots". A remainder with a
                // single segment and no "/" opens nothing.
                String[] urls = UrlPatterns.categoryPattern.split(currentURL);
                String queryString;

                if (urls != null && urls.length > 1) {
                    queryString = urls[1];
                } else {
                    throw new Exception();
                }
                String[] params = queryString.split("/");


                if (params != null && params.length > 1) {


                    openVideos(params[0], params[0], false,true);
                }
            } else if (currentURL.contains("nailartrstream.in/article/")) { //Checks if it has article sliding fragment url
                // Article links use the first segment as the article id and, like category links,
                // need a second segment to do anything.
                String[] urls = UrlPatterns.articlePattern.split(currentURL);
                String queryString;

                if (urls != null && urls.length > 1) {
                    queryString = urls[1];
                } else {
                    throw new Exception();
                }                String[] params = queryString.split("/");


                if (params != null && params.length > 1) {


                    openArticle(params[0], false);
                }
            }
            else if (currentURL.contains("nailartrstream.in/articles")) { //Checks if it has all articles fragment url
                try {
                    // Passes an empty id to the article sliding page.
                    openArticle("",false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (currentURL.contains("nailartrstream.in/buypremium") || currentURL.contains("nailartrstream.in/premium")) { //Buy premium here

                try {

                    openPremiumPurchase(AppConfig.premiumProductId);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (currentURL.contains("nailartrstream.in/openurl/")) { //Open URL in the player


                // The target is the remainder after the pattern; "#noparams" anywhere in it opens
                // the player with params false. The title falls back to AppConfig.currentUrl when
                // no card title was found.
                String[] urls = UrlPatterns.openUrlPattern.split(currentURL);

                String realUrl;
                if (urls != null && urls.length > 1) {
                    realUrl = urls[1];
                } else {
                    throw new Exception();
                }
                Bundle b = new Bundle();
                b.putString("url", realUrl);



                boolean params = false;
                try {
                    if (urls[1].contains("#noparams"))
                        params = false;
                    else
                        params = true;
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                b.putString("title", (cardTitle == null || cardTitle.isEmpty()) ? AppConfig.currentUrl : cardTitle);


                openVideoPlayer(realUrl,(cardTitle == null || cardTitle.isEmpty()) ? AppConfig.currentUrl : cardTitle,params);

            } else if (currentURL.contains("nailartrstream.in/openurl2/")) { //Open URL in the player

                // Handled the same way as openurl. The earlier test does not catch these links
                // because "/openurl/" is not a substring of "/openurl2/".
                String[] urls = UrlPatterns.openUrl2Pattern.split(currentURL);
                String realUrl;
                if (urls != null && urls.length > 1) {
                    realUrl = urls[1];
                } else {
                    throw new Exception();
                }
                Bundle b = new Bundle();
                b.putString("url", realUrl);


                boolean params = false;
                try {
                    if (urls[1].contains("#noparams"))
                        params = false;
                    else
                        params = true;
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                b.putString("title", (cardTitle == null || cardTitle.isEmpty()) ? AppConfig.currentUrl : cardTitle);
                openVideoPlayer(realUrl,(cardTitle == null || cardTitle.isEmpty()) ? AppConfig.currentUrl : cardTitle, params);

            }


            else if (currentURL.contains("nailartrstream.in/openurlexternally/")) { //Open URL externally


                String[] urls = UrlPatterns.openUrlExternallyPattern.split(currentURL);

                Log.d("efawf",""+urls.length);
                String realUrl;
                if (urls.length > 1) {
                    realUrl = urls[1];
                } else {
                    throw new Exception();
                }
                Log.d("efawf",""+realUrl);
                openExternalUrl(realUrl, applicationContext);

            } else if (currentURL.contains("nailartrstream.inopenurlexternally/")) { //Open URL externally


                String[] urls = UrlPatterns.openUrlExternallyPattern.split(currentURL);

                String realUrl;
                if (urls != null && urls.length > 1) {
                    realUrl = urls[1];
                } else {
                    throw new Exception();
                }

                openExternalUrl(realUrl, applicationContext);

            } else if (currentURL.contains("nailartrstream.in/review")) { //Open playstore url
                // Opens this app's own listing through a market: URI and shows a toast first. If
                // no app handles market: links, the start failure is silently ignored.
                Uri uri;
                Intent i;

                try {
                    uri = Uri.parse("market://details?id=" + applicationContext.getPackageName());
                    i = new Intent(Intent.ACTION_VIEW, uri);
                    Toast.makeText(applicationContext, applicationContext.getString(R.string.review_on_play), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    applicationContext.startActivity(i);
                } catch (Exception e) {
                }


            } else if(currentURL.contains("nailartrstream.in/feedback")){

                // Opens MainActivity's webview fragment with an empty URL and the "feedback" flag
                // set in the "args" bundle.
                Intent projectIntent = new Intent(applicationContext, com.ixnonor.crafts.activity.MainActivity.class);
                projectIntent.putExtra("fragment","webview");
                Bundle b = new Bundle();
                b.putBoolean("feedback", true);
                b.putString("url", "");
                String title = "Feedback";
                b.putString("title",title);
                projectIntent.putExtra("args", b);
                applicationContext.startActivity(projectIntent);
            }
            else if (currentURL.contains("nailartrstream.in/goback")) { //Go back

                // This only works when the caller passed an activity. With an application context
                // the cast throws ClassCastException, which is caught.
                try {
                    ((Activity)applicationContext).onBackPressed();

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {  // All other links open externally

                openExternalUrl(currentURL, applicationContext);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the article sliding page for the given id. For non-premium users, an open from a push
     * has a one-in-three chance (random value 1 out of 0..2) of showing the premium dialog when
     * MainActivity.adPending is set, and keeps a 30 ms delay. Any other open skips the dialog and
     * uses 10 ms. Premium users always get 30 ms. The event is tracked at once, before the delayed
     * navigation runs.
     */
    public void openArticle(String identifier, boolean fromPush)
    {

        try {

            // Handler() binds to the calling thread's Looper. On a thread without one it throws,
            // and the outer catch drops the navigation.
            Handler handler = new Handler();
            int delay = 30;
            try {
                if (!AppConfig.premium) {
                    Random random = new Random();
                    if (fromPush)
                    {
                        try {


                            int m = random.nextInt(3);

                            if (m == 1 && MainActivity.adPending)
                                showPremiumDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else
                        delay = 10;

                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {



                        Bundle bundle = new Bundle();

                        bundle.putString("id", identifier);
                        // On the first navigation, nav2 is inflated, articleSlidingFragment
                        // becomes its start destination, and the graph is installed with the
                        // bundle as start arguments, so this page is the root of the back stack.
                        // Later calls push the destination onto the existing graph.
                        if(navReady)
                        {
                            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
                            NavGraph  navGraph = navHostFragment.getNavController().getNavInflater().inflate(R.navigation.nav2);
                            navHostFragment.setArguments(bundle);
                            navGraph.setStartDestination(R.id.articleSlidingFragment);
                            // navigator is set in onCreate. If it is null here, the
                            // NullPointerException is caught and nothing opens.
                            navigator.setGraph(navGraph,bundle);

                            navReady = false;
                        }
                        else
                            navigator.navigate(R.id.articleSlidingFragment, bundle);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, delay);


        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            AppConfig.trackEvent("Article page opened", identifier, "category page", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a URL in the webview destination. The URL is extended, in order, with
     * analytics.buildParams(this), then "&android&dark" in night mode, then
     * "&rstream&videos&backstack=true". In night mode "a.html?" becomes "a.html?" plus the params
     * plus "&android&dark&rstream&videos&backstack=true". The tracked event uses the extended URL.
     */
    public void openReader(String url, boolean backStack)
    {

        try {

            Handler handler = new Handler();
            // If onCreate could not build analytics, this throws and nothing opens, but the event
            // below is still tracked.
            url+= analytics.buildParams(this);


            try {
                // Masking uiMode with UI_MODE_NIGHT_MASK isolates the night bits. Only
                // UI_MODE_NIGHT_YES adds the dark flag.
                int currentNightMode = getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK;
                switch (currentNightMode) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        url += "&android&dark";
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        break;

                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                        break;
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            url += "&rstream&videos&backstack=true";
            Log.d("finalurl", "url : " + url);
            // The anonymous Runnable can capture only effectively final locals, so the finished
            // URL is copied before posting.
            String finalUrl = url;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        Bundle bundle = new Bundle();

                        bundle.putString("url", finalUrl);

                        if(navReady)
                        {
                            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
                            NavGraph  navGraph = navHostFragment.getNavController().getNavInflater().inflate(R.navigation.nav2);
                            navHostFragment.setArguments(bundle);
                            navGraph.setStartDestination(R.id.webviewSecondMainactivityFragment);
                            navigator.setGraph(navGraph,bundle);

                            navReady = false;
                        }
                        else

                            navigator.navigate(R.id.webviewSecondMainactivityFragment, bundle);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 30);
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            AppConfig.trackEvent("Player page opened", url, "category page", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the URL the same way as openReader but without the analytics parameters. It then
     * opens the webview destination with the title and the params flag in the bundle. Every player
     * launch from onCreate and both openurl links come through here.
     */
    public void openVideoPlayer(String url, String shareTitle, boolean containsParams)
    {
        Log.d("afewfawaw","openFragmentVideoPlayer");
        try {

            Handler handler = new Handler();

            try {
                int currentNightMode = getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK;
                switch (currentNightMode) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        url += "&android&dark";
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        break;

                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                        break;
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            url += "&rstream&videos&backstack=true";


            Log.d("afewfawaw","url: "+url);
            String finalUrl = url;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        Bundle bundle = new Bundle();
                        bundle.putString("url", finalUrl);
                        bundle.putString("title", shareTitle);
                        bundle.putBoolean("params",containsParams);

                        if(navReady)
                        {
                            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
                            NavGraph  navGraph = navHostFragment.getNavController().getNavInflater().inflate(R.navigation.nav2);
                            navHostFragment.setArguments(bundle);
                            navGraph.setStartDestination(R.id.webviewSecondMainactivityFragment);
                            navigator.setGraph(navGraph,bundle);
                            navReady = false;
                        }
                        else

                            navigator.navigate(R.id.webviewSecondMainactivityFragment, bundle);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 30);
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            AppConfig.trackEvent("Player page opened", url, "category page", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the video sliding page for a category. Calls alternate by videoOpenCount parity.
     * Counts 0, 2, 4 and so on use a 10 ms delay and no dialog. Counts 1, 3, 5 and so on keep 50
     * ms and have a one-in-three chance of the premium dialog when MainActivity.adPending is set.
     * Because the counter is static, the alternation continues across activity instances.
     */
    public void openVideos(String catCode, String catName, boolean isTag, boolean isBlog)
    {

        int delay = 50;

        try {
            Log.e("secondmain","openFragmentVideos");
            // The current count is read before the increment below, so the very first call, with
            // count 0, takes the short path.
            int eCount=videoOpenCount;
            if (eCount%2==0)
            {
                delay=10;
                Log.e("secondmain","showinginter");
            }
            else {
                try {
                    Random random = new Random();
                    int m = random.nextInt(3);
                    if (m == 1 && MainActivity.adPending)
                        showPremiumDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            videoOpenCount++;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {


                        Bundle bundle = new Bundle();

                        bundle.putString("code", catCode);
                        bundle.putString("name", catName);
                        // The destination receives code, name, "sliding" as the string "true", and
                        // the tag flag. The video-open event is tracked inside the task, so it is
                        // sent only if navigation did not throw.
                        bundle.putString("sliding", "true");


                        bundle.putBoolean("tag",isTag);




                        if(navReady)
                        {
                            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);

                            NavGraph  navGraph = navHostFragment.getNavController().getNavInflater().inflate(R.navigation.nav2);
                            navHostFragment.setArguments(bundle);
                            navGraph.setStartDestination(R.id.videoSlidingFragment);
                            navigator.setGraph(navGraph,bundle);

                            navReady = false;
                        }
                        else
                            navigator.navigate(R.id.videoSlidingFragment, bundle);

                        try {
                            AppConfig.trackEvent("Video page opened", catCode, "category page", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, delay);
        }

        catch (Exception e)
        {
            try {
                e.printStackTrace();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Works like openVideoPlayer but puts "fromSearch" true in the bundle and no title or params.
     * onCreate uses it for the search page and for an article URL passed in by intent.
     */
    public void openSearchResults(String url, boolean backStack)
    {

        try {

            Handler handler = new Handler();

            try {
                int currentNightMode = getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK;
                switch (currentNightMode) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        url += "&android&dark";
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        break;

                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                        break;
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            url += "&rstream&videos&backstack=true";
            String finalUrl = url;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        Bundle bundle = new Bundle();

                        bundle.putString("url", finalUrl);
                        bundle.putBoolean("fromSearch", true);
                        if(navReady)
                        {
                            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
                            NavGraph  navGraph = navHostFragment.getNavController().getNavInflater().inflate(R.navigation.nav2);
                            navHostFragment.setArguments(bundle);
                            navGraph.setStartDestination(R.id.webviewSecondMainactivityFragment);
                            navigator.setGraph(navGraph,bundle);
                            navReady = false;
                        }
                        else
                        {
                            navigator.navigate(R.id.webviewSecondMainactivityFragment, bundle);

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 30);
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            AppConfig.trackEvent("Player page opened", url, "category page", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Set in onCreate from the nav host main_content_fragment2. Every open* task uses it for
     * setGraph and navigate.
     */
    public NavController  navigator;

    /**
     * Creates a new Typeface from the asset on every call; nothing is cached.
     */
    public Typeface getRobotoTypeface(Context context)
    {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }
    /**
     * Builds the dialog only for non-premium users and shows it only when AppConfig.monthlyPrice
     * is non-null, non-empty and not "0". Both analytics events are logged before that check, so
     * they fire even when the dialog is not shown. Any exception while building it, such as an
     * unparseable price, means no dialog.
     */
    public void showPremiumDialog()
    {//showing premium options
        Log.e("secondmain","showing premium options");

        if (!AppConfig.premium) {
            try {
                Bundle logData=new Bundle();

                logData.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));


                FirebaseAnalytics.getInstance(this).logEvent("premiumDialogSecondMainActivity", logData);

            }
            catch (Exception e)
            {
                try {
                    e.printStackTrace();
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            try {
                try {


                    AppConfig.trackEvent("premium_iap", "premium dialog shown", " Country- " + AppConfig.simCountry, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final Dialog dialog = new Dialog(this);

                dialog.setCancelable(true);
                try {
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.setContentView(R.layout.flash_dialog_premium);

                CardView buyPremium = (CardView) dialog.findViewById(R.id.premiumcardview);
                CardView buyPremiumImage = (CardView) dialog.findViewById(R.id.premiumcardImage);
                CardView buyMainPremium = (CardView) dialog.findViewById(R.id.maincardview);

                TextView title = (TextView) dialog.findViewById(R.id.textFlash);
                title.setTypeface(getRobotoTypeface(SecondMainActivity.this));
                TextView title2 = (TextView) dialog.findViewById(R.id.textFlash2);
                title2.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
                title2.setText(getResources().getString(R.string.and_all_other_premium_features));

                TextView title3 = (TextView) dialog.findViewById(R.id.textView);
                title3.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

                TextView top_chip_text = (TextView) dialog.findViewById(R.id.topchiptext);
                top_chip_text.setTypeface(getRobotoTypeface(SecondMainActivity.this));

                TextView price = (TextView) dialog.findViewById(R.id.textPrice);
                price.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Black_2.ttf"));

                TextView price_off = (TextView) dialog.findViewById(R.id.textPriceOFF);
                price_off.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
                // Strike-through marks this text as the price before the discount.
                price_off.setPaintFlags(price_off.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


                TextView price_off_percentage = (TextView) dialog.findViewById(R.id.textPriceOFFpercentage);
                price_off_percentage.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

                String actualPrice = null;
                try {
                    // A ".00" is removed unless the price also contains ",00", so "$5.00" shows as
                    // "$5". replace removes every ".00", not only a trailing one.
                    actualPrice = AppConfig.monthlyPrice;
                    if(actualPrice.contains(".00")&&(!actualPrice.contains(",00")))
                        actualPrice=actualPrice.replace(".00","");

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                price.setText(actualPrice);

                // AppConfig.priceMacro holds the price in millionths, so "4990000" gives 4.99.
                float currentPrice=Float.parseFloat(AppConfig.priceMacro)/1000000f;
                float discountPercentage=Float.parseFloat("50");

                // Dividing by one minus the fraction undoes the discount. With 50 percent, 4.99 /
                // (1 - 0.5) = 9.98 becomes the struck-through price.
                float actualPriceDiscount=currentPrice/(1-(discountPercentage/100));

                // This holds for any positive price. A zero price gives 0 > 0, which is false, so
                // the percentage label is hidden and price_off keeps its layout text.
                if(actualPriceDiscount>currentPrice) {

                    price_off_percentage.setText(String.format("%.0f", discountPercentage) + "% OFF");
                    // The currency text is whatever remains of monthlyPrice after dots and digits
                    // are removed, so "$4.99" leaves "$" and the result is "$9.98". String.format
                    // uses the default locale, so the decimal mark may be a comma.
                    String discountPrice=AppConfig.monthlyPrice.replace(".","").replaceAll("\\d","")+String.format("%.2f", actualPriceDiscount);
                    if(discountPrice.contains(".00")&&(!discountPrice.contains(",00")))
                        discountPrice=discountPrice.replace(".00","");

                    price_off.setText(discountPrice);
                }
                else
                {
                    price_off_percentage.setVisibility(View.GONE);
                }

                // Both cards do the same thing: track the tap, start the purchase through
                // openPremiumPurchase, then dismiss the dialog.
                buyPremium.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            AppConfig.trackEvent("premium_iap", "buy premium from dialog", " Country- " + AppConfig.simCountry, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Random random = new Random();

                            int m = random.nextInt(3);

                            openPremiumPurchase(AppConfig.premiumProductId);
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                buyMainPremium.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            AppConfig.trackEvent("premium_iap", "buy premium from dialog", " Country- " + AppConfig.simCountry, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Random random = new Random();

                            int m = random.nextInt(3);

                            openPremiumPurchase(AppConfig.premiumProductId);
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                if(AppConfig.monthlyPrice!=null&& (!AppConfig.monthlyPrice.isEmpty())&& (   !AppConfig.monthlyPrice.equals("0")   ) )
                    dialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When tts is null this only writes a log line.
     */
    public void stopSpeech()
    {
        try {


            if (tts != null) {
                tts.stop();

            } else {

                Log.e("ttsval", "tts is null");
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Saves "PremiumBuyFromArticleReader" under "PremiumBuyFrom" in the app's private preferences
     * before PremiumLauncher.launch(this), so the source is recorded even if the launch then
     * fails.
     */
    void openPremiumPurchase(String from)
    {
        try {
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromArticleReader").apply();
            PremiumLauncher.launch(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * QUEUE_FLUSH drops anything still speaking or queued. The utterance id "article_speak" lets
     * the progress listener's onDone fire, which tells the top web fragment that speech ended.
     * Null or empty text, or a missing engine, only writes a log line.
     */
    private void speakText(String text)
    {
        try {
            Log.e("tts callback text",text);
            if(tts!=null&&text!=null&&(!text.isEmpty()))
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "article_speak");
            else

                Log.e("tts","tts is null");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Switches the given context's resources to newLang only when the current primary locale is
     * English and differs from newLang. A current en-US with "fr" applies French, while a current
     * "de" is left unchanged. Locale.setDefault is updated too, and a copy of the configuration is
     * applied through updateConfiguration.
     */
    public void applyLocale(Context context, Locale newLang)
    {

        try {
            Resources res = context.getResources();

            Configuration conf = res.getConfiguration();
            Locale secondMainLocale = getPrimaryLocale(conf);


            // Comparing only getLanguage() lets any English region, such as en-GB or en-US, count
            // as English.
            if (secondMainLocale != null && (!secondMainLocale.equals(newLang)) && secondMainLocale.getLanguage().equals(new Locale("en").getLanguage())) {
                Locale.setDefault(newLang);
                Configuration confCopy = new Configuration(conf);
                confCopy.setLocale(newLang);
                res.updateConfiguration(confCopy, res.getDisplayMetrics());
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

@Override
public void onConfigurationChanged(Configuration newConfig) {
        // Only calls through to super and logs; no locale or theme is reapplied here.
        super.onConfigurationChanged(newConfig);

        try {
                Log.e("changed", "config changed");
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try {
            // setTheme must run before super.onCreate and setContentView to affect the inflated
            // views. A "premiumapp" preference selects the premium theme.
            boolean premiumApp = getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("premiumapp", false);
            if (premiumApp)
                setTheme(R.style.Base_Theme_JuneDesignPremium);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            // A saved language other than "en" is applied before setContentView, so inflated text
            // uses it; "en" leaves the configuration untouched.
            String language = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en");
            Locale myLocale = Locale.forLanguageTag(language);
            if(  ( !language.equals("en")))
                applyLocale(SecondMainActivity.this, myLocale);
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
        super.onCreate(savedInstanceState);
        // Edge-to-edge drawing places content behind the system bars. The listener below pads the
        // nav host's top by the bars' top inset and keeps its left, right and bottom padding.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_secondmain_fragmented);

        // Pads the navigation host below the system bars
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_content_fragment2), (v, insets) -> {
            androidx.core.graphics.Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), barInsets.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });

        try {
            if(analytics==null)
            {
                // Uses the application's tracker and FirebaseAnalytics. If building that throws,
                // an AppConfig with null trackers is tried so analytics is not left null where
                // possible.
                analytics=new AppConfig(this,((AnalyticsApplication) getApplication()).getTracker(),FirebaseAnalytics.getInstance(this));

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try {
                analytics = new AppConfig(this, null, null);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        try {
            // Needs the nav host from the layout set above. On failure navigator stays null, and
            // every open* task then fails inside its own catch.
            navigator = Navigation.findNavController(this, R.id.main_content_fragment2);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            Bundle to_send = new Bundle();
            to_send.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(this).logEvent("secondMainActivityOpened", to_send);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try {

            // The first boolean extra that is true picks the start page, and the flags after it
            // are ignored. String extras are URL-encoded, so a missing one makes URLEncoder.encode
            // throw NullPointerException, which the catch below logs, and nothing is opened.
            if (getIntent().getBooleanExtra("videofragment", false)) {
                openVideos(getIntent().getStringExtra("code"), getIntent().getStringExtra("name"), getIntent().getBooleanExtra("tag", true),true);
            } else if (getIntent().getBooleanExtra("articlefragment", false)) {

                openArticle(getIntent().getStringExtra("id"), getIntent().getBooleanExtra("push", false));


            }

            else if (getIntent().getBooleanExtra("playerfragment", false)) {


                // Code "abc", title "My Video" and channel "Ch" give "...playUnified.html?lurl="
                // plus the randomCategory preference, then "&ycode=abc&ytitle=My+Video&ypub=Ch".
                // The preference value itself is not encoded, and openVideoPlayer then appends the
                // night and fixed flags.
                openVideoPlayer("file:///android_asset/player/playUnified.html?lurl=" + getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("randomCategory", "") + "&ycode=" +
                        URLEncoder.encode(getIntent().getStringExtra("code"), "UTF-8") + "&ytitle=" + URLEncoder.encode(getIntent().getStringExtra("title"), "UTF-8")+"&ypub="+URLEncoder.encode(getIntent().getStringExtra("channel"), "UTF-8"), "", true);

            } else if (getIntent().getBooleanExtra("playerAerobicfragment", false)) {


                openVideoPlayer("file:///android_asset/player/playUnified.html?lurl=" + URLEncoder.encode(getIntent().getStringExtra("category"), "UTF-8")+"&aerobicdanceforlearn"
                        , "", true);

            } else if (getIntent().getBooleanExtra("playerBabyLedfragment", false)) {


                openVideoPlayer("file:///android_asset/player/playUnified.html?lurl=" + URLEncoder.encode(getIntent().getStringExtra("category"), "UTF-8")+"&babyLedRecipeVideo"
                        , "", true);

            } else if (getIntent().getBooleanExtra("playercategoryfragment", false)) {


                openVideoPlayer("file:///android_asset/player/playUnified.html?lurl=" + URLEncoder.encode(getIntent().getStringExtra("category"), "UTF-8")
                        , "", true);

            } else if (getIntent().getBooleanExtra("playerShortsfragment", false)) {


                openVideoPlayer("file:///android_asset/reel/playVertical.html?lurl=" + URLEncoder.encode(getIntent().getStringExtra("category"), "UTF-8")
                        , "", true);

            } else if (getIntent().getBooleanExtra("playerShortsFavfragment", false)) {


                openVideoPlayer("file:///android_asset/reel/playVertical.html?lurl=" + URLEncoder.encode(getIntent().getStringExtra("category"), "UTF-8")+"&ycode="+URLEncoder.encode(getIntent().getStringExtra("code"), "UTF-8")
                        , "", true);

            } else if (getIntent().getBooleanExtra("playerLearningfragment", false)) {


                // ypos comes from the integer extra "videoPos", which defaults to 0.
                openVideoPlayer("file:///android_asset/player/playUnified.html?lurl=" + URLEncoder.encode(getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("currentPlanName",""), "UTF-8") +   "&ycode=" +
                        URLEncoder.encode(getIntent().getStringExtra("code"), "UTF-8") + "&ytitle=" + URLEncoder.encode(getIntent().getStringExtra("title"), "UTF-8")+"&ypos="+getIntent().getIntExtra("videoPos",0)+"&learnSeries&autoPlay&fromLessonModule", "", true);

            }

            else if (getIntent().getBooleanExtra("playerYogafragment", false)) {


                openVideoPlayer("file:///android_asset/player/playLoop.html?lurl=" +URLEncoder.encode(getIntent().getStringExtra("category"), "UTF-8")+"&workoutSeries&learnSeries&autoPlay&noCalories", "", true);

            }

            else if (getIntent().getBooleanExtra("readerfragment", false)) {

                openReader(getIntent().getStringExtra("articlereader"),true);

            }
            else if (getIntent().getBooleanExtra("babyLedDetails", false)) {

                openReader("file:///android_asset/babyled/babyLedDetails.html?",true);

            }
            else if (getIntent().getBooleanExtra("searchFragment", false)) {

                // The search URL takes its query string from analytics.buildQueryString(this), so
                // it depends on analytics having been built earlier in onCreate.
                openSearchResults("file:///android_asset/player/searchUniversal.html" + analytics.buildQueryString(this), true);
            }

            else if (getIntent().getBooleanExtra("botArticles", false)) {

                openSearchResults(getIntent().getStringExtra("botArticleUrl"), true);
            }

        }
        catch (Exception e)
        {
            Log.d("afewfawaw","openFragmentVideoPlayer error: "+e.getMessage());
            e.printStackTrace();
        }


    }


    @Override
    protected void onDestroy() {
        try {
            // The engine is stopped and shut down before super.onDestroy. Setting tts to null
            // makes any later stopSpeech or speakText call only log.
            if (tts != null) {
                tts.stop();
                tts.shutdown();
                tts = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        super.onDestroy();


    }


}
