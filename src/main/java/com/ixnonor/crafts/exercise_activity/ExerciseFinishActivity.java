/*
 * Shows the screen for a finished workout day. It records the day in shared preferences, ticks off
 * the days done in the current week, shows the time and calorie totals, and plays confetti,
 * applause and a delayed closing clip. onCreate does all the setup, and it reads back the
 * finishedData JSON string it has just written to find the latest day. Sharing hides the buttons
 * and captures finishLayout on the main thread. It then writes the image on a background thread
 * and posts back to the main thread to open a chooser and restore the buttons. onStop and
 * onDestroy stop and release the players and the text-to-speech engine.
 */
package com.ixnonor.crafts.exercise_activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixnonor.crafts.activity.MainActivity;

import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jump.rope.training.R;

import nl.dionsegijn.konfetti.core.Party;
import nl.dionsegijn.konfetti.core.PartyFactory;

import nl.dionsegijn.konfetti.xml.KonfettiView;

import nl.dionsegijn.konfetti.core.emitter.Emitter;
import nl.dionsegijn.konfetti.core.emitter.EmitterConfig;

import nl.dionsegijn.konfetti.core.models.Shape;
import nl.dionsegijn.konfetti.core.models.Size;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.graphics.Insets;

public class ExerciseFinishActivity extends AppCompatActivity {

    /**
     * Root view that shareScreenshot captures into the shared image; the window-insets listener
     * also pads it.
     */
    RelativeLayout finishLayout;
    KonfettiView konfettiView;
    CardView doneCardView,shareCardView;
    TextToSpeech tts;
    /**
     * Parallel to ttsLocales: the language code at index i selects the locale at the same index,
     * so both arrays must keep the same length and order.
     */
    String[] supportedLanguages = {"fr","de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};
    Locale[] ttsLocales = { Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US, Locale.US, Locale.UK, Locale.JAPANESE };
    MediaPlayer mp = null;
    MediaPlayer applauseMp = null;
    SharedPreferences prefs;
    /**
     * Replaced in onCreate by the "pack_name" intent extra, so it is null when the extra is
     * missing, not the empty string.
     */
    String packName = "";

    /**
     * Draws the background (or plain white if there is none) and then the view into a new ARGB
     * bitmap. The view must already be laid out, since a zero width or height makes
     * Bitmap.createBitmap throw.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bg = view.getBackground();
        if (bg!=null) {
            bg.draw(canvas);
        } else{
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    private void shareImageFile(File imageFile) {
        try {
            // Share text is the "take a look at" string, the app name, the link-start string and
            // then the package name, joined with spaces except before the package name.
            String mesage=(getResources().getString(R.string.take_a_look_at)+" ")+getResources().getString(R.string.app_name);
            String mess=mesage+" "+getResources().getString(R.string.link_start);
            mess=mess+getPackageName();
            // The authority passed here must match a FileProvider declared for this package, or
            // getUriForFile cannot build the content URI.
            Uri mImageUri = FileProvider.getUriForFile(ExerciseFinishActivity.this, getPackageName() + ".my.package.name.provider", imageFile);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mess);
            // Lets the app picked in the chooser read the content URI without holding any storage
            // permission itself.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, mImageUri);
            startActivity(Intent.createChooser(shareIntent, "Share via"));

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // Runs after the chooser has been started, so the buttons hidden by shareScreenshot come
        // back either way.
        try {
            doneCardView.setVisibility(View.VISIBLE);
            shareCardView.setVisibility(View.VISIBLE);
        }catch (Exception x){
            x.printStackTrace();
        }

    }

    private void showShareButtons(){
        try{
            doneCardView.setVisibility(View.VISIBLE);
            shareCardView.setVisibility(View.VISIBLE);
        }
        catch (Exception x){
            x.printStackTrace();
        }
    }

    /**
     * Runs on the executor thread made in shareScreenshot. Everything that touches views is posted
     * through the main-looper handler, which then either opens the share flow or just restores the
     * buttons.
     */
    private void saveBitmapToCache(Bitmap bitmap , Handler handler){


        try {
            // Every share writes to the same cache path and file name, so each call overwrites the
            // previous image.
            File file_path = new File(getExternalCacheDir(), "my_images/");
            file_path.mkdirs();
            File file = new File(file_path,"Image_123.png");

            FileOutputStream fOut = new FileOutputStream(file);
            // Errors while writing are logged and passed on, so they lead to showShareButtons
            // instead of sharing the file.
            try {
                    if (bitmap != null) {
                        // Compress returns false rather than throwing on failure, so the
                        // IOException here routes that case into the same error path. A null
                        // bitmap skips compression and leaves an empty file that is still shared.
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
                            throw new IOException("compress failed");
                        }
                    }
                    fOut.flush();
                    // The file is made readable by all, not only by the owner.
                    file.setReadable(true, false);
                    Log.d("shareimage","bitmap set");
                } catch (Exception x1) {
                    Log.d("shareimage","bitmap error "+x1.getMessage());
                    x1.printStackTrace();
                    throw x1;
                } finally {
                    // Closes the stream on success and on error, before the exception reaches the
                    // outer catch.
                    fOut.close();
                }
            handler.post(()->{
                shareImageFile(file);
            });

        }
        catch (Exception e){
            e.printStackTrace();
            handler.post(()->{
                showShareButtons();
            });
        }
    }

