package com.ixnonor.crafts.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import analytics.AppConfig;
import billing.PurchaseObserver;
import jump.rope.training.R;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements PurchaseObserver {
    BottomNavigationView bottomNav;
    public AppConfig analytics = null;
    String premiumStatus= "false";
    public Dialog activeDialog;
    String pendingLink = "";
    SharedPreferences prefs;
    String splashCount = "0";
    boolean isPhone = true;

    /**
     * Fetches the home-page splash configuration, stores the remote feature flags and shows at
     * most one splash dialog with its image. The fields hold the chosen splash for the listeners
     * created below.
     */
    public class SplashTask extends AsyncTask<Void, Void, Void> {
        String message = "", type = "", url = "", fragment = "";
        String splashUrl, imageUrl= "";
        String buttonText = "";
        String status = "0";
        Boolean shouldShow = false;

        SplashTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the URL is built off the main thread; Ion makes the request from onPostExecute.
            // Any exception here leaves splashUrl as it stood, which is null the first time this
            // task runs.
            try {
                splashUrl = "https://appserver.example/splash.php" +
                        analytics.buildQueryString(getApplicationContext());
                splashUrl = splashUrl + "&apppage=home";
                // The first-launch marker is sent only once. The flag is cleared as soon as
                // "&pass=1" is added, before any request is made, so a failed request does not
                // send it again.
                if (prefs.getBoolean("firstAppLaunch", true)) {
                    splashUrl = splashUrl + "&pass=1";
                    prefs.edit().putBoolean("firstAppLaunch", false).apply();
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {

                Log.e("notshowingsplash", "url : " + splashUrl);

                Log.e("showads splash", "url : " + splashUrl);
                Ion.with(MainActivity.this.getApplicationContext())
                        .load(splashUrl)
                        .setTimeout(60000)
                        .setHeader("bolton", getString(R.string.colour))
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception exception, JsonObject result) {

                                try {

                                    Log.e("splash_url", "result : " + result);

                                    com.google.gson.JsonObject splashObj = null;
                                    try {
                                        // Take the first splash not shown yet, or one marked as unlimited
                                        for (int i = 0; i < result.getAsJsonArray("splashes").size(); i++) {
                                            String message = null;
                                            try {

                                                message = result.getAsJsonArray("splashes").get(i).getAsJsonObject().get("message").getAsString();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            String unlimited = null;
                                            try {

                                                unlimited = result.getAsJsonArray("splashes").get(i).getAsJsonObject().get("unlimited").getAsString();
                                            } catch (Exception e) {
                                            }
                                            // A splash qualifies when its message is not yet in
                                            // the click history, or when it is but has "unlimited"
                                            // set to "true". The history is one " | "-joined
                                            // string tested with contains, so a message that is a
                                            // substring of any recorded one counts as already
                                            // seen. A splash with no "message" leaves message
                                            // null; contains(null) throws, and the catch below
                                            // falls back to the single "splash" object.
                                            if ((prefs.getString("messageSplash", "empty").contains(message) && unlimited != null && unlimited.equals("true")) || !prefs.getString("messageSplash", "empty").contains(message)) {
                                                splashObj =  result.getAsJsonArray("splashes").get(i).getAsJsonObject();
                                                // Stops at the first qualifying entry, so array
                                                // order sets priority among eligible splashes.
                                                break;
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Reached when "splashes" is absent or not an array, when
                                        // an entry has no message, or when result is null after a
                                        // failed request. With a null result this line throws as
                                        // well, and the outermost catch ends the callback with no
                                        // dialog.
                                        splashObj = result.getAsJsonObject("splash");
                                    }

                                    if (splashObj != null) {
                                        try {

                                            message = splashObj.get("message").getAsString();
                                            imageUrl = splashObj.get("image").getAsString();
                                            buttonText = splashObj.get("button").getAsString();
                                            status = "0";
                                            type = splashObj.get("type").getAsString();

                                            // The three flags below are updated only when a splash
                                            // object was found and its message, image, button and
                                            // type all parsed. A missing field throws before this
                                            // point and leaves the stored flags unchanged.
                                            try {
                                                String s = result.toString();
                                                boolean val;
                                                // The Gson result is parsed again with org.json to
                                                // use has and getBoolean. A value that is neither a
                                                // boolean nor the string "true" or "false" throws
                                                // and leaves the stored flag as it was.
                                                JSONObject json = new JSONObject(s);
                                                if (json.has("showAds")) {
                                                    val = json.getBoolean("showAds");
                                                } else {
                                                    val = false;
                                                }
                                                // The server value is written first and then
                                                // overridden, so a remove-ads purchase always wins
                                                // over showAds. A missing key counts as false.
                                                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("showAds", val).apply();
                                                if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("removeAdsPurchased", false)) {
                                                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("showAds", false).apply();

                                                }

                                                Log.d("remoteCon", "3 showads: " + val);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                String s2 = result.toString();
                                                boolean val2;
                                                JSONObject json2 = new JSONObject(s2);
                                                if (json2.has("showAssistant")) {
                                                    val2 = json2.getBoolean("showAssistant");
                                                } else {
                                                    val2 = false;
                                                }
                                                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("showAssistant", val2).apply();
                                                Log.d("remoteCon", "3 showAssistant: " + val2);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                String s2 = result.toString();
                                                boolean val2;
                                                JSONObject json2 = new JSONObject(s2);
                                                if (json2.has("showNewAndHot")) {
                                                    val2 = json2.getBoolean("showNewAndHot");
                                                } else {
                                                    // Unlike the other two flags, showNewAndHot defaults
                                                    // to true when the response omits it.
                                                    val2 = true;
                                                }
                                                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("showNewAndHot", val2).apply();
                                                Log.d("remoteCon", "3 showNewAndHot: " + val2);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    try {
                                        // Rewrites a cookbook web prefix inside type to the
                                        // app-link host.
                                        if (type.contains("http://cookbook.example/")) {
                                            type = type.replace("http://cookbook.example/", "applink.example");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The literal string "null" is treated like no type. For "url"
                                    // and "inapp" the matching field must exist. Without it the
                                    // exception escapes to the outermost catch and no dialog is
                                    // built.
                                    if (type != null && !type.equals("null") && !type.isEmpty()) {
                                        if (type.toLowerCase().equals("url")) {
                                            url = splashObj.get("url").getAsString();
                                        } else if (type.toLowerCase().equals("inapp")) {
                                            fragment = splashObj.get("fragment").getAsString();
                                        }
                                        try {
                                            // premiumStatus is an activity field. When type is
                                            // empty it is not reset here and keeps the value from
                                            // any earlier run.
                                            premiumStatus = splashObj.get("unlimited").getAsString();

                                        } catch (Exception e) {
                                            premiumStatus = "false";
                                        }

                                    }
                                    try {
                                        // Same rule as the selection loop: show when unseen, or
                                        // when seen but unlimited.
                                        if (prefs.getString("messageSplash", "empty").contains(message)) {
                                            if (premiumStatus != null && premiumStatus.equals("true")) {
                                                shouldShow = true;
                                            }
                                        } else {
                                            shouldShow = true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (shouldShow) {

                                        try {
                                            // Each run replaces activeDialog. The listeners read
                                            // that field when they fire, so they cancel whatever
                                            // dialog it holds at that moment.
                                            activeDialog = new Dialog(MainActivity.this);
                                            try {
                                                activeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            activeDialog.setCancelable(true);

                                            try {
                                                // This must come before setContentView below,
                                                // because requesting a window feature after content
                                                // is set throws.
                                                activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            } catch (Exception e) {

                                                e.printStackTrace();
                                            }
                                            RelativeLayout flashRelativeLayout = null;
                                            ImageView flashButton = null, flashClose;
                                            ImageView imageFlash;
                                            TextView textFlash, buttonText2;

                                            activeDialog.setContentView(R.layout.flash_dialog_new);
                                            flashRelativeLayout = activeDialog.findViewById(R.id.flashRelativeLayout);
                                            flashButton = activeDialog.findViewById(R.id.flashButton);
                                            imageFlash = activeDialog.findViewById(R.id.imageFlash);
                                            textFlash = activeDialog.findViewById(R.id.textFlash);
                                            buttonText2 = activeDialog.findViewById(R.id.buttonText);
                                            flashClose = activeDialog.findViewById(R.id.flashClose);
                                            // Roboto is the fallback. The app typeface set below
                                            // replaces it; if that lookup throws, the message
                                            // keeps Roboto and the button keeps its layout font.
                                            Typeface face2 = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
                                            textFlash.setTypeface(face2);
                                            textFlash.setText(message);
                                            buttonText2.setText(buttonText);

                                            try {
                                                buttonText2.setTypeface(getAppTypeface(getApplicationContext()));
                                                textFlash.setTypeface(getAppTypeface(getApplicationContext()));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                // If clipping fails, the image is shown unclipped
                                                // and the rest of the dialog is still set up.
                                                imageFlash.setClipToOutline(true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            Log.e("splash_url", "resourse start image: " + imageUrl);
                                            // The dialog is built here but shown only once the
                                            // image has loaded, so a failed image load means no
                                            // splash at all.
                                            Picasso.get().load(imageUrl).into(imageFlash, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    try {
                                                        Log.e("splash_url", "resourse ready");

                                                        // This block and the if/else below are independent,
                                                        // so for these four packages the else branch also
                                                        // runs. Calling show() on a dialog that is already
                                                        // showing does not open a second one.
                                                        if((getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") ||
                                                                getPackageName().equals("meditate.sleep.relax.app") ||  getPackageName().equals("animedrawing.tutorial.stepbystep"))) {
                                                            if(bottomNav.getSelectedItemId() ==  R.id.newHome || bottomNav.getSelectedItemId() ==  R.id.dietListFragment || getNavigationView(MainActivity.this).getMenu().findItem(R.id.newHome).isChecked() || getNavigationView(MainActivity.this).getMenu().findItem(R.id.dietListFragment).isChecked()) {
                                                            // Without braces this check guards only the show()
                                                            // call below.
                                                            if (!isSplashBlocked(MainActivity.this))

                                                            activeDialog.show();


                                                        }
                                                        }
                                                        if(getPackageName().equals("baby.led.weaning.cookbook")){
                                                            if(bottomNav.getSelectedItemId() ==  R.id.newHome ||  bottomNav.getSelectedItemId() ==  R.id.babyLed || getNavigationView(MainActivity.this).getMenu().findItem(R.id.newHome).isChecked() ||
                                                            getNavigationView(MainActivity.this).getMenu().findItem(R.id.babyLed).isChecked()) {
                                                            // Without braces this check guards only the show()
                                                            // call below.
                                                            if (!isSplashBlocked(MainActivity.this))

                                                            activeDialog.show();


                                                        }
                                                        } else {
                                                            if(bottomNav.getSelectedItemId() ==  R.id.newHome || getNavigationView(MainActivity.this).getMenu().findItem(R.id.newHome).isChecked()) {
                                                            // Without braces this check guards only the show()
                                                            // call below.
                                                            if (!isSplashBlocked(MainActivity.this))

                                                            activeDialog.show();

                                                        }
                                                        }

                                                    } catch (Exception e) {
                                                        e.printStackTrace();

                                                    }

                                                    try {
                                                        // Sent on every successful image load, even when the
                                                        // tab checks above left the dialog hidden.
                                                        AppConfig.sendEventWithLabel("Splash dialog shown", message, "AppVersion: " + analytics.versionName, false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                    Log.e("splash_url", "resourse failed");

                                                }
                                            });
                                            Log.e("splash_url", "resourse end after image ");

                                            flashClose.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        // Cancelling only hides the dialog. The message
                                                        // stays out of the history, so the same splash can
                                                        // be chosen on the next run.
                                                        activeDialog.cancel();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        AppConfig.sendEventWithLabel("Splash dialog Cancelled", message, "AppVersion: " + analytics.versionName, false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            });

                                            View.OnClickListener onClickListenerIAcc = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {

                                                        try {
                                                            // Recording the message on click stops this splash
                                                            // from being picked again unless it is unlimited.
                                                            // Closing with the X records nothing, so a dismissed
                                                            // splash comes back on the next run.
                                                            prefs.edit().putString("messageSplash", prefs.getString("messageSplash", "empty") + " | " + message).apply();


                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            AppConfig.sendEventWithLabel("Splash dialog clicked", message, "AppVersion: " + analytics.versionName, false);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        // Matching ignores case. Any type other than
                                                        // display, url or inapp leaves the dialog open after
                                                        // the click.
                                                        if (type != null && !type.equals("null") && !type.isEmpty()) {
                                                            if (type.toLowerCase().equals("display")) {
                                                                try {
                                                                    activeDialog.cancel();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } else if (type.toLowerCase().equals("url")) {
                                                                // An app link goes to handleDeepLink with the
                                                                // application context and is then also opened
                                                                // through ACTION_VIEW, so both happen for the same
                                                                // url.
                                                                if (url != null && url.contains("applink.example")) {
                                                                    handleDeepLink(url, "", getApplicationContext());
                                                                }
                                                                if (url != null && !url.isEmpty()) {
                                                                    try {
                                                                        Intent aIntent1 = new Intent(android.content.Intent.ACTION_VIEW);
                                                                        aIntent1.setData(Uri.parse(url));

                                                                        startActivity(aIntent1);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                                try {
                                                                    activeDialog.cancel();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } else if (type.toLowerCase().equals("inapp")) {
                                                                if (fragment != null && !fragment.isEmpty()) {
                                                                    // The instacam prefix is rewritten first so the
                                                                    // app-link check below also catches it. Here
                                                                    // handleDeepLink gets the activity, not the
                                                                    // application context.
                                                                    if(fragment.contains("instacam://app")){
                                                                        fragment = fragment.replace("instacam://app", "applink.example");
                                                                    }
                                                                    if (fragment.contains("applink.example")) {
                                                                        handleDeepLink(fragment, "", MainActivity.this);
                                                                    }
                                                                    try {
                                                                        // The dialog closes whether or not the fragment
                                                                        // matched an app link.
                                                                        activeDialog.cancel();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                } else  {
                                                                    try {
                                                                        activeDialog.cancel();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }

                                                                }
                                                            }
                                                        }

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            };
                                            flashButton.setOnClickListener(onClickListenerIAcc);
                                            flashRelativeLayout.setOnClickListener(onClickListenerIAcc);
                                        } catch (Exception e) {
                                            Log.e("splash_url", "resourse error: " + e.getMessage());
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });


            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


}
