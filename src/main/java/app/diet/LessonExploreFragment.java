/*
 * Shows a plan's lessons and runs its start/resume card, from a JSON string passed in the host
 * activity's intent under "dietData". onCreateView inflates the layout, and onViewCreated finds
 * the views, seeds the row lists with a heading row and hands the string to parseLessons.
 * parseLessons builds Lesson and Chapter objects for showLessons and a flat array of every
 * chapter's JSON for the click handler. It also writes plan and video progress to the
 * package-named SharedPreferences, and the card click reads it back to pick a video before
 * starting SecondMainActivity or showing PremiumOfferDialog.
 */
package app.diet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;

import analytics.AppConfig;

import course.Chapter;
import course.Lesson;
import course.LessonAdapter;

import jump.rope.training.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonExploreFragment extends Fragment {
    /**
     * Taken from the host MainActivity when possible, otherwise built locally. The shown code only
     * assigns it.
     */
    AppConfig planManager;
    /**
     * Preferences file named after the package. It holds plan progress (currentPlanName,
     * currentVideoId, currentVideoPos, and so on) and the purchase flags checked on click.
     */
    SharedPreferences prefs;
    View rootView;
    ProgressBar progressBar;
    /**
     * Raw plan JSON copied from the intent extra before parsing. It stays "" when the extra is
     * absent.
     */
    String dietData = "";
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ArrayList<Lesson> lessons;
    /**
     * Reassigned for every lesson, so after parsing it holds only the last lesson's chapters. Each
     * Lesson keeps its own list.
     */
    ArrayList<Chapter> chapters;
    String firstVideoId = "", firstVideoTitle = "";
    /**
     * lessonCount is the size of the lessons array. chapterCount adds up the chapters that parsed
     * into Chapter objects across all lessons.
     */
    int lessonCount = 0, chapterCount = 0;
    CardView startPlanCard;
    TextView startPlanText;
    /**
     * titles and viewTypes are parallel per-row lists for LessonAdapter. The heading row comes
     * first, then one row per lesson. chapterCounts gets one total after parsing.
     */
    ArrayList<String> titles;
    ArrayList<Integer> viewTypes, chapterCounts;

    /**
     * Parses the plan JSON, fills the adapter lists and preferences, and attaches the click
     * listener. Missing keys fall back to "". A lesson or chapter that throws is skipped and the
     * rest still load.
     */
    public void parseLessons(String result) {
        JSONArray chapterListArray = null;
        try {
            // Parsing runs once the data is present, so the spinner is hidden first, whatever the
            // parse result.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String description = "";
            JSONObject obj = new JSONObject(result);
            if (obj.has("description")) {
                description = obj.getString("description");
            }
            final String name;
            if (obj.has("name")) {
                name = obj.getString("name");
            } else {
                name = "";
            }
            if (obj.has("lessons")) {
                JSONArray lessonArray = obj.getJSONArray("lessons");
                // Flat list of raw chapter objects across all lessons, in reading order. Its
                // indexes are the videoPos values sent to the player. It stays null when there is
                // no "lessons" key.
                chapterListArray = new JSONArray();
                lessons = new ArrayList<>();
                lessonCount = lessonArray.length();
                // Running write index into chapterListArray. It is not reset per lesson, so lesson
                // 1's first chapter follows right after lesson 0's last.
                int chapterCounter = 0;
                for (int i = 0; i < lessonArray.length(); i++) {
                    try {
                        String id = "", title, desc;
                        // New list per lesson, so each Lesson below gets only its own chapters.
                        chapters = new ArrayList<>();
                        if (lessonArray.getJSONObject(i).has("id")) {
                            id = lessonArray.getJSONObject(i).getString("id");
                        }
                        if (lessonArray.getJSONObject(i).has("title")) {
                            title = lessonArray.getJSONObject(i).getString("title");
                        } else {
                            title = "";
                        }
                        if (lessonArray.getJSONObject(i).has("description")) {
                            desc = lessonArray.getJSONObject(i).getString("description");
                        } else {
                            desc = "";
                        }
                        if (lessonArray.getJSONObject(i).has("chapters")) {
                            for (int j = 0; j < lessonArray.getJSONObject(i).getJSONArray("chapters").length(); j++) {
                                try {
                                    String chapterId, chapterTitle, chapterDesc, chapterVideo, chapterThumb, startTime, endTime;
                                    if (lessonArray.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).has("id")) {
                                        chapterId = lessonArray.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).getString("id");
                                    } else {
                                        chapterId = "";
                                    }
                                    if (lessonArray.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).has("title")) {
                                        chapterTitle = lessonArray.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).getString("title");
                                    } else {
                                        chapterTitle = "";
                                    }
                                    if (lessonArray.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).has("description")) {
                                        chapterDesc = lessonArray.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).getString("description");
                                    } else {
                                        chapterDesc = "";
                                    }
                                    if (lessonArray.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).has("video")) {
                                        chapterVideo = lessonArray.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).getString("video");
                                        // The first chapter of lesson 0 and the first chapter of
                                        // lesson 1 are stored as firstVideoUrl and secondVideoUrl.
                                        // The click handler compares the two to choose the player
                                        // mode.
                                        if (i == 0 && j == 0) {
                                            //first time app video
                                            prefs.edit().putString("firstVideoUrl", chapterVideo).apply();
                                        }
                                        if (i == 1 && j == 0) {
                                            //second video for player
                                            prefs.edit().putString("secondVideoUrl", chapterVideo).apply();
                                        }
                                    } else {
                                        chapterVideo = "";
                                    }
                                    if (lessonArray.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).has("thumbnailUrl")) {
                                        chapterThumb = lessonArray.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).getString("thumbnailUrl");
                                    } else {
                                        chapterThumb = "";
                                    }
                                    if (lessonArray.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).has("start_time")) {
                                        startTime = lessonArray.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).getString("start_time");
                                    } else {
                                        startTime = "";
                                    }
                                    if (lessonArray.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).has("end_time")) {
                                        endTime = lessonArray.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).getString("end_time");
                                    } else {
                                        endTime = "";
                                    }
                                    if (prefs.getString("currentPlanName", "").equals("") && i == 0 && j == 0) {
                                        firstVideoId = lessonArray.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).getString("video");
                                        firstVideoTitle = lessonArray.getJSONObject(i).getJSONArray("chapters").getJSONObject(j).getString("title");
                                    }
                                    chapters.add(new Chapter(chapterId, chapterTitle, chapterDesc, chapterVideo, chapterThumb, startTime, endTime));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Outside the chapter's try, so a chapter whose fields failed to
                                // parse is still appended here even though no Chapter was added
                                // for it.
                                chapterListArray.put(chapterCounter++, lessonArray.getJSONObject(i).getJSONArray("chapters").getJSONObject(j));
                            }
                        }
                        // One row per lesson. viewTypes gets the lesson's index before it is
                        // appended, e.g. three lessons give viewTypes [0, 0, 1, 2] after the
                        // heading's 0.
                        titles.add("lessonNames");
                        viewTypes.add(lessons.size());
                        chapterCount = chapterCount + chapters.size();
                        lessons.add(new Lesson(id, title, chapters, desc));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Appended once after the loop, so the list holds the total across lessons, not a
                // per-lesson count.
                chapterCounts.add(chapterCount);
                try {
                    //save plan count
                    prefs.edit().putInt("lessonsCount", lessonCount).apply();
                    prefs.edit().putInt("chaptersCount", chapterCount).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    try {
                        if (prefs.getString("currentPlanName", "").equals(name)) {
                            startPlanText.setText(getResources().getString(R.string.resume).toUpperCase());
                        } else {
                            startPlanText.setText(getResources().getString(R.string.start_plan));
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    // With no plan stored, this plan becomes current and its first video the
                    // resume point. A later click therefore takes the "plan started" branch and
                    // resumes at index 0.
                    if (prefs.getString("currentPlanName", "").equals("")) {
                        prefs.edit().putString("currentPlanName", name).apply();
                        prefs.edit().putString("currentVideoId", firstVideoId).apply();
                    }
                    // Any failure above, including in showLessons, returns before the click
                    // listener is attached, so the card then does nothing.
                    showLessons(lessons, description, name);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            final JSONArray finalChapterListArray = chapterListArray;
            startPlanCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //open player directly
                    try {
                        // For this one package name, removePremiumCard is forced to false first,
                        // so for that build the flag cannot open the premium gate below.
                        if (getActivity().getPackageName().equals("com.ixnonor.crafts")) {
                            prefs.edit().putBoolean("removePremiumCard", false).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        prefs.edit().putInt("lessonsCount", lessonCount).apply();
                        prefs.edit().putInt("chaptersCount", finalChapterListArray.length()).apply();
                        //save plan
                        if (prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) ||
                                prefs.getBoolean("sixMonthSubscribed", false) || prefs.getBoolean("removePremiumCard", true) || prefs.getBoolean("ConsumablePremiumFullApp", false)) {
                            // The gate opens when any of five flags is true. removePremiumCard
                            // counts as true when it has never been written. Otherwise the premium
                            // dialog opens instead of the player.
                            if (prefs.getString("currentPlanName", "").equals("")) {
                                //no plan started
                                prefs.edit().putString("chapterListArray", finalChapterListArray.toString()).apply();
                                prefs.edit().putString("currentPlanName", name).apply();
                                prefs.edit().putString("currentVideoTitle", "").apply();
                                // The card image comes from imageTop, with a built-in fallback
                                // when that key is unset.
                                prefs.edit().putString("homeWorkoutTop", prefs.getString("imageTop", "http://media.example/wellness/Packs/w-keto-diet-p.png")).apply();
                                // The two URLs are equal when both stored values match, including
                                // when neither key was ever written, since both then read "". In
                                // that case the yoga player gets only the plan name.
                                if (prefs.getString("firstVideoUrl", "").equals(prefs.getString("secondVideoUrl", ""))) {
                                    //play yoga video
                                    //intent to video player
                                    try {
                                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                                        intent.putExtra("playerYogafragment", true);
                                        intent.putExtra("category", name);
                                        getActivity().startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    //play regular video
                                    //intent to video player
                                    try {
                                        // Starts the plan from index 0 of the flat array and
                                        // records that chapter as the current video. A plan with
                                        // no chapters throws on getJSONObject(0), the catch
                                        // swallows it, and nothing starts.
                                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                                        intent.putExtra("playerLearningfragment", true);
                                        if (finalChapterListArray.getJSONObject(0).has("video")) {
                                            intent.putExtra("code", finalChapterListArray.getJSONObject(0).getString("video"));
                                            prefs.edit().putString("currentVideoId", finalChapterListArray.getJSONObject(0).getString("video")).apply();
                                        }
                                        if (finalChapterListArray.getJSONObject(0).has("title")) {
                                            intent.putExtra("title", finalChapterListArray.getJSONObject(0).getString("title"));
                                            prefs.edit().putString("currentVideoTitle", finalChapterListArray.getJSONObject(0).getString("title")).apply();
                                        }
                                        if (finalChapterListArray.getJSONObject(0).has("thumbnailUrl")) {
                                            prefs.edit().putString("currentVideoImage", finalChapterListArray.getJSONObject(0).getString("thumbnailUrl")).apply();
                                        }
                                        if (finalChapterListArray.getJSONObject(0).has("description")) {
                                            prefs.edit().putString("currentVideoDesc", finalChapterListArray.getJSONObject(0).getString("description")).apply();
                                        }
                                        prefs.edit().putInt("currentVideoPos", 0).apply();
                                        intent.putExtra("videoPos", 0);
                                        getActivity().startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (prefs.getString("currentPlanName", "").equals(name)) {
                                //plan started
                                prefs.edit().putString("chapterListArray", finalChapterListArray.toString()).apply();
                                prefs.edit().putString("currentPlanName", name).apply();
                                prefs.edit().putString("currentVideoTitle", "").apply();
                                prefs.edit().putString("homeWorkoutTop", prefs.getString("imageTop", "http://media.example/wellness/Packs/w-keto-diet-p.png")).apply();
                                if (prefs.getString("firstVideoUrl", "").equals(prefs.getString("secondVideoUrl", ""))) {
                                    //play yoga video
                                    //intent to video player
                                    try {
                                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                                        intent.putExtra("playerYogafragment", true);
                                        intent.putExtra("category", name);
                                        getActivity().startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    //play regular video
                                    //intent to video player
                                    try {
                                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                                        intent.putExtra("playerLearningfragment", true);
                                        boolean resumed = false;
                                        // Linear search of the flat array for the stored id. For
                                        // example, a stored id equal to element 3's video sends
                                        // videoPos 3 and saves position 3. The first match wins if
                                        // ids repeat.
                                        if (!prefs.getString("currentVideoId", "").equals("")) {
                                            //video is to be resumed
                                            for (int i = 0; i < finalChapterListArray.length(); i++) {
                                                if (prefs.getString("currentVideoId", "").equals(finalChapterListArray.getJSONObject(i).optString("video", ""))) {
                                                    intent.putExtra("code", finalChapterListArray.getJSONObject(i).optString("video", ""));
                                                    intent.putExtra("title", finalChapterListArray.getJSONObject(i).optString("title", ""));
                                                    intent.putExtra("videoPos", i);
                                                    prefs.edit().putString("currentVideoId", finalChapterListArray.getJSONObject(i).optString("video", "")).apply();
                                                    prefs.edit().putString("currentVideoTitle", finalChapterListArray.getJSONObject(i).optString("title", "")).apply();
                                                    prefs.edit().putString("currentVideoImage", finalChapterListArray.getJSONObject(i).optString("thumbnailUrl", "")).apply();
                                                    prefs.edit().putString("currentVideoDesc", finalChapterListArray.getJSONObject(i).optString("description", "")).apply();
                                                    prefs.edit().putInt("currentVideoPos", i).apply();
                                                    resumed = true;
                                                    break;
                                                }
                                            }
                                        }
                                        // Reached when no id is stored or the stored id is in none
                                        // of this plan's chapters. Playback restarts from index 0.
                                        if (!resumed) {
                                            //new video, or the stored one is not in this plan
                                            if (finalChapterListArray.getJSONObject(0).has("video")) {
                                                intent.putExtra("code", finalChapterListArray.getJSONObject(0).getString("video"));
                                                prefs.edit().putString("currentVideoId", finalChapterListArray.getJSONObject(0).getString("video")).apply();
                                            }
                                            if (finalChapterListArray.getJSONObject(0).has("title")) {
                                                intent.putExtra("title", finalChapterListArray.getJSONObject(0).getString("title"));
                                                prefs.edit().putString("currentVideoTitle", finalChapterListArray.getJSONObject(0).getString("title")).apply();
                                            }
                                            if (finalChapterListArray.getJSONObject(0).has("thumbnailUrl")) {
                                                prefs.edit().putString("currentVideoImage", finalChapterListArray.getJSONObject(0).getString("thumbnailUrl")).apply();
                                            }
                                            if (finalChapterListArray.getJSONObject(0).has("description")) {
                                                prefs.edit().putString("currentVideoDesc", finalChapterListArray.getJSONObject(0).getString("description")).apply();
                                            }
                                            prefs.edit().putInt("currentVideoPos", 0).apply();
                                            intent.putExtra("videoPos", 0);
                                        }
                                        Log.d("afewfawaw", "hreere");
                                        getActivity().startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                //different plan started
                                prefs.edit().putString("chapterListArray", finalChapterListArray.toString()).apply();
                                prefs.edit().putString("currentPlanName", name).apply();
                                prefs.edit().putString("currentVideoTitle", "").apply();
                                prefs.edit().putString("homeWorkoutTop", prefs.getString("imageTop", "http://media.example/wellness/Packs/w-keto-diet-p.png")).apply();
                                if (prefs.getString("firstVideoUrl", "").equals(prefs.getString("secondVideoUrl", ""))) {
                                    //play yoga video
                                    //intent to video player
                                    try {
                                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                                        intent.putExtra("playerYogafragment", true);
                                        intent.putExtra("category", name);
                                        getActivity().startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    //play regular video
                                    //intent to video player
                                    try {
                                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                                        intent.putExtra("playerLearningfragment", true);
                                        if (finalChapterListArray.getJSONObject(0).has("video")) {
                                            intent.putExtra("code", finalChapterListArray.getJSONObject(0).getString("video"));
                                            prefs.edit().putString("currentVideoId", finalChapterListArray.getJSONObject(0).getString("video")).apply();
                                        }
                                        if (finalChapterListArray.getJSONObject(0).has("title")) {
                                            intent.putExtra("title", finalChapterListArray.getJSONObject(0).getString("title"));
                                            prefs.edit().putString("currentVideoTitle", finalChapterListArray.getJSONObject(0).getString("title")).apply();
                                        }
                                        if (finalChapterListArray.getJSONObject(0).has("thumbnailUrl")) {
                                            prefs.edit().putString("currentVideoImage", finalChapterListArray.getJSONObject(0).getString("thumbnailUrl")).apply();
                                        }
                                        if (finalChapterListArray.getJSONObject(0).has("description")) {
                                            prefs.edit().putString("currentVideoDesc", finalChapterListArray.getJSONObject(0).getString("description")).apply();
                                        }
                                        prefs.edit().putInt("currentVideoPos", 0).apply();
                                        intent.putExtra("videoPos", 0);
                                        getActivity().startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            //show popup
                            Log.d("removePremiumCard", "popup in lesson");
                            try {
                                Bundle bundle = new Bundle();
                                // Reads the same package-named preferences file as prefs, so
                                // languageset defaults to "en" when unset. It is sent as a
                                // parameter of the analytics event.
                                SharedPreferences pre = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                                String lang = pre.getString("languageset", "en");
                                bundle.putString("language", lang);
                                FirebaseAnalytics.getInstance(getActivity()).logEvent("PremiumCardShowFromCourseStart", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // Gets the display width in pixels to pass to the dialog's
                                // constructor along with the plan name and chapter array.
                                DisplayMetrics displaymetrics = new DisplayMetrics();
                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                                int widthScreen = displaymetrics.widthPixels;
                                PremiumOfferDialog premiumOfferDialog = new PremiumOfferDialog(getActivity(), name, finalChapterListArray, getActivity(), widthScreen);
                                premiumOfferDialog.create();
                                premiumOfferDialog.show();
                            } catch (Exception e) {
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

    /**
     * Sets up a vertical list and hands the lessons, plan text and the row lists to LessonAdapter.
     * The adapter gets the same list objects that this fragment fills.
     */
    public void showLessons(ArrayList<Lesson> lessons, String desc, String name) {
        // Keeps up to 20 off-screen row views cached, so rows scrolled back into view are not
        // rebuilt.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // A new LinearLayoutManager and adapter are made on every call, replacing any set before.
        layoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        LessonAdapter adapter = new LessonAdapter(getActivity(), getActivity(), lessons, desc, name, titles, viewTypes, chapterCounts);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so rootView is already inflated when the views are looked up
        // below.
        super.onViewCreated(view, savedInstanceState);
        Log.d("openedPage", "Lesson explore fragment");
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        progressBar = rootView.findViewById(R.id.lessonProgress);
        recyclerView = rootView.findViewById(R.id.lesson_recycler_view);
        startPlanCard = rootView.findViewById(R.id.startPlanCard);
        startPlanText = rootView.findViewById(R.id.startPlanText);
        try {
            // The cast throws when the host is not MainActivity. Both that case and a null field
            // fall back to a local AppConfig built with two null arguments.
            planManager = ((MainActivity) getActivity()).analytics;
            if (planManager == null) {
                planManager = new AppConfig(getActivity(), null, null);
            }
        } catch (Exception e) {
            planManager = new AppConfig(getActivity(), null, null);
        }
        // These lists must exist before parseLessons runs, since it appends to them. The heading
        // row is added first so that it stays at position 0.
        titles = new ArrayList<>();
        viewTypes = new ArrayList<>();
        chapterCounts = new ArrayList<>();
        titles.add("lessonHeading");
        viewTypes.add(0);
        try {
            // Without the extra nothing is parsed, so no rows are shown and the card gets no
            // listener.
            if (getActivity().getIntent().getStringExtra("dietData") != null) {
                dietData = getActivity().getIntent().getStringExtra("dietData");
                parseLessons(dietData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view. It is
        // kept in rootView for the view lookups in onViewCreated.
        rootView = inflater.inflate(R.layout.fragment_lesson_explore, container, false);
        return rootView;
    }
}
