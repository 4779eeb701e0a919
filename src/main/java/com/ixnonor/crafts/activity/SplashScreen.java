/*
 * Shows a splash screen, then starts MainActivity and closes itself. Before super.onCreate,
 * onCreate applies the premium theme, clears the saved current-course entries and applies the
 * saved language. After that it pads the layout for the system bars, styles the premium look and
 * keeps any deep link from the intent. It then starts a worker thread that waits one second and
 * launches MainActivity with that link. A countdown started by the worker finishes the splash two
 * seconds later, and the permission result handler can also start the same worker thread.
 */
package com.ixnonor.crafts.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Locale;

import jump.rope.training.R;

import androidx.core.graphics.Insets;

public class SplashScreen extends Activity {
    /**
     * Created and started in onCreate; the permission result handler also calls start on this same
     * object.
     */
    Thread workerThread;
    /**
     * Empty unless the launching intent carries a link extra; only a non-empty value is passed on
     * to MainActivity.
     */
    String deepLink = "";
    String[] requiredPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Raised each time the permission dialog is scheduled; the result handler compares it with 2.
     */
    int permissionRequestCount = 0;
    /**
     * Returns the configuration's first locale, or null when reading it throws.
     */
    private Locale getPrimaryLocale(Configuration config) {
        Locale locale = null;
        try {
            locale = config.getLocales().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locale;
    }
    /**
     * Returns false at the first permission not granted; a null context or null list, or an
     * exception during the checks, gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            try {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
    public void applyLocale(Context context, Locale locale) {
        try {
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            Locale configLocale = getPrimaryLocale(config);
            if (configLocale != null) {
                // Only a device currently in English is switched, so a device in another language
                // keeps its own. For example, en-US with a saved "de" changes to German, while
                // fr-FR with "de" stays French.
                if (!configLocale.equals(locale) && configLocale.getLanguage().equals(new Locale("en").getLanguage())) {
                    Locale.setDefault(locale);
                    Configuration conf = new Configuration(config);
                    conf.setLocale(locale);
                    resources.updateConfiguration(conf, resources.getDisplayMetrics());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Creates the Roboto typeface from the app's assets anew on every call.
     */
    public Typeface loadTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }
    void showPermissionDialog(){
        try {
            permissionRequestCount++;
            // Fires once after 800 ms, shorter than the 1000 ms interval, and then shows a dialog
            // that cannot be cancelled; its OK button requests the permissions with code 224.
            new CountDownTimer(800, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    try {
                        new AlertDialog.Builder(SplashScreen.this).setCancelable(false).setMessage(R.string.promt_permissions2).setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    ActivityCompat.requestPermissions(SplashScreen.this, requiredPermissions, 224);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // The theme must be set before super.onCreate and setContentView so that the inflated
            // layout uses it.
            boolean premiumApp = getSharedPreferences(getPackageName(),0).getBoolean("premiumapp",false);
            if(premiumApp){
                setTheme(R.style.Base_Theme_JuneDesignPremium);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            String  id = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("currentCourseId","");
            Log.d("afawefaw","id: " + ("dietListJson_" + id));
            Log.d("afawefaw","dietListJson_ : " + getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("dietListJson_" + getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("currentCourseId",""), ""));
            // Removed before currentCourseId further down, because this key is built from that id;
            // swapping the order would remove a different key.
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().remove("dietListJson_" + getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("currentCourseId", "")).apply();
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().remove("currentCourseIdPos").apply();
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().remove("currentCourseId").apply();
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().remove("currentCourseName").apply();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            String lang = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
            Locale locale = Locale.forLanguageTag(lang);
            // English is not applied explicitly; applyLocale runs only for other saved languages,
            // and before super.onCreate.
            if(!lang.equals("en")) {
                applyLocale(this, locale);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Drawing edge to edge lets the system bars overlap the layout, and the insets listener
        // below offsets this with padding.
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
        setContentView(R.layout.splash);
        OnApplyWindowInsetsListener listener = (view, windowInsets) -> {
            Insets insets =
                    windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Pad the layout so it clears the system bars at the top and bottom.
            view.setPadding(view.getPaddingLeft(), insets.top
                    , view.getPaddingRight(), insets.bottom);
            return windowInsets;
        };
        ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(R.id.main_layout),
                listener);

        try {
            boolean premiumApp = getSharedPreferences(getPackageName(),0).getBoolean("premiumapp",false);
            if(premiumApp){
                // Premium users get a tan background and a PREMIUM label in place of the default
                // splash look.
                findViewById(R.id.main_layout).setBackgroundColor(Color.parseColor("#D6B47D"));
                ((TextView)findViewById(R.id.textView3)).setText("PREMIUM");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // Stored in a field so the worker thread can forward it.
            if(getIntent().hasExtra("link")){
                deepLink = getIntent().getStringExtra("link");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            TextView textView = findViewById(R.id.textView3);
            TextView textView2 = findViewById(R.id.textView);
            ImageView imageView = findViewById(R.id.imageView4);
            ImageView imageView2 = findViewById(R.id.imageView);
            textView.setTypeface(loadTypeface(getApplicationContext()));
            textView2.setTypeface(loadTypeface(getApplicationContext()));
            textView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_launcher1);
            imageView2.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Finishes the splash 2000 ms after the worker starts it; its ticks do nothing.
        final CountDownTimer countDownTimer = new CountDownTimer(2000,1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                try {
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        // Sleeps one second off the main thread; the finally block launches MainActivity even if
        // the sleep is interrupted.
        workerThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    Intent intent = new Intent(SplashScreen.this,
                            MainActivity.class);
                    try {
                        if(!deepLink.isEmpty())
                            intent.putExtra("link",deepLink);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    startActivity(intent);
                    try{
                        // The finish countdown starts only after MainActivity has been requested,
                        // so the splash closes behind it.
                        countDownTimer.start();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };
        workerThread.start();

        try {
            // Set to true on every launch through this screen.
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("changeLogShown",true).apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Handles only code 224 from showPermissionDialog. Whether the permission is granted
            // or denied, the dialog is shown again only when permissions are still missing and it
            // has been scheduled at least twice; otherwise the worker thread starts. For example,
            // a first denial with the count at 1 starts the worker.
            case 224: {
                try {

                    // An empty grantResults array falls into the denied branch, which here acts
                    // the same as the granted one.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (!hasPermissions(this, requiredPermissions) && permissionRequestCount >= 2) {
                            showPermissionDialog();
                        } else {
                            workerThread.start();
                        }
                    } else {
                        if (!hasPermissions(this, requiredPermissions) && permissionRequestCount >= 2) {
                            showPermissionDialog();
                        } else {
                            workerThread.start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }
}
