/*
 * Fills a RecyclerView from parallel lists. viewTypes gives each row's kind, where "coursesSelect"
 * marks a course picker row and anything else marks a diet card. dietIndexes maps a card's
 * position to its entry in diets. Because getItemViewType returns the position itself,
 * onCreateViewHolder chooses a layout by position. Tapping a card logs an event, saves its image
 * URL, and goes through showAdThenOpenDiet, where a counter in shared preferences decides whether
 * an interstitial plays first. openDiet then starts DietExploreActivity, or shows a retry dialog
 * when offline. Spinner selections are saved to preferences and reported to the
 * CourseChangeListener.
 */
package app.diet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;

import analytics.AppConfig;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.diet_list.DietExploreActivity;
import com.ixnonor.crafts.diet_list.DietListFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jump.rope.training.R;

public class DietListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Never indexed by adapter position; every lookup goes through dietIndexes first.
     */
    ArrayList<DietItem> diets;
    Activity activity;
    AppConfig adSettings;



    /**
     * courseNames and courseIds are parallel, so spinner index i selects both the name and the id
     * at i. A null courseNames skips all spinner setup.
     */
    ArrayList<String> courseNames;
    ArrayList<String> courseIds;

    /**
     * One entry per row, so its size is the item count. Each entry is tested only for equality
     * with "coursesSelect".
     */
    ArrayList<String> viewTypes;

    /**
     * Must hold an entry for every card position. A missing entry throws inside the bind
     * try-blocks, and the card is then left without text, image or click listener.
     */
    ArrayList<Integer> dietIndexes;

    private CourseChangeListener listener;

    /**
     * May be null, in which case showAdThenOpenDiet always opens the diet directly; it is replaced
     * through setInterstitialAd.
     */
    com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    /**
     * Its adLoaded flag and loadInterstitialAd are used to request a fresh ad when the counter
     * reaches 2.
     */
    DietListFragment fragment;


    public DietListAdapter(Context context, Activity activity, ArrayList<DietItem> diets,com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd,AppConfig adSettings
            ,ArrayList<String> courseNames, ArrayList<String> courseIds,DietListFragment dietListFragment,ArrayList<String> viewTypes,
                           ArrayList<Integer> dietIndexes, CourseChangeListener Listener){
        this.context = context;
        this.diets = diets;
        this.activity = activity;
        this.adSettings = adSettings;
        this.courseNames = courseNames;
        this.courseIds = courseIds;
        this.fragment = dietListFragment;
        this.interstitialAd = interstitialAd;
        this.viewTypes = viewTypes;
        this.dietIndexes = dietIndexes;
        this.listener = Listener;
    }

    /**
     * Looks up the card's views once per created view, so that binding does not repeat
     * findViewById.
     */
    public static class DietViewHolder extends RecyclerView.ViewHolder {
        final TextView dietAppName;
        CardView dietCard;
        final TextView dietDesc;
        final ImageView dietAppImg;
        final ImageView dietBlurImg;
        final TextView dietPlanDay;
        final TextView todayDietName;
        final RelativeLayout dietContentLayout;
        final TextView keyWorkText;

        public DietViewHolder(@NonNull View itemView) {
            super(itemView);
            dietAppName = itemView.findViewById(R.id.dietAppName);
            dietCard = itemView.findViewById(R.id.dietCard);
            dietDesc = itemView.findViewById(R.id.dietDesc);
            dietPlanDay = itemView.findViewById(R.id.dietPlanDay);
            todayDietName = itemView.findViewById(R.id.todayDietName);
            keyWorkText = itemView.findViewById(R.id.keyWorkText);
            dietAppImg = itemView.findViewById(R.id.dietAppImg);
            dietBlurImg = itemView.findViewById(R.id.dietBlurImg);
            dietContentLayout =itemView.findViewById(R.id.dietContentLayout);
        }
    }

    /**
     * The header row's views: a date label, a course spinner that binding keeps invisible, and an
     * edit button that opens it.
     */
    public static class CoursesSelectViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout dietNameLayout;
        TextView dateText;
        AppCompatSpinner courseSpinner;
        TextView editPlanButton;
        CoursesSelectViewHolder(@NonNull View itemView) {
            super(itemView);
            dietNameLayout = itemView.findViewById(R.id.dietNameLayout);
            dateText = itemView.findViewById(R.id.dateText);
            courseSpinner = itemView.findViewById(R.id.spinner);
            editPlanButton = itemView.findViewById(R.id.editPlanButton);
        }
    }

    /**
     * viewType equals the position, so viewTypes.get(viewType) reads that row's kind. Cards cycle
     * through four layouts by position mod 4: 0 uses ones, 1 uses one, 2 uses three, 3 uses two.
     * For example, position 6 gives 6 % 4 = 2 and inflates diet_list_content_three.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewTypes.get(viewType).equals("coursesSelect")){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.courses_select_view, parent, false);
            return new CoursesSelectViewHolder(view);
        }
        else{
            // The last-row test comes first, so it overrides the cycle. With 9 rows, position 8
            // would give 8 % 4 = 0 and the ones layout, but it gets diet_list_content_twos
            // instead.
            if (viewType == viewTypes.size() -1){
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.diet_list_content_twos, parent, false);
            }
            else if(viewType % 4==0){
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.diet_list_content_ones, parent, false);
            }
            else if(viewType % 4==1){
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.diet_list_content_one, parent, false);
            }
            else if(viewType % 4==2){
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.diet_list_content_three, parent, false);
            }
            else{
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.diet_list_content_two, parent, false);
            }
            return new DietViewHolder(view);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position1) {
        // The position argument is unused. This value serves as the index into viewTypes and
        // dietIndexes and is also captured by the click listeners below.
        @SuppressLint({"NewApi", "LocalSuppress"}) int position = holder.getAdapterPosition();
        if (viewTypes.get(position).equals("coursesSelect") ){

            //set date text to current day
            try {
                // Full weekday, two-digit day and full month name in the default locale, then
                // uppercased.
                String date = new SimpleDateFormat("EEEE dd MMMM",Locale.getDefault()).format(Calendar.getInstance().getTime());
                date = date.toUpperCase();
                ((CoursesSelectViewHolder) holder).dateText.setText(date);

                // A saved course name replaces the date, so the date shows only until a course has
                // been chosen.
                if (!context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).
                        getString("currentCourseName","").equals("")){
                    ((CoursesSelectViewHolder) holder).dateText.setText(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).
                            getString("currentCourseName",""));
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

            try{
                if (courseNames != null){
                    ArrayAdapter<String> courseAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, courseNames);
                    courseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    ((CoursesSelectViewHolder) holder).courseSpinner.setAdapter(courseAdapter);
                    // The saved index is applied only when it lies within 0 to size - 1. The -1
                    // default for a missing key fails the first test, so the spinner stays on its
                    // first item.
                    if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).
                            getInt("currentCourseIdPos",-1) >= 0 && context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).
                            getInt("currentCourseIdPos",-1) < courseNames.size()){
                        ((CoursesSelectViewHolder) holder).courseSpinner.setSelection(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).
                                getInt("currentCourseIdPos",0));
                    }
                    // A one-element array lets the anonymous listener change a counter captured
                    // from this scope. It restarts at 0 on every bind.
                    int[] pos = {0};
                    ((CoursesSelectViewHolder) holder).editPlanButton.setVisibility(View.VISIBLE);
                    ((CoursesSelectViewHolder) holder).courseSpinner.setVisibility(View.INVISIBLE);
                    ((CoursesSelectViewHolder) holder).editPlanButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((CoursesSelectViewHolder) holder).courseSpinner.performClick();
                        }
                    });

                    ((CoursesSelectViewHolder) holder).courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            try{
                                Bundle par = new Bundle();
                                par.putString("language", activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).
                                        getString("languageset", "en"));
                                par.putString("app_id", activity.getPackageName());
                                // courseIds must be at least as long as courseNames. A missing id
                                // throws here, the catch swallows it, and the event is not logged,
                                // although the selection below still goes ahead without the id.
                                par.putString("course_id", courseIds.get(i));
                                FirebaseAnalytics.getInstance(activity).logEvent("DifferentCourseIdClicked", par);}
                            catch (Exception e){
                                e.printStackTrace();
                            }
                            try{

                                // the first callback comes from the initial selection, not from the user
                                pos[0] += 1;
                                // For example, the initial callback raises pos[0] to 1 and is
                                // ignored. A user then picking item 2 raises it to 2, stores
                                // currentCourseIdPos = 2 and the id and name at index 2, and
                                // notifies the listener.
                                if (pos[0] > 1) {
                                    Log.d("afawefaw", "pos value: " + i);
                                    // apply updates the in-memory preferences at once, so the
                                    // listener called below already reads the new values.
                                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).
                                            edit().putInt("currentCourseIdPos", i).apply();
                                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().
                                            putString("currentCourseId", courseIds.get(i)).apply();
                                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().
                                            putString("currentCourseName", courseNames.get(i)).apply();

                                    // Without a listener the choice is saved but nothing
                                    // refreshes.
                                    if (listener != null){
                                        listener.onCourseChanged();
                                      }}

                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }




        } else{

            try {
                // The blurred background is set only on positions that use the
                // diet_list_content_ones layout, and not at the last position.
                if (position % 4 == 0 && position != viewTypes.size() - 1) {
                    // Null or empty URLs skip the load and leave the blur view as the layout
                    // defines it.
                    if (diets.get(dietIndexes.get(position)).getImageUrl() != null && !diets.get(dietIndexes.get(position)).getImageUrl().equals("")) {


                        Glide.with(context).load(diets.get(dietIndexes.get(position)).getImageUrl())
                                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 6))).into
                                (((DietViewHolder) holder).dietBlurImg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

            try {

                ((DietViewHolder) holder).dietAppName.setText(diets.get(dietIndexes.get(position)).getDietName().trim());

                // Description and keyword text overwrite the layout's text only when they are
                // non-empty.
                if (diets.get(dietIndexes.get(position)).getDescription() != null && !diets.get(dietIndexes.get(position)).getDescription().equals("")) {
                    ((DietViewHolder) holder).dietDesc.setText(diets.get(dietIndexes.get(position)).getDescription().trim());
                }
                if (diets.get(dietIndexes.get(position)).getKeyWordText() != null && !diets.get(dietIndexes.get(position)).getKeyWordText().equals("")) {
                    ((DietViewHolder) holder).keyWorkText.setText(diets.get(dietIndexes.get(position)).getKeyWordText().trim());
                }

                if (diets.get(dietIndexes.get(position)).getImageUrl() != null && !diets.get(dietIndexes.get(position)).getImageUrl().equals("")) {

                    Resources resources = context.getResources();
                    // The default tile shows until Glide finishes loading the image.
                    Glide.with(((DietViewHolder) holder).dietAppImg).load(diets.get(dietIndexes.get(position)).getImageUrl())
                            .placeholder(ResourcesCompat.getDrawable(resources, R.drawable.tile_default_diet, null)).into(((DietViewHolder) holder).dietAppImg);
                }

                ((DietViewHolder) holder).dietCard.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {

                        try {
                            Bundle par = new Bundle();
                            par.putString("language", activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).
                                    getString("languageset", "en"));
                            par.putString("app_id", activity.getPackageName());
                            FirebaseAnalytics.getInstance(activity).logEvent("courseCardClicked", par);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Saved before the ad decision, so it is written whether or not an ad
                        // plays.
                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().
                                putString("imageTop", diets.get(dietIndexes.get(position)).getImageUrl()).apply();
                        showAdThenOpenDiet(diets.get(dietIndexes.get(position)).getDietName(), context, diets.get(dietIndexes.get(position)).getAppName(), diets.get(dietIndexes.get(position)).getDietData());


                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * The second parameter is the Context, used for the network check and to start the activity.
     * The third is the string sent as the appName extra. When online, it starts
     * DietExploreActivity with the name, app name, data and a fixed youOrAll of "all".
     */
    public void openDiet(String dietName, Context appName, String dietsAppName, String dietData) {
        try {

            // isNetworkAvailable returns true when its check throws, so a failed check leads to
            // starting the activity.
            boolean air_plane_mode = !isNetworkAvailable(appName);
            if (air_plane_mode) {


                // If building the dialog fails, it returns null, show throws, and the catch below
                // swallows it, so nothing opens.
                buildNoInternetDialog(appName, dietName, dietsAppName, dietData).show();

            } else {

                Intent myIntent = new Intent(appName,
                        DietExploreActivity.class);
                myIntent.putExtra("appName",dietsAppName);
                myIntent.putExtra("dietName",dietName);
                myIntent.putExtra("youOrAll","all");
                myIntent.putExtra("dietData",dietData);

                appName.startActivity(myIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setInterstitialAd(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    /**
     * Decides whether an ad precedes the diet by reading the "adShowCounter" preference, which
     * defaults to 0. An ad plays only when the counter is at least 3, an ad is present, showAds is
     * true and none of the five purchase or subscription flags is set. Showing an ad resets the
     * counter to 1. Otherwise the counter goes up by 1 and the diet opens at once. The context
     * parameter shadows the field: preferences use the field, while navigation uses the parameter.
     */
    public void showAdThenOpenDiet(String dietName, Context context, String appName, String dietData) {
        if (this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).getInt("adShowCounter", 0) >= 3 && interstitialAd != null && this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).getBoolean("showAds",false) && !this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased",false) && !this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed",false) && !this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed",false) && !this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).getBoolean("removeAdsPurchased",false) && !this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp",false)) {
            // The callback is replaced on each show, so it carries this tap's diet. The diet then
            // opens from the callback, not from this method.
            interstitialAd.setFullScreenContentCallback(new DietFullScreenAdCallback(this, context, dietName, appName, dietData));
            this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("adShowCounter", 1).apply();
            interstitialAd.show(activity);


        }
        else{
            // For example, with ads enabled and starting from 0: taps 1 to 3 raise the counter to
            // 1, 2 and 3 and open directly. Tap 4 finds 3, shows the ad and resets the counter to
            // 1, so after that an ad appears on every third tap.
            int adCounterNew = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).getInt("adShowCounter",0) + 1;
            this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).edit().
                    putInt("adShowCounter",adCounterNew).apply();
            try {

                openDiet(dietName, context, appName, dietData);
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
        // This runs after either branch. When the counter has just become 2, it marks the
        // fragment's ad as unloaded and requests a new one, so that an ad can be ready by the time
        // the counter reaches 3.
        if (this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).getInt("adShowCounter", 0) == 2){
            fragment.adLoaded = false;
            fragment.loadInterstitialAd();
        }

        // The counter reaches 4 only when the else branch ran at 3, for instance because no ad was
        // loaded or ads are off. It then wraps back to 1, which keeps the counter cycling between
        // 1 and 3.
        if (this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).getInt("adShowCounter", 0) >= 4){
            this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("adShowCounter", 1).apply();
        }

    }


    @Override
    public int getItemCount() {
        return viewTypes.size();
    }

    /**
     * Returns true only for an active, connected network. If the lookup throws, it returns true,
     * so callers treat the device as online.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivity = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

            NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Each row gets its own view type. RecyclerView pools holders by type, so a holder is only
     * reused at the position it was created for, and onCreateViewHolder can use the type as a
     * position.
     */
    @Override public int getItemViewType(int position){
        return position;
    }

    /**
     * Builds a non-cancelable dialog. Retry checks the network again and either starts
     * DietExploreActivity with the same extras as openDiet or shows a fresh copy of this dialog,
     * which repeats until the device is online or the user cancels. Cancel only dismisses the
     * dialog. Returns null if building throws.
     */
    private AlertDialog buildNoInternetDialog(Context context, String dietName, String dietsAppName, String dietData) {
        try {

            return new AlertDialog.Builder(context).setCancelable(false).setTitle(context.getString(R.string.no_connection)).setMessage(context
                    .getString(R.string.no_internet)).setPositiveButton(context
                    .getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {

                        if (isNetworkAvailable(context)) {
                            Intent myIntent = new Intent(context,
                                    DietExploreActivity.class);
                            myIntent.putExtra("appName",dietsAppName);
                            myIntent.putExtra("dietName",dietName);
                            myIntent.putExtra("youOrAll","all");
                            myIntent.putExtra("dietData",dietData);
                            context.startActivity(myIntent);
                        } else {
                            buildNoInternetDialog(context, dietName, dietsAppName, dietData).show();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }).setNegativeButton(context.getString(R
                    .string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }).create();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
