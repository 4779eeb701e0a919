/*
 * Feeds a RecyclerView whose rows are chosen by the viewTypes list. A "coursesSelect" row shows
 * the date or the stored course name, plus a hidden course spinner. Every other row is a diet card
 * filled from diets through dietIndices. Choosing a course writes the course position, id and name
 * to the package-named shared preferences and then calls CourseChangeListener. Tapping a card goes
 * through showAdThenOpenDiet, which counts clicks in preferences and shows the interstitial once
 * the count reaches 3; its FullScreenAdCallback later opens the diet. openDietOrWarn starts
 * DietExploreActivity when online and otherwise shows a no-connection dialog with retry.
 */
package app.diet;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.diet_list.DietExploreActivity;
import com.ixnonor.crafts.diet_list.DietListFragment;

import analytics.AppConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jump.rope.training.R;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class DietListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Rows read this list only through dietIndices, never by adapter position directly.
     */
    ArrayList<DietItem> diets;
    Activity activity;
    AppConfig helper;
    /**
     * Spinner labels and their ids, read at the same position, so a selection needs courseIds to
     * have an entry wherever courseNames does.
     */
    ArrayList<String> courseNames,

            courseIds;
    /**
     * When the click counter reaches 2, its adLoaded flag is cleared and loadInterstitialAd is
     * called on it.
     */
    DietListFragment fragment;
    /**
     * Maps an adapter position to an index in diets; it is read with the row's position, so it
     * must have entries up to the last diet row position.
     */
    ArrayList<Integer> dietIndices;
    /**
     * One entry per row; its size is the item count, and the entry "coursesSelect" picks the
     * course header while any other value gives a diet card.
     */
    ArrayList<String> viewTypes;
    /**
     * When null, showAdThenOpenDiet skips the ad branch and opens the diet directly.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;

    /**
     * May be null; it is only called after a selection that was not the first spinner callback of
     * a bind.
     */
    private CourseChangeListener courseChangeListener;

    public DietListAdapter2(Context context, Activity activity, ArrayList<DietItem> diets, com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd, AppConfig helper,
                            ArrayList<String> courseNames, ArrayList<String> courseIds, DietListFragment fragment, ArrayList<String> viewTypes,
                            ArrayList<Integer> dietIndices, CourseChangeListener courseChangeListener) {
        this.context = context;
        this.diets = diets;
        this.activity = activity;
        this.helper = helper;
        this.courseNames = courseNames;
        this.courseIds = courseIds;
        this.fragment = fragment;
        this.interstitialAd = interstitialAd;
        this.viewTypes = viewTypes;
        this.dietIndices = dietIndices;
        this.courseChangeListener = courseChangeListener;
    }

    /** A ViewHolder for displaying course items in the RecyclerView. */
    public static class CoursesSelectHolder extends RecyclerView.ViewHolder {


        TextView dateText, editPlanButton;
        RelativeLayout dietNameLayout;

        AppCompatSpinner courseSpinner;
        CoursesSelectHolder(View v) {
            super(v);
            dietNameLayout = (RelativeLayout) v.findViewById(R.id.dietNameLayout);
            dateText = (TextView) v.findViewById(R.id.dateText);
            // Binding makes this spinner INVISIBLE, so it is opened through editPlanButton rather
            // than tapped directly.
            courseSpinner = (AppCompatSpinner) v.findViewById(R.id.spinner);
            editPlanButton = (TextView) v.findViewById(R.id.editPlanButton);
        }


    }

    /** A ViewHolder for displaying diet plan details in the RecyclerView. */
        public static class DietItemHolder extends RecyclerView.ViewHolder {   // A ViewHolder for displaying diet plan details in a RecyclerView.

        final ImageView dietAppImg;   // The image view displaying the diet image.
        final TextView dietAppName;   // The text view showing the diet name.
        final ImageView dietBlurImg;   // The blurred image behind the diet image.

        CardView dietCard; // The card view wrapping the diet details.

        final TextView dietDesc;   // The text view displaying description of the diet.

        final TextView dietPlanDay; // The text view displaying the plan duration or day of the diet.
        final TextView todayDietName; // The text view showing today's diet name.
        final RelativeLayout dietContentLayout; // The layout containing the entire diet content.
        final TextView keyWorkText;                    // The text view showing key work details.


        /**
         * Constructs a new DietItemHolder.
         *
         * @param view The view for the diet item.
         */
        public DietItemHolder(View view) {
            super(view);

            this.dietAppName = view.findViewById(R.id.dietAppName);

            this.dietCard = view.findViewById(R.id.dietCard);

            this.dietDesc = view.findViewById(R.id.dietDesc);

            this.dietPlanDay = view.findViewById(R.id.dietPlanDay);

            this.todayDietName = view.findViewById(R.id.todayDietName);
            this.keyWorkText = view.findViewById(R.id.keyWorkText);
            this.dietAppImg = view.findViewById(R.id.dietAppImg);
            // Filled only on rows that pass the multiple-of-4 check in onBindViewHolder; other
            // rows keep the layout's default.
            this.dietBlurImg = view.findViewById(R.id.dietBlurImg);
            this.dietContentLayout = view.findViewById(R.id.dietContentLayout);

        }
    }

    // Builds the dialog shown without a connection; retry opens the diet once online.
    private AlertDialog buildNoConnectionDialog(Context context, String dietName, String appName,
                                                String dietData) {
        try {
            // Not cancelable, so back or an outside touch cannot close it; the user must pick
            // retry or cancel.
            AlertDialog dialog =  new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(context.getString(R.string.no_connection))
                    .setMessage(context.getString(R.string.no_internet))
                    .setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try{
                                // Retry checks the network again; if still offline, a fresh dialog
                                // is built and shown in place of the one the button press
                                // dismissed, so retry can repeat any number of times.
                                if(isNetworkAvailable(context)){
                                    // Same extras as openDietOrWarn, so DietExploreActivity
                                    // receives identical input from either path.
                                    Intent dietExploreIntent =  new Intent(context, DietExploreActivity.class);
                                    dietExploreIntent.putExtra("appName", appName);
                                    dietExploreIntent.putExtra("dietName", dietName);
                                    dietExploreIntent.putExtra("youOrAll", "all");
                                    dietExploreIntent.putExtra("dietData",dietData);
                                    context.startActivity(dietExploreIntent);
                                }
                                else {
                                    buildNoConnectionDialog(context, dietName, appName, dietData).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }


                        }
                    })
                    .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try{
                                dialog.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }



                        }
                    })
                    .create();

            return dialog;
        }catch (Exception e){
            e.printStackTrace();
        }


        return null;
    }

    /**
     * Opens the DietExploreActivity for the given diet or warns if no internet connection is available.
     *
     * @param dietName  The name of the selected diet.
     * @param context   The context where the diet details are to be opened.
     * @param appName   The name of the application.
     * @param dietData  The data associated with the selected diet.
     */
    public void openDietOrWarn(String dietName, Context context, String appName, String dietData) {
        // Common exit for every click path: called directly by showAdThenOpenDiet and, after an
        // ad, by FullScreenAdCallback and AdDismissListener.
        try{
            // If the connectivity check itself fails, isNetworkAvailable answers true and the
            // activity is started anyway.
            if(isNetworkAvailable(context)){
                Intent dietExploreIntent =  new Intent(context, DietExploreActivity.class);
                dietExploreIntent.putExtra("appName", appName);
                dietExploreIntent.putExtra("dietName", dietName);
                dietExploreIntent.putExtra("youOrAll", "all");
                dietExploreIntent.putExtra("dietData",dietData);
                context.startActivity(dietExploreIntent);
            }
            else {
                buildNoConnectionDialog(context, dietName, appName, dietData).show();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Replaces the ad used by showAdThenOpenDiet; a null value makes clicks skip the ad branch.
     */
    public void setInterstitialAd(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }
    //this to show the ad and open the details screen next clicking on of the course
    public void showAdThenOpenDiet(String dietName, Context context, String appName, String dietData){

        // The click counter lives in shared preferences, so it survives new adapter instances and
        // app restarts. All preference reads here use the adapter's own context, while the context
        // parameter only goes to the callback and to openDietOrWarn.
        int adShowCounter = this.context.getSharedPreferences(this.context.getPackageName(), MODE_PRIVATE).getInt("adShowCounter", 0);
        // An ad needs a count of at least 3, a non-null ad, showAds true and every purchase or
        // subscription flag false; any other case falls to the direct open below.
        if (adShowCounter >= 3 &&
                interstitialAd != null &&
                this.context.getSharedPreferences(this.context.getPackageName(), MODE_PRIVATE).getBoolean("showAds", false) &&
                !this.context.getSharedPreferences(this.context.getPackageName(), MODE_PRIVATE).getBoolean("purchased", false) &&
                !this.context.getSharedPreferences(this.context.getPackageName(), MODE_PRIVATE).getBoolean("monthlySubscribed", false) &&
                !this.context.getSharedPreferences(this.context.getPackageName(), MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) &&
                !this.context.getSharedPreferences(this.context.getPackageName(), MODE_PRIVATE).getBoolean("removeAdsPurchased", false) &&
                !this.context.getSharedPreferences(this.context.getPackageName(), MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)
        ) {
            // The diet is not opened here; the callback opens it after the ad is dismissed or
            // fails to show.
            interstitialAd.setFullScreenContentCallback(new FullScreenAdCallback(this, context, dietName, appName, dietData));
            //this to show ad after 3 plans in the courses click
            this.context.getSharedPreferences(this.context.getPackageName(), MODE_PRIVATE).edit().putInt("adShowCounter", 1).apply();
            // The ad is shown on the adapter's activity field, not on the context passed in.
            interstitialAd.show(activity);
        } else {
            // Counts this click. From a count of 0, clicks one to three raise it to 1, 2 and 3 and
            // open the diet directly. The fourth click shows the ad and sets the count back to 1,
            // so after the first ad, one ad appears on every third click.
            this.context.getSharedPreferences(this.context.getPackageName(), MODE_PRIVATE).edit().putInt("adShowCounter", this.context.getSharedPreferences(this.context.getPackageName(), MODE_PRIVATE).getInt("adShowCounter", 0) + 1).apply();
            try{
                openDietOrWarn(dietName, context, appName, dietData);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        // A count of 2 is two clicks before the next ad turn, so the fragment is asked to load a
        // new interstitial now, with adLoaded cleared first.
        if(this.context.getSharedPreferences(this.context.getPackageName(), MODE_PRIVATE).getInt("adShowCounter", 0) == 2){
            fragment.adLoaded = false;
            fragment.loadInterstitialAd();
        }
        // Only the direct branch can reach 4, when the count was 3 but an ad condition failed;
        // wrapping back to 1 keeps the cycle going, e.g. with ads off the count runs 1, 2, 3, 4→1.
        if(this.context.getSharedPreferences(this.context.getPackageName(), MODE_PRIVATE).getInt("adShowCounter", 0) >= 4){
            this.context.getSharedPreferences(this.context.getPackageName(), MODE_PRIVATE).edit().putInt("adShowCounter", 1).apply();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // pos is captured here and used later by the click listener, so it is the position at bind
        // time.
        final int pos = holder.getAdapterPosition();
        // Safe to cast below because the holder was created from the same viewTypes entry: view
        // type equals position.
        if(viewTypes.get(pos).equals("coursesSelect")){

            try{

                // Full weekday, two-digit day and full month name in the device locale,
                // upper-cased.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE dd MMMM", Locale.getDefault());
                String currentDate = simpleDateFormat.format(Calendar.getInstance().getTime()).toUpperCase();
                ((CoursesSelectHolder) holder).dateText.setText(currentDate);
                // Once currentCourseName is stored and non-empty, it replaces the date text.
                if(!context.getSharedPreferences(context.getPackageName(),MODE_PRIVATE).getString("currentCourseName", "").equals("")){
                    ((CoursesSelectHolder) holder).dateText.setText(context.getSharedPreferences(context.getPackageName(),
                            MODE_PRIVATE).getString("currentCourseName", ""));
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                // With null courseNames, this bind sets no spinner adapter and no listeners.
                if(courseNames!=null){

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                            android.R.layout.simple_list_item_1, courseNames);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    ((CoursesSelectHolder) holder).courseSpinner.setAdapter(adapter);
                    // Restores the stored course only when its index fits courseNames; -1 (nothing
                    // stored) or a list that has shrunk leaves the spinner on its first entry.
                    if (context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).getInt("currentCourseIdPos", -1) >= 0
                            && context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).getInt("currentCourseIdPos", -1) < courseNames.size()) {
                        ((CoursesSelectHolder) holder).courseSpinner.setSelection(context.getSharedPreferences(
                                context.getPackageName(), MODE_PRIVATE).getInt("currentCourseIdPos", 0));
                    }

                    // A one-element array so the anonymous listener can increment it; a new array
                    // is made per bind, so the first callback after every bind is skipped.
                    final int[] i = {0};
                    ((CoursesSelectHolder) holder).editPlanButton.setVisibility(View.VISIBLE);
                    ((CoursesSelectHolder) holder).courseSpinner.setVisibility(View.INVISIBLE);
                    ((CoursesSelectHolder) holder).editPlanButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((CoursesSelectHolder) holder).courseSpinner.performClick();
                        }
                    });

                    ((CoursesSelectHolder)holder).courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override

                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            try{
                                Bundle bundle = new Bundle();
                                // The analytics event is logged on every callback, including the
                                // setup callback that the next block ignores.
                                bundle.putString("language",activity.getSharedPreferences(
                                        activity.getPackageName(),MODE_PRIVATE).getString("languageset", "en"));
                                bundle.putString("app_id", activity.getPackageName());
                                bundle.putString("course_id", courseIds.get(position));
                                FirebaseAnalytics.getInstance(activity).logEvent("DifferentCourseIdClicked",bundle);

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                // The first callback comes from setting up the spinner, not from the user.
                                i[0]++;
                                if(i[0] > 1){
                                    Log.d("afawefaw", "pos value: " + position);
                                    // Three separate edits: currentCourseIdPos is what the next
                                    // bind restores, and currentCourseName replaces the date text.
                                    context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putInt("currentCourseIdPos",
                                            position).apply();
                                    context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putString("currentCourseId",
                                            courseIds.get(position)).apply();
                                    context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putString("currentCourseName",
                                            courseNames.get(position)).apply();

                                    // Runs after the writes; apply() updates the in-memory
                                    // preferences at once, so the listener already sees the new
                                    // course there.
                                    if(courseChangeListener != null){
                                        courseChangeListener.onCourseChanged();
                                    }
                                }



                            }catch (Exception e1){
                                e1.printStackTrace();
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }

        else {
            try{
                // Blurred backdrop only where pos is a multiple of 4, e.g. 0, 4, 8, and pos is not
                // diets.size() - 1; with 5 diets, position 4 gets no blur.
                if(pos % 4 == 0 && pos != diets.size() - 1){
                    if(diets.get(dietIndices.get(pos)).getImageUrl() != null && !diets.get(dietIndices.get(pos)).getImageUrl().equals("")){
                        // BlurTransformation takes radius 25 and sampling factor 6.
                        Glide.with(context)
                                .load(diets.get(dietIndices.get(pos)).getImageUrl()).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new BlurTransformation(25, 6))).into(((DietItemHolder) holder).dietBlurImg);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // The name is always set; description, keyword text and image are set only when
            // non-empty, otherwise the views keep what the layout or an earlier bind of this same
            // position left, since holders are not shared between positions.
            try{

                ((DietItemHolder) holder).dietAppName.setText(diets.get(dietIndices.get(pos)).getDietName().trim());
                //to set desc
                if(diets.get(dietIndices.get(pos)).getDescription() != null
                        && !diets.get(dietIndices.get(pos)).getDescription().equals("")){
                    ((DietItemHolder) holder).dietDesc.setText(diets.get(dietIndices.get(pos)).getDescription().trim());
                }
                //to set keywork
                if(diets.get(dietIndices.get(pos)).getKeyWordText() != null
                        && !diets.get(dietIndices.get(pos)).getKeyWordText().equals("")){
                    ((DietItemHolder) holder).keyWorkText.setText(diets.get(dietIndices.get(pos)).getKeyWordText().trim());
                }
                //to set image
                if(diets.get(dietIndices.get(pos)).getImageUrl() != null
                        && !diets.get(dietIndices.get(pos)).getImageUrl().equals("")){
                    // The default diet tile shows while the image loads.
                    Glide.with(((DietItemHolder) holder).dietAppImg)
                            .load(diets.get(dietIndices.get(pos)).getImageUrl())
                            .placeholder(androidx.core.content.res.ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null)).into(((DietItemHolder) holder).dietAppImg);
                }
                ((DietItemHolder) holder).dietCard.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try{
                                    Bundle bundle = new Bundle();
                                    bundle.putString("language",activity.getSharedPreferences(
                                            activity.getPackageName(),MODE_PRIVATE).getString("languageset", "en"));
                                    bundle.putString("app_id", activity.getPackageName());
                                    FirebaseAnalytics.getInstance(activity).logEvent("courseCardClicked",bundle);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // Stores the tapped card's image URL before navigating; if the URL
                                // is null, putString removes the key instead.
                                context.getSharedPreferences(context.getPackageName(),MODE_PRIVATE).edit()
                                        .putString("imageTop",diets.get(dietIndices.get(pos)).getImageUrl()).apply();

                                // pos is fixed at bind time, but the diet is looked up through
                                // dietIndices only when the card is tapped.
                                showAdThenOpenDiet(diets.get(dietIndices.get(pos)).getDietName(), context, diets.get(dietIndices.get(pos)).getAppName(),
                                        diets.get(dietIndices.get(pos)).getDietData());
                            }
                        }
                );
            }catch (Exception e){
                e.printStackTrace();
            }
        }



    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so onCreateViewHolder can read viewTypes with it,
        // and a holder is only ever reused for the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        // The row count comes from viewTypes, not diets.
        return viewTypes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the position here, so the layout follows that position's viewTypes entry.
        if(viewTypes.get(viewType).equals("coursesSelect")){
            View view2 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.courses_select_view, parent, false);
            return new CoursesSelectHolder(view2);
        }else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.diet_list_content_large, parent, false);
            return new DietItemHolder(view);
        }

    }

    // Returns whether a network is connected; assumes connected if the check fails.
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, which is
            // reported as offline.
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