    /**
     * Must run on the main thread: it changes view visibility and draws finishLayout
     * synchronously, and only the file write is moved off it.
     */
    public void shareScreenshot(){

        // hide the buttons so they are not part of the screenshot
        try {
            doneCardView.setVisibility(View.INVISIBLE);
            shareCardView.setVisibility(View.INVISIBLE);
        }catch (Exception x){
            x.printStackTrace();
        }

        // Captured after the buttons were set INVISIBLE, so they keep their space in the layout
        // but are not drawn into the image.
        Bitmap screen= captureView(finishLayout);
        // A new single-thread executor is made for each share.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(()->{
            saveBitmapToCache(screen,handler);
        });
        // Shutdown refuses new tasks but still lets the already submitted save task run to the
        // end.
        executor.shutdown();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Edge-to-edge setup is best effort: a failure is only logged and the layout is still set.
        try{
            EdgeToEdge.enable(this);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        setContentView(R.layout.activity_exercise_finish);

        // Preferences file is named after the package, and the rest of onCreate reads and writes
        // its keys.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        packName = getIntent().getStringExtra("pack_name");

        TextView packNameText = findViewById(R.id.textViewPack);
        if (packName!=null){
            packNameText.setText(packName);
        }

        try
        {
            // finishedData holds a JSON array of objects with finishCatName and finishDay. The
            // empty string default means nothing has been stored yet.
            String fdata =  prefs.getString("finishedData","");

            JSONObject newObj =  new JSONObject();
            JSONArray dataArray;

            if (!fdata.equals(""))
                dataArray = new JSONArray(fdata);
            else
                dataArray = new JSONArray();


            // drop this pack's entry if it is older than the clicked day
            for (int i =0;i<dataArray.length();i++){
                // Example: stored {pack A, day 3} with dateClicked 4 is removed and {A, 4} is
                // appended. Stored {A, 4} with dateClicked 4 is kept, and a second {A, 4} is
                // appended. If dateClicked was never stored, the comparison uses 555, but the new
                // entry records 0.
                if (dataArray.getJSONObject(i).has("finishCatName") && dataArray.getJSONObject(i).getString("finishCatName").equals(packName) ){
                    if ( dataArray.getJSONObject(i).getInt("finishDay") < prefs.getInt("dateClicked",555) ){
                        // Removing during the loop is harmless only because of the break that
                        // follows.
                        dataArray.remove(i);
                    }
                    // Only the first entry for this pack is examined, whether it was removed or
                    // not.
                    break;
                }
            }

            newObj.put("finishCatName",packName);
            newObj.put("finishDay", prefs.getInt("dateClicked",0) );

            // Putting at index length() appends the new entry at the end of the array.
            dataArray.put( dataArray.length(), newObj );

            // apply writes in the background, and the in-memory value is already visible to the
            // getString call further down in onCreate.
            prefs.edit()
                    .putString("finishedData",dataArray.toString())
                    .apply();

        }
        catch (Exception e){
            Log.d("finishedData","error: "+ e.getMessage());
            e.printStackTrace();
        }

        Log.d("dataMetVa","total met value: "+prefs.getFloat("metValueSum", 0.0f)
                +" , total workout time: "+prefs.getLong("totalWorkoutTime", 0));

        TextView caloriesBurned = (TextView) findViewById(R.id.caloriesBurned);
        TextView minTotal = findViewById(R.id.minTotal);
        TextView totalWorkoutTime = findViewById(R.id.totalWorkoutTime);
        finishLayout = findViewById(R.id.finishLayout);
        doneCardView = findViewById(R.id.doneCardView);
        shareCardView = findViewById(R.id.shareCardView);

        // Pads the top and bottom by the system-bar insets and keeps the existing left and right
        // padding, so content clears the bars drawn over it.
        ViewCompat.setOnApplyWindowInsetsListener(finishLayout, (v, insets) -> {
            Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), statusBarInsets.top, v.getPaddingRight(), statusBarInsets.bottom);
            return insets;
        });

        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        // Asks for dark status-bar icons, which suit a light background.
        windowInsetsController.setAppearanceLightStatusBars(true);

        LinearLayout totalCalorieLayout = (LinearLayout) findViewById(R.id.totalCalorieLayout);
        LinearLayout totalTimeLayout = (LinearLayout) findViewById(R.id.totalTimeLayout);

        String systemLocale =Locale.getDefault().getLanguage();
        // For any default language other than English, the calorie and time totals are hidden, but
        // their texts are still filled in below.
        if(!systemLocale.equals("en")){
            totalCalorieLayout.setVisibility(View.GONE);
            totalTimeLayout.setVisibility(View.GONE);
        }
        doneCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExerciseFinishActivity.this, MainActivity.class);
                intent.putExtra("fromNotification", true);
                // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is brought
                // forward and the activities above it are closed, instead of a new instance being
                // created.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        shareCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storage permission is requested only below KitKat. On newer versions the share
                // goes ahead directly, since it writes only to the app's external cache.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && ContextCompat.checkSelfPermission(ExerciseFinishActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Permission not granted, request it
                    ActivityCompat.requestPermissions(ExerciseFinishActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                } else {
                    shareScreenshot();
                }

            }
        });

        try {
            // totalWorkoutTime is shown in seconds below 60, otherwise as whole minutes. Example:
            // 150 becomes "2" with "Min", and 45 stays "45" with "Sec".
            if(prefs.getLong("totalWorkoutTime", 0)< 60) {
                totalWorkoutTime.setText(prefs.getLong("totalWorkoutTime", 0) +"");
                minTotal.setText("Sec "+getResources().getString(R.string.total));
            }else{
                totalWorkoutTime.setText((prefs.getLong("totalWorkoutTime", 0)/60) +"");
                minTotal.setText("Min "+getResources().getString(R.string.total));
            }
            // metValueSum is rounded to the nearest whole number for display, for example 12.5
            // becomes 13.
            caloriesBurned.setText(Math.round(prefs.getFloat("metValueSum", 0.0f)) +"");
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        konfettiView = findViewById(R.id.viewKonfetti);
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Example: default language "de" is at index 1 in supportedLanguages, so the
                // engine gets Locale.GERMAN. Any language not in the list falls back to Locale.UK.
                if(Arrays.asList(supportedLanguages).contains(Locale.getDefault().getLanguage())) {
                    // The language is set before status is checked, so this call also runs when
                    // initialisation failed.
                    tts.setLanguage(ttsLocales[Arrays.asList(supportedLanguages).indexOf(Locale.getDefault().getLanguage())]);
                }else {
                    tts.setLanguage(Locale.UK);
                }
                Log.d("","status id : "+status+" success id : "+TextToSpeech.SUCCESS);
                if (status == TextToSpeech.SUCCESS) {
                    // All three progress callbacks are empty, so finishing or failing an utterance
                    // has no effect here.
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {

                        }

                        @Override
                        public void onDone(String utteranceId) {

                        }

                        @Override
                        public void onError(String utteranceId) {

                        }
                    });
                }
            }
        });

        try {

            TextView dayOneText = (TextView) findViewById(R.id.dayOneText);
            TextView dayTwoText = (TextView) findViewById(R.id.dayTwoText);
            TextView dayThreeText = (TextView) findViewById(R.id.dayThreeText);
            TextView dayFourText = (TextView) findViewById(R.id.dayFourText);
            TextView dayFiveText = (TextView) findViewById(R.id.dayFiveText);
            TextView daySixText = (TextView) findViewById(R.id.daySixText);
            TextView daySevenText = (TextView) findViewById(R.id.daySevenText);

            ImageView dayOneTick = (ImageView) findViewById(R.id.dayOneTick);
            ImageView dayTwoTick = (ImageView) findViewById(R.id.dayTwoTick);
            ImageView dayThreeTick = (ImageView) findViewById(R.id.dayThreeTick);
            ImageView dayFourTick = (ImageView) findViewById(R.id.dayFourTick);
            ImageView dayFiveTick = (ImageView) findViewById(R.id.dayFiveTick);
            ImageView daySixTick = (ImageView) findViewById(R.id.daySixTick);
            ImageView daySevenTick = (ImageView) findViewById(R.id.daySevenTick);

            // Reads back the array written earlier in onCreate; it is empty only if that write
            // failed and nothing was stored before.
            if (!prefs.getString("finishedData","").equals("")) {

                JSONArray json = new JSONArray( prefs.getString("finishedData","") );

                // latest finished day of this pack, at least 1
                int day = 1;

                // Keeps the highest finishDay among entries for this pack. The +1 makes the test
                // finishDay >= day, and day stays 1 when no entry matches. An entry without
                // finishCatName throws JSONException and ends the whole block.
                for (int i =0;i<json.length();i++){
                    if (json.getJSONObject(i).getString("finishCatName").equals(packName) && json.getJSONObject(i).getInt("finishDay")+1 > day )
                        day = json.getJSONObject(i).getInt("finishDay");
                }

                // tick the days already done in the current week
                switch (day%7){
                    // Days are ticked cumulatively within the week by day % 7. Example: day 9
                    // gives 2 and ticks days one and two, while day 7 or 14 gives 0 and ticks all
                    // seven.
                    case 1:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        dayFiveText.setVisibility(View.GONE);
                        dayFiveTick.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        dayFiveText.setVisibility(View.GONE);
                        dayFiveTick.setVisibility(View.VISIBLE);
                        daySixText.setVisibility(View.GONE);
                        daySixTick.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        dayFiveText.setVisibility(View.GONE);
                        dayFiveTick.setVisibility(View.VISIBLE);
                        daySixText.setVisibility(View.GONE);
                        daySixTick.setVisibility(View.VISIBLE);
                        daySevenText.setVisibility(View.GONE);
                        daySevenTick.setVisibility(View.VISIBLE);
                        break;
                }

                if ( packName != null )
                {
                    // Week number is (day - 1) / 7 + 1. Example: day 7 gives week 1, day 8 gives
                    // week 2 and day 14 gives week 2.
                    int wk = (day - 1) / 7;
                    packNameText.setText(  packName + " week " + (wk + 1)  );
                }
            }

        }
        catch (JSONException e){
            e.printStackTrace();
        }


        final List colorsList = Arrays.asList(
                ContextCompat.getColor(this, R.color.pop_up_color_one),
                ContextCompat.getColor(this, R.color.pop_up_color_two),
                ContextCompat.getColor(this, R.color.pop_up_color_three));

        // Emits for 5 seconds at 50 particles per second, about 250 pieces in all.
        EmitterConfig party = new Emitter(5L, TimeUnit.SECONDS)
                .perSecond(50);

        Party parade = new PartyFactory(party)
                .colors(colorsList)
                .angle(270)
                .spread(90)
                .setSpeedBetween(1f, 5f)
                .timeToLive(2000L)
                .shapes(Arrays.asList(Shape.Square.INSTANCE, Shape.Circle.INSTANCE))
                .sizes(new Size(12, 5f, 0.2f))
                .position(0.0, 0.0, 1.0, 0.0)
                .build();

        konfettiView.start(parade);

        // Applause starts at once and is never stopped in onStop. It is only released in
        // onDestroy.
        applauseMp = MediaPlayer.create(this, R.raw.applause);
        applauseMp.start();
        Random random = new Random();
        // nextInt(3) yields 0, 1 or 2, so each of the three clips has an equal chance, and 0 falls
        // through to the default clip.
        int randomInt = random.nextInt(3);

        switch (randomInt) {
            case 1:
                mp = MediaPlayer.create(this, R.raw.day_end2);
                break;
            case 2:
                mp = MediaPlayer.create(this, R.raw.day_end3);
                break;
            default:
                mp = MediaPlayer.create(this, R.raw.day_end1);
                break;

        }

        // play the day-end voice after the applause
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The catch covers a voice player that onStop or onDestroy has already stopped or
                // released before the delay ran out.
                try {
                    mp.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }, 6300);

    }

    @Override
    protected void onDestroy() {
        // stop is wrapped because MediaPlayer throws IllegalStateException when stopped from some
        // states. Release still happens afterwards either way.
        try{
            if(mp!=null){
                mp.stop();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        if(mp!=null){
            mp.release();
        }
        if(applauseMp!=null){
            applauseMp.release();
        }
        if(tts!=null){
            // Frees the text-to-speech engine bound in onCreate.
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Only the voice clip is stopped when the screen leaves view, so a later delayed start
        // lands in the catch in onCreate's runnable.
        try{
            if(mp!=null){
                mp.stop();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        super.onStop();
    }

}
