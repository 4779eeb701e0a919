/*
 * Intercepts link clicks inside a WebView and turns special in-page URLs into native actions:
 * opening app screens, sharing the app, launching the premium flow, scheduling or cancelling
 * category reminders, and restarting at the splash screen. shouldOverrideUrlLoading logs the
 * decoded URL and blocks most URLs while offline. It then tests the URL against a chain of
 * substring checks in which the first match wins, so the order of the branches matters. Payloads
 * travel in the URL path after a marker segment and are URL-decoded, often then parsed as JSON.
 * The reminder list is kept as a JSON array string under remindCatListArray in prefs and echoed
 * back to the page through updateRemindList, while the matching WorkManager jobs are tagged with
 * the category name.
 */
package app.webview2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.work.Data;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.fragment.newHome.CategoryNotification;
import com.ixnonor.crafts.fragment.newHome.RussianVideoPlayerActivity;
import com.ixnonor.crafts.fragment.newTracking.StoriesActivityNew;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;
import com.ixnonor.crafts.others.VideoDetails;

import analytics.PremiumLauncher;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.work.WorkManager;
import androidx.work.OneTimeWorkRequest;

/**
 * WebViewClient to install on a WebView. Any URL that matches no marker is loaded back into the
 * same view, so the page never leaves the WebView through the default handling.
 */
public class WebLinkClient extends WebViewClient {

    /**
     * Rebuilt from scratch on each learnVideos click and holds one VideoDetails per JSON object in
     * that payload; no other branch reads or writes it.
     */
    ArrayList<VideoDetails> videos;
    /**
     * Used to start most screens, read system services and the language preferences, and log
     * analytics events.
     */
    Context context;
    /**
     * Used where an Activity is needed: finishing it on skip, the notification permission check,
     * the stories screen, the store package name and the WorkManager instance when cancelling.
     */
    Activity activity;
    /**
     * Shared store for state passed between the page and native screens, including
     * remindCatListArray, shortsCategoryData, babyLedDetailsList, PremiumBuyFrom and the premium
     * flags; the language for analytics is read from a separate preferences file named after the
     * package.
     */
    SharedPreferences prefs;

