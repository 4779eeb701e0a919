/*
 * A premium-offer dialog whose "continue" button tags the purchase origin, logs an analytics event
 * and hands off to PremiumLauncher, and whose "later" button dismisses, logs, counts dismissals
 * and then opens SecondMainActivity on the given plan. Both paths share the app's
 * SharedPreferences file named after the package, and the later path both reads and rewrites its
 * playback keys (currentPlanName, currentVideoId, currentVideoTitle, currentVideoImage,
 * currentVideoDesc, currentVideoPos, chapterListArray). Which player flag and chapter the launch
 * carries depends on the stored currentPlanName and on whether firstVideoUrl equals
 * secondVideoUrl. Each step sits in its own try block, so a failure is only printed and the
 * following steps still run.
 */
package app.diet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.SecondMainActivity;

import analytics.PremiumLauncher;

import jump.rope.training.R;

import org.json.JSONArray;

/**
 * Dialog built from poup_premium_message; it reads constructor values only in onCreate and its two
 * click listeners, so they must be set before show() triggers onCreate.
 */
public class PremiumOfferDialog extends Dialog {
    /**
     * Written to preferences as currentPlanName and sent as the "category" extra on the path that
     * does not use chapter data.
     */
    String planName;
    /**
     * Chapter objects with optional keys "video", "title", "thumbnailUrl" and "description"; read
     * at index 0 for a fresh start or scanned when resuming, and stored whole as chapterListArray.
     */
    JSONArray chapterList;
    /**
     * Supplies the preferences, string resources, Toast host and PremiumLauncher target for the
     * continue button, while the later button goes through getContext().
     */
    Activity activity;
    /**
     * Used only to set the content layout's minimum width, less 120.
     */
    int dialogWidth;

    /**
     * Only stores its arguments; no view work happens until onCreate.
     */
    public PremiumOfferDialog(Context context, String planName, JSONArray chapterList, Activity activity, int dialogWidth) {
        super(context);
        this.planName = planName;
        this.chapterList = chapterList;
        this.activity = activity;
        this.dialogWidth = dialogWidth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A transparent window background lets the layout's own card edges show instead of the
            // default dialog frame.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Width fills the screen and height follows the content; this runs before setContentView.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(R.layout.poup_premium_message);

        try {
            CardView clickItemCard = this.findViewById(R.id.clickItemCardOffer);
            LinearLayout mainLayoutViewGroup = (LinearLayout) this.findViewById(R.id.mainLayoutDialog);
            // For example a dialogWidth of 1080 gives a minimum width of 960; a missing view or a
            // non-LinearLayout root is caught and the layout keeps its own width.
            mainLayoutViewGroup.setMinimumWidth(this.dialogWidth - 120);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView tvCancel = this.findViewById(R.id.tvCancel);
        Button okContinueBtn = this.findViewById(R.id.buttonAction);
        TextView textView = this.findViewById(R.id.textView16);

        try {
            // An absent key and a stored empty string both yield "", and only then are the button
            // and heading replaced with get_premium and start_premium; any other value leaves the
            // layout's texts.
            String currency = this.activity.getSharedPreferences(this.activity.getPackageName(), Context.MODE_PRIVATE).getString("6month_trial", "");
            if(currency.equals("")){
                okContinueBtn.setText(this.activity.getResources().getString(R.string.get_premium));
                textView.setText(this.activity.getResources().getString(R.string.start_premium));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }




        /**
         * button was clicked to start the premium purchase
         */
        okContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // apply() updates the in-memory preferences at once, so the origin tag is
                    // already set when PremiumLauncher runs below.
                    activity.getSharedPreferences(activity.getPackageName(),Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom","PremiumBuyFromCourseDialog").apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try{
                    Bundle bundle = new Bundle();
                    // The event carries the stored "languageset" value, or "en" when none is
                    // stored.
                    bundle.putString("language",getContext().getSharedPreferences(getContext().getPackageName(),Context.MODE_PRIVATE).getString("languageset","en"));
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                    mFirebaseAnalytics.logEvent("CoursePremiumCardTryItButton", bundle);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try {
                        // If the launch throws, the user sees a "Try again later" toast and the
                        // dialog stays open, since this listener never dismisses.
                        Log.d("premiumcalling","button clicked");
                    PremiumLauncher.launch(activity);
                } catch (Exception e) {
                    Toast.makeText(activity, "Try again later", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });


        /**
         * here is user clicked to later
         */
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismissing first does not end the listener; the logging, counter and plan launch
                // below still run with the same context.
                dismiss();
                try{
                    Bundle bundle = new Bundle();
                    bundle.putString("language",getContext().getSharedPreferences(getContext().getPackageName(),Context.MODE_PRIVATE).getString("languageset","en"));
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                    mFirebaseAnalytics.logEvent("CoursePremiumCardLaterButton", bundle);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try {
                   // Read-then-write increment of the dismissal counter: with no stored value it
                   // starts at 0, so the first tap stores 1 and the next stores 2.
                   int dialogDismissCount = getContext().getSharedPreferences(getContext().getPackageName(),Context.MODE_PRIVATE).getInt("dialogDismissCount",0);
                   SharedPreferences sp = getContext().getSharedPreferences(getContext().getPackageName(),Context.MODE_PRIVATE);
                   SharedPreferences.Editor editor = sp.edit();
                   editor.putInt("dialogDismissCount",dialogDismissCount+1);
                   editor.apply();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try {
                    // Three cases on the stored currentPlanName: empty (no plan started), equal to
                    // planName (try to resume) or another plan (restart on this one); all three
                    // first write the same four plan keys.
                    if (getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("currentPlanName", "").equals("")) {
                        // Each key goes through its own edit() and apply(), so the writes land one
                        // after another rather than as a single commit.
                        getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("chapterListArray", chapterList.toString()).apply();
                        getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentPlanName", planName).apply();
                        getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoTitle", "").apply();
                        // homeWorkoutTop takes the stored imageTop value, or a fixed address when
                        // imageTop is absent.
                        getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("homeWorkoutTop",
                                getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("imageTop", "http://cdn.example/wellness/Packs/w-keto-diet-p.png")).apply();


                        // When firstVideoUrl equals secondVideoUrl, including when both are absent
                        // and read as "", the player opens by category with planName; otherwise it
                        // opens on chapter data.
                        if (getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("firstVideoUrl", "").equals(getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("secondVideoUrl", ""))) {
                            try {
                                Intent i = new Intent(getContext(), SecondMainActivity.class);
                                i.putExtra("playerYogafragment", true);
                                i.putExtra("category", planName);
                                getContext().startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                Intent i = new Intent(getContext(), SecondMainActivity.class);
                                i.putExtra("playerLearningfragment", true);

                                // An empty chapterList makes getJSONObject(0) throw, caught below,
                                // so no activity starts even though the plan keys above were
                                // already written.
                                if (chapterList.getJSONObject(0).has("video")){
                                    i.putExtra("code", chapterList.getJSONObject(0).getString("video"));
                                    getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoId", chapterList.getJSONObject(0).getString("video")).apply();
                                }
                                if (chapterList.getJSONObject(0).has("title")){
                                    i.putExtra("title", chapterList.getJSONObject(0).getString("title"));
                                    getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoTitle", chapterList.getJSONObject(0).getString("title")).apply();
                                }
                                if (chapterList.getJSONObject(0).has("thumbnailUrl")){
                                    getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoImage", chapterList.getJSONObject(0).getString("thumbnailUrl")).apply();
                                }
                                if (chapterList.getJSONObject(0).has("description")){
                                    getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoDesc", chapterList.getJSONObject(0).getString("description")).apply();
                                }
                                // A fresh start always points at position 0, both in preferences
                                // and in the "videoPos" extra.
                                getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putInt("currentVideoPos", 0).apply();
                                i.putExtra("videoPos", 0);
                                Log.d("playunifie", "one");
                                getContext().startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    } else if (getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("currentPlanName", "").equals(planName)) {
                        getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("chapterListArray", chapterList.toString()).apply();
                        getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentPlanName", planName).apply();
                        getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoTitle", "").apply();
                        getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("homeWorkoutTop",
                                getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("imageTop", "http://cdn.example/wellness/Packs/w-keto-diet-p.png")).apply();


                        // Same URL comparison as the first case; the category path ignores any
                        // stored video position.
                        if (getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("firstVideoUrl", "").equals(getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("secondVideoUrl", ""))) {
                            try {
                                Intent i = new Intent(getContext(), SecondMainActivity.class);
                                i.putExtra("playerYogafragment", true);
                                i.putExtra("category", planName);
                                getContext().startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {


                                Intent i = new Intent(getContext(), SecondMainActivity.class);
                                i.putExtra("playerLearningfragment", true);
                                // Stays false unless the scan below finds the stored video, which
                                // selects the fallback to chapter 0.
                                boolean resumed = false;
                                // resume the stored video if it is part of this plan
                                if (!getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("currentVideoId", "").equals("")) {
                                    // Linear scan with the first match winning; because the stored
                                    // id is non-empty, a chapter whose "video" reads as "" can
                                    // never match it.
                                    for (int j = 0; j < chapterList.length(); j++) {
                                        Log.d("playunifie", "currentVideoId id: " + getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("currentVideoId", ""));
                                        // A chapter without "video" reads as empty here, so it is
                                        // skipped rather than aborting the launch.
                                        Log.d("playunifie", "finalChapterListArray id: " + chapterList.getJSONObject(j).optString("video"));

                                        if (getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("currentVideoId", "").equals(chapterList.getJSONObject(j).optString("video"))) {
                                            // getString is safe from a missing key here because
                                            // the match already proved "video" holds the stored
                                            // non-empty id.
                                            i.putExtra("code", chapterList.getJSONObject(j).getString("video"));
                                            // "title", "thumbnailUrl" and "description" are
                                            // optional, as in the other branches; a missing one
                                            // reads as empty.
                                            i.putExtra("title", chapterList.getJSONObject(j).optString("title", ""));
                                            // The matched index becomes the position; for example
                                            // a stored id equal to chapter 2's video gives
                                            // videoPos 2 and currentVideoPos 2.
                                            i.putExtra("videoPos", j);
                                            Log.d("playunifie", "two: " + j);
                                            // Rewrites currentVideoId with the same value and
                                            // refreshes title, image and description from the
                                            // matched chapter, so no stale metadata from another
                                            // chapter remains.
                                            getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoId", chapterList.getJSONObject(j).getString("video")).apply();
                                            getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoTitle", chapterList.getJSONObject(j).optString("title", "")).apply();
                                            getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoImage", chapterList.getJSONObject(j).optString("thumbnailUrl", "")).apply();
                                            getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoDesc", chapterList.getJSONObject(j).optString("description", "")).apply();
                                            getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putInt("currentVideoPos", j).apply();
                                            resumed = true;
                                            // Stops at the first match so a later chapter with the
                                            // same video cannot override the position.
                                            break;
                                        }

                                    }
                                }
                                // Covers both an empty stored id and an id that no chapter of this
                                // plan holds.
                                if (!resumed) {
                                    // With no stored id, or one not found in this plan, this
                                    // behaves like a fresh start at chapter 0 for this plan.
                                    if (chapterList.getJSONObject(0).has("video")){
                                        i.putExtra("code", chapterList.getJSONObject(0).getString("video"));
                                        getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoId", chapterList.getJSONObject(0).getString("video")).apply();
                                    }
                                    if (chapterList.getJSONObject(0).has("title")){
                                        i.putExtra("title", chapterList.getJSONObject(0).getString("title"));
                                        getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoTitle", chapterList.getJSONObject(0).getString("title")).apply();
                                    }

                                    if (chapterList.getJSONObject(0).has("thumbnailUrl")){
                                        getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoImage", chapterList.getJSONObject(0).getString("thumbnailUrl")).apply();
                                    }
                                    if (chapterList.getJSONObject(0).has("description")){
                                        getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoDesc", chapterList.getJSONObject(0).getString("description")).apply();
                                    }
                                    // Position resets to 0 here even if an older currentVideoPos
                                    // was stored.
                                    getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putInt("currentVideoPos", 0).apply();
                                    i.putExtra("videoPos", 0);
                                    Log.d("playunifie", "three");
                                }

                                Log.d("afewfawaw", "hreere");
                                // A single launch serves both the resumed and the fallback intent
                                // built above.
                                getContext().startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Overwriting chapterListArray and currentPlanName makes the next tap for
                        // this same plan take the resume branch.
                        getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("chapterListArray", chapterList.toString()).apply();
                        getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentPlanName", planName).apply();
                        getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoTitle", "").apply();
                        getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("homeWorkoutTop",
                                getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("imageTop", "http://cdn.example/wellness/Packs/w-keto-diet-p.png")).apply();


                        // Same URL comparison as the other two cases, choosing the category path
                        // or the chapter path.
                        if (getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("firstVideoUrl", "").equals(getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("secondVideoUrl", ""))) {
                            try {
                                Intent i = new Intent(getContext(), SecondMainActivity.class);
                                i.putExtra("playerYogafragment", true);
                                i.putExtra("category", planName);
                                getContext().startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                Intent i = new Intent(getContext(), SecondMainActivity.class);
                                i.putExtra("playerLearningfragment", true);
                                if (chapterList.getJSONObject(0).has("video")){
                                    i.putExtra("code", chapterList.getJSONObject(0).getString("video"));
                                    // currentVideoId is replaced only when chapter 0 has "video";
                                    // otherwise the previous plan's id stays stored.
                                    getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoId", chapterList.getJSONObject(0).getString("video")).apply();
                                }
                                if (chapterList.getJSONObject(0).has("title")){
                                    i.putExtra("title", chapterList.getJSONObject(0).getString("title"));
                                    getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoTitle", chapterList.getJSONObject(0).getString("title")).apply();
                                }

                                if (chapterList.getJSONObject(0).has("thumbnailUrl")){
                                    getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoImage", chapterList.getJSONObject(0).getString("thumbnailUrl")).apply();
                                }
                                if (chapterList.getJSONObject(0).has("description")){
                                    getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoDesc", chapterList.getJSONObject(0).getString("description")).apply();
                                }
                                // The new plan's position starts at 0 in both preferences and the
                                // extra.
                                getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putInt("currentVideoPos", 0).apply();
                                i.putExtra("videoPos", 0);
                                Log.d("playunifie", "four");
                                // Opens SecondMainActivity on the new plan's first chapter;
                                // failures are caught just below.
                                getContext().startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } catch (Exception e) {
                    // Catches failures outside the inner blocks, such as a preference read or a
                    // null chapterList in the write steps, leaving whatever keys were already
                    // written in place.
                    e.printStackTrace();
                }
            }
        });
    }
}