    /**
     * Only stores the three references; nothing is read from them until a link is clicked.
     */
    public WebLinkClient(Context context, Activity activity, SharedPreferences prefs) {
        this.context = context;
        this.activity = activity;
        try {
            this.prefs=prefs;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports offline only when there is no active network or the active network is not connected;
     * any exception, such as a missing ConnectivityManager, is treated as online so links are not
     * blocked by a failed check.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager.getActiveNetworkInfo() == null || !connectivityManager.getActiveNetworkInfo().isConnected()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

    }

    /**
     * Every path, including each catch, returns true, so the WebView's own navigation never runs;
     * plain pages are loaded explicitly in the final else instead.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // Decoding here is for the log only; if it fails, the error is logged and the raw,
            // still-encoded url is used by the rest of the method.
            Log.d("itcamehere","Clicked url is: "+ URLDecoder.decode(url, StandardCharsets.UTF_8.name()));
        } catch (Exception e) {
            Log.d("itcamehere","Clicked error : " +e.getMessage());
            e.printStackTrace();
        }
        try {
            // Only in-app link URLs and bundled asset pages are exempt from the connectivity
            // check; content.example URLs and external pages both need a network.
            if(!url.contains("http://links.example/")&&!url.contains("file:///android_asset/")) {
                if (!isNetworkAvailable()) {
                    try {
                        // Returning true after the snackbar swallows the click, so nothing else
                        // happens until the user taps again with a connection.
                        Snackbar.make(view, "Please check your interner connection!", Snackbar.LENGTH_LONG).show();
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }
                }
            }

            // Shares a store link for the app; the analytics event is logged first in its own try
            // so a logging failure cannot stop the share sheet.
            if(url.contains("http://links.example/sharetheapp")){
                try {
                    Bundle bundle = new Bundle();
                    // The language defaults to en when languageset was never written; the same
                    // lookup feeds the language parameter of every analytics event below.
                    bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(context).logEvent("shareappfromcommunity", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Enjoy this awesome app");
                    // The store listing URL is built from the activity's package name, so each app
                    // built from this code shares its own listing.
                    String shareMessage = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                    // Wrapping in a chooser makes the system show the app picker every time
                    // instead of reusing a default target.
                    context.startActivity(Intent.createChooser(sharingIntent, "Enjoy this awesome app"));
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            }else if(url.contains("http://links.example/videoCategory")){
                try {
                    String[] items = url.split("videoCategory/");
                    if (items.length > 1) {
                        Log.d("itcamehere","item: "+URLDecoder.decode(items[1], StandardCharsets.UTF_8.name()));
                        // The decoded payload serves as both the category code and its display
                        // name in both navigation paths below.
                        String jsonString = URLDecoder.decode(items[1], StandardCharsets.UTF_8.name());
                        // Russian time zones in these apps open the dedicated player instead of the category screen
                        if((TimeZone.getDefault().getID().startsWith("Europe/Moscow")||TimeZone.getDefault().getID().startsWith("Europe/Kaliningrad")||TimeZone.getDefault().getID().startsWith("Europe/Samara")||TimeZone.getDefault().getID().startsWith("Asia/Yekaterinburg")
                                ||TimeZone.getDefault().getID().startsWith("Asia/Novosibirsk")||TimeZone.getDefault().getID().startsWith("Asia/Krasnoyarsk")||TimeZone.getDefault().getID().startsWith("Asia/Irkutsk")||TimeZone.getDefault().getID().startsWith("Asia/Vladivostok")
                                ||TimeZone.getDefault().getID().startsWith("Asia/Sakhalin")||TimeZone.getDefault().getID().startsWith("Asia/Kamchatka")||TimeZone.getDefault().getID().startsWith("Asia/Anadyr")
                                ||TimeZone.getDefault().getID().equals("W-SU"))
                                && (context.getPackageName().equals("learn.all.anime.drawing")
                                ||context.getPackageName().equals("com.ixnonor.learndrawing")
                                ||context.getPackageName().equals("learn.dance.move.step"))) {
                            // This event carries no language parameter, unlike the categoryOpen
                            // event on the regular path.
                            try {
                                Bundle bundle = new Bundle();
                                FirebaseAnalytics.getInstance(context).logEvent("RussianCategoryOpen", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The decoded payload is handed over as a playlist id; the method
                            // returns here, so the regular category event and screen are skipped.
                            Intent intent = new Intent(context, RussianVideoPlayerActivity.class);
                            intent.putExtra("playlistId", jsonString);
                            context.startActivity(intent);
                            return true;
                        }
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("language",context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE).getString("languageset","en"));
                            FirebaseAnalytics.getInstance(context).logEvent("categoryOpen", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Inside MainActivity the host decides between an interstitial and
                        // navigation; from any other context the category screen opens in
                        // SecondMainActivity, with sliding passed as the string "true" and tag as
                        // a boolean.
                        if (context instanceof MainActivity) ((MainActivity)context).showInterstitialOrNavigate(jsonString,jsonString,false,false);
                        else context.startActivity(new Intent(context, SecondMainActivity.class).putExtra("videofragment", true).putExtra("code", jsonString).putExtra("name", jsonString).putExtra("sliding", "true").putExtra("tag", false));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(url.contains("http://links.example/videoPlayerCategory")){
                // The event is logged before the payload is checked, so it is recorded even when
                // no category follows the marker.
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language",context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE).getString("languageset","en"));
                    FirebaseAnalytics.getInstance(context).logEvent("VideoFromFeaturedCategoryOpen", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The decoded category opens the player category screen; a URL without a
                    // payload skips the screen silently.
                    String[] items = url.split("videoPlayerCategory/");
                    if (items.length > 1) {
                        Intent intent = new Intent(context, SecondMainActivity.class);
                        intent.putExtra("playercategoryfragment", true);
                        intent.putExtra("category", URLDecoder.decode(items[1], StandardCharsets.UTF_8.name()));
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(url.contains("http://content.example/storyName/")){
                try {
                    // There is no length check here: a URL with nothing after the marker throws on
                    // items[1], the catch logs it, and no screen opens.
                    String[] items = url.split("storyName/");
                    Intent intent = new Intent(activity, StoriesActivityNew.class);
                    // The decoded payload is passed under the extra key dietData as it stands.
                    intent.putExtra("dietData", URLDecoder.decode(items[1],"UTF-8"));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(url.contains("http://content.example/openShorts/")){
                try {
                    String[] items = url.split("openShorts/");
                    // The payload must be a JSON object; anything else throws into the catch below
                    // and no screen opens.
                    String jsonString = URLDecoder.decode(items[1], "UTF-8");

                    JSONObject jsonObject = new JSONObject(jsonString);
                    String category = "";
                    String fullData = "";
                    // Missing keys leave category and fullData as empty strings, so the screen
                    // still opens, with an empty category.
                    if(jsonObject.has("currentCategory")){
                        category = jsonObject.getString("currentCategory");
                    }
                    if(jsonObject.has("fullData")){
                        fullData = jsonObject.getString("fullData");
                        // The shortsCategoryData cache is only overwritten when fullData is
                        // non-blank and not an empty array, so a click carrying "[]" keeps the
                        // previously stored list.
                        if(!jsonObject.getString("fullData").trim().isEmpty()&&!jsonObject.getString("fullData").trim().equals("[]")) {
                            prefs.edit().putString("shortsCategoryData",jsonObject.getString("fullData")).apply();
                        }
                    }


                    Intent intent = new Intent(context, SecondMainActivity.class);
                    intent.putExtra("playerShortsfragment", true);
                    // The category is URL-decoded a second time, so any percent sequences still
                    // present after the first decode of the whole payload are unescaped again.
                    intent.putExtra("category", URLDecoder.decode(category, StandardCharsets.UTF_8.name()));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(url.contains("http://links.example/loadRemindedCategories")){
                // Pushes the stored reminder list back to the page without changing it.
                Log.d("remaindingCategories",prefs.getString("remindCatListArray",""));
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The stored string is spliced in as a JavaScript literal; when
                            // nothing is stored the call becomes updateRemindList() with no
                            // argument. Posting to the view queues the call on the view's UI
                            // thread.
                            view.evaluateJavascript("javascript:updateRemindList("+prefs.getString("remindCatListArray","")+")",null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return true;
            }else if(url.contains("http://links.example/videoRemoveNotifyCategory")){
                try {
                    // The text after the marker is the plain URL-encoded category name, not JSON
                    // as in the notify branch.
                    String[] strings = url.split("videoRemoveNotifyCategory/");
                    if (strings.length > 1) {
                        String category;
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("language",context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE).getString("languageset","en"));
                                FirebaseAnalytics.getInstance(context).logEvent("FeaturedCategoryNotifyRemoved", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        // removing from remaind local list...
                            if(!(prefs.getString("remindCatListArray","").isEmpty())){
                                final JSONArray remaindingCategories = new JSONArray(prefs.getString("remindCatListArray",""));
                                for (int j = 0; j < remaindingCategories.length(); j++) {
                                    try {
                                        // Each stored entry is compared with the decoded category
                                        // name, the same string the notify branch stored after
                                        // reading it from its JSON.
                                        if(remaindingCategories.getString(j).equals(URLDecoder.decode(strings[1], StandardCharsets.UTF_8.name()))){
                                            remaindingCategories.remove(j);
                                            Log.d("remaindingCategories2",remaindingCategories.toString());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                category = URLDecoder.decode(strings[1], StandardCharsets.UTF_8.name());
                                // The tag equals the one added with addTag when the reminder was
                                // scheduled, so this cancels every pending notification job for
                                // that category.
                                WorkManager.getInstance(activity).cancelAllWorkByTag(category);
                                // The edited list is saved before the page update is posted, so a
                                // later loadRemindedCategories click sees the same list.
                                prefs.edit().putString("remindCatListArray",remaindingCategories.toString()).apply();
                                Log.d("remaindingCategories",""+remaindingCategories);
                                // The edited array is serialised into the JavaScript call, keeping
                                // the page's list in step with prefs.
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            view.evaluateJavascript("javascript:updateRemindList(" + String.valueOf(remaindingCategories) + ")", null);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(url.contains("http://links.example/videoNotifyCategory")) {
                try {
                    // From Android 13 on, posting notifications needs a runtime grant; without it
                    // a CategoryNotifyDialog is built for the category and nothing is scheduled.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        try {
                            String[] strings = url.split("videoNotifyCategory/");
                            JSONObject jsonObject = new JSONObject(URLDecoder.decode(strings[1], StandardCharsets.UTF_8.name()));
                            String categoryName = jsonObject.getString("category");
                            // After the dialog is shown, control falls through to the method's
                            // final return true, so no work is enqueued and the list is unchanged.
                            Dialog dialog = new CategoryNotifyDialog(context, activity, categoryName);
                            dialog.create();
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // adding work to notify
                            String[] strings = url.split("videoNotifyCategory/");
                            if (strings.length > 1) {
                                String category, short_description, imgUrl, date;

                                // All four keys are read with getString, so a payload missing any
                                // of them throws, and neither the work request nor the list update
                                // happens.
                                JSONObject jsonObject = new JSONObject(URLDecoder.decode(strings[1], StandardCharsets.UTF_8.name()));
                                category = jsonObject.getString("category");
                                short_description = jsonObject.getString("short description");
                                imgUrl = jsonObject.getString("imgurl");
                                date = jsonObject.getString("date");
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("language",context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE).getString("languageset","en"));
                                    bundle.putString("category",category);
                                    FirebaseAnalytics.getInstance(context).logEvent("FeaturedCategoryNotifyClicked", bundle);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The delay stays 0 when the date cannot be parsed, so the
                                // notification job is queued with no initial delay.
                                long dif_mili_time = 0;
                                try {
                                    // The date is parsed as day/month/year at midnight in the
                                    // device's default time zone.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                                    Date mDate = simpleDateFormat.parse(date);

                                    if (mDate != null) {
                                        long timeInMilliseconds = mDate.getTime();
                                        // For example, a date naming the day after tomorrow gives
                                        // that day's local midnight, so the delay is 48 hours
                                        // minus the time already elapsed today.
                                        dif_mili_time = timeInMilliseconds - System.currentTimeMillis();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                // The date is not passed to the job; only the category,
                                // description and image URL reach the worker as input.
                                Data data = new Data.Builder()
                                        .putString("category", category)
                                        .putString("short_description", short_description)
                                        .putString("imgurl", imgUrl)
                                        .build();
                                // Tagging with the category name is what lets the remove branch
                                // cancel this job later by name.
                                OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(CategoryNotification.class).setInitialDelay(dif_mili_time, TimeUnit.MILLISECONDS).setInputData(data).addTag(category).build();
                                WorkManager.getInstance(context).enqueue(workRequest);

                                //adding remaining categories in local list
                                final JSONArray remaindingCategories = prefs.getString("remindCatListArray", "").isEmpty()
                                        ? new JSONArray()
                                        : new JSONArray(prefs.getString("remindCatListArray", ""));
                                // The category is appended only when absent, so scheduling the
                                // same category twice keeps one entry while still enqueuing a
                                // second job under the same tag.
                                boolean present = false;
                                for (int j = 0; j < remaindingCategories.length(); j++) {
                                    try {
                                        if (remaindingCategories.getString(j).equals(category)) {
                                            present = true;
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (!present) {
                                    remaindingCategories.put(category);
                                }
                                // The list is saved after the work is enqueued, so it reflects
                                // scheduled reminders only.
                                prefs.edit().putString("remindCatListArray", remaindingCategories.toString()).apply();
                                Log.d("remaindingCategories", "" + remaindingCategories);
                                // The page receives the updated list the same way as in the remove
                                // and load branches.
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            view.evaluateJavascript("javascript:updateRemindList(" + String.valueOf(remaindingCategories) + ")", null);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returning here only happens on the scheduling path; the dialog path
                        // reaches the final return true instead.
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if(url.contains("http://content.example/babyLedDetails")) {
                try {
                    Log.d("loadItemsr",url);
                    Log.d("loadItemsr",URLDecoder.decode(url,StandardCharsets.UTF_8.name()));
                    // The split is done on the raw URL, so string[1] is still URL-encoded.
                    String[] string = url.split("babyLedDetails/");
                    if (string.length > 1) {
                        // The encoded payload is stored as it is in babyLedDetailsList, and the
                        // opened screen receives only a boolean flag.
                        prefs.edit().putString("babyLedDetailsList",string[1]).apply();
                        Log.d("loadItems",string[1]);
                        Intent intent = new Intent(context, SecondMainActivity.class);
                        intent.putExtra("babyLedDetails", true);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            else if(url.contains("http://links.example/learnVideos")){
                // The whole URL is decoded before splitting, so the marker is matched in decoded
                // text; a URL with nothing after it throws on strings[1] below, and the outer
                // catch ends the click.
                String[] strings = URLDecoder.decode(url,StandardCharsets.UTF_8.name()).split("links.example/learnVideos/");
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language",context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE).getString("languageset","en"));
                    FirebaseAnalytics.getInstance(context).logEvent("openVideofromcommunity", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A blank payload skips parsing and navigation but still logs the analytics event
                // above.
                if (strings[1] != null && !strings[1].trim().equals("")) {
                    // These are declared outside the loop, so an object missing a key keeps the
                    // value read from the previous object, or an empty string for the first one.
                    String id = "", title = "",channel = "", videoDescription = "", viewCount = "";
                    try {
                        videos = new ArrayList<>();
                        ArrayList<String> lastVideoArray = new ArrayList<>();
                        // The payload must be a JSON array of objects; tags are added to a
                        // VideoDetails only when the object has a tags array.
                        JSONArray array = new JSONArray(strings[1]);
                        for (int i = 0; i < array.length(); i++) {
                            VideoDetails videoDetails = new VideoDetails();
                            JSONObject obj = array.getJSONObject(i);
                            if (obj.has("id")) {
                                id = obj.getString("id");
                            }
                            if (obj.has("title")) {
                                title = obj.getString("title");
                            }
                            if (obj.has("channelname")) {
                                channel = obj.getString("channelname");
                            }
                            if (obj.has("high thumbnail")) {
                                videoDescription = obj.getString("high thumbnail");
                            }
                            if (obj.has("low thumbnail")) {
                                viewCount = obj.getString("low thumbnail");
                            }
                            JSONArray tagsJson = null;
                            if (obj.has("tags")) {
                                tagsJson = obj.getJSONArray("tags");
                            }
                            videoDetails.setVideoId(id);
                            videoDetails.setChannelName(title);
                            videoDetails.setDuration(videoDescription);
                            videoDetails.setTitle(channel);
                            videoDetails.setPublishedDate(viewCount);
                            if (tagsJson != null) {
                                videoDetails.addTags(tagsJson);
                            }
                            videos.add(videoDetails);
                        }
                        // The player opens with the id, title and channel left from the last
                        // object in the array; for example, with two objects it plays the second
                        // object's id, and with an empty array all three are empty strings.
                        Intent intent = new Intent(context, SecondMainActivity.class);
                        intent.putExtra("playerfragment", true);
                        intent.putExtra("code", id);
                        intent.putExtra("title", title);
                        intent.putExtra("channel", channel);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if(url.contains("http://links.example/premiumlearn")){
                // This check must come before the shorter premium marker, because any URL
                // containing premiumlearn also contains premium.
                try {
                    // PremiumBuyFrom records which entry point started the purchase flow; each
                    // premium branch writes a different value before launching.
                    prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromCommunity").apply();
                    Bundle bundle = new Bundle();
                    bundle.putString("language",context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE).getString("languageset","en"));
                    FirebaseAnalytics.getInstance(context).logEvent("premiumfromcommunity", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    PremiumLauncher.launch(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(url.contains("http://links.example/premium")){
                // Reached for any links.example/premium URL other than premiumlearn; logs the same
                // event name as the content.example premium branch but records a different source.
                try {
                    prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromVideoHome").apply();
                    Bundle bundle = new Bundle();
                    bundle.putString("language",context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE).getString("languageset","en"));
                    FirebaseAnalytics.getInstance(context).logEvent("premiumfromHome", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    PremiumLauncher.launch(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(url.equals("http://content.example/premium")){
                // This branch needs an exact match, so a content.example/premium URL with any
                // extra path or query falls through to the later checks.
                try {
                    prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromVideoHome2").apply();
                    Bundle bundle = new Bundle();
                    bundle.putString("language",context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE).getString("languageset","en"));
                    FirebaseAnalytics.getInstance(context).logEvent("premiumfromHome", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    PremiumLauncher.launch(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(url.contains("http://links.example/categoryFromSearch")){
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language",context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE).getString("languageset","en"));
                    FirebaseAnalytics.getInstance(context).logEvent("categoryFromSearch", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The payload must be a URL-encoded JSON array of objects.
                    String[] items = url.split("categoryFromSearch/");
                    String jsonString = items[1];
                    JSONArray jsonArray = new JSONArray(URLDecoder.decode(jsonString, "UTF-8"));
                    // Each element opens its own category screen, so an array of three objects
                    // starts three activities in order.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        try {
                            // An object without a name throws here, and only that element is
                            // skipped; the img value is read but not passed on.
                            String category = obj.getString("name");
                            String img = "";
                            try {
                                img =obj.getString("img");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(context, SecondMainActivity.class);
                            intent.putExtra("playercategoryfragment", true);
                            intent.putExtra("category", category);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else if(url.contains("http://links.example/privacy")){
                try {
                    // If the screen cannot be started, the method returns at once and the privacy
                    // analytics event is not logged.
                    Intent intent = new Intent(context, PrivacyAndTerms.class);
                    intent.putExtra("privacy", "privacy");
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language",context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE).getString("languageset","en"));
                    FirebaseAnalytics.getInstance(context).logEvent("onboardingPrivacyClicked", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(url.contains("http://links.example/terms")){
                try {
                    // Same order as the privacy branch: a failed start returns early and skips the
                    // terms event.
                    Intent intent = new Intent(context, PrivacyAndTerms.class);
                    intent.putExtra("termsofuse", "termsofuse");
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language",context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE).getString("languageset","en"));
                    FirebaseAnalytics.getInstance(context).logEvent("onboardingTermsClicked", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(url.contains("http://links.example/skip")){
                try{
                    // premiumapp is recomputed from the four purchase flags before restarting, and
                    // is true when any one of them is set.
                    if(prefs.getBoolean("purchased",false)||prefs.getBoolean("monthlySubscribed",false)||prefs.getBoolean("sixMonthSubscribed",false)||prefs.getBoolean("ConsumablePremiumFullApp",false)){
                        prefs.edit().putBoolean("premiumapp",true).apply();
                    }else{
                        prefs.edit().putBoolean("premiumapp",false).apply();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    Log.d("itcamehere","skip "+URLDecoder.decode(url,StandardCharsets.UTF_8.name()));
                    // Marks the app as opened before the splash screen is started.
                    prefs.edit().putBoolean("appOpened", true).apply();
                    Intent intent = new Intent(context, SplashScreen.class);
                    // CLEAR_TOP with NEW_TASK brings up the splash screen and clears activities
                    // above it in the task; finishing the current activity removes the onboarding
                    // page.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language",context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE).getString("languageset","en"));
                    FirebaseAnalytics.getInstance(context).logEvent("onboardingSkipClicked", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(url.contains("skip")){
                // Matches any URL containing skip anywhere, on any host, once the links.example
                // skip check has failed; the restart steps below are not wrapped in their own try,
                // so a failure there goes to the outer catch and the analytics event is not
                // logged.
                try{
                    if(prefs.getBoolean("purchased",false)||prefs.getBoolean("monthlySubscribed",false)||prefs.getBoolean("sixMonthSubscribed",false)||prefs.getBoolean("ConsumablePremiumFullApp",false)){
                        prefs.edit().putBoolean("premiumapp",true).apply();
                    }else{
                        prefs.edit().putBoolean("premiumapp",false).apply();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                prefs.edit().putBoolean("appOpened", true).apply();
                Intent intent = new Intent(context, SplashScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                activity.finish();
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language",context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE).getString("languageset","en"));
                    FirebaseAnalytics.getInstance(context).logEvent("onboardingSkipClicked", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // Unmatched URLs, including external pages, are loaded in the same WebView rather
                // than handed to another app.
                view.loadUrl(url);
            }

        } catch (Exception e) {
            // Any exception not caught by a branch ends here, including out-of-range splits and
            // failures in the generic skip branch; the click is still reported as handled.
            e.printStackTrace();
            return true;
        }
        // Reached after every branch that did not return, including the final loadUrl, so the
        // WebView never applies its own navigation.
        return true;
    }
}
