/*
 * Shows a swipeable series of articles fetched as JSON, and reads each article's paragraphs aloud
 * with the platform TextToSpeech engine. onCreateView builds the pager once, starts tts and calls
 * loadArticles. The HTTP success handler fills the shared articles list in reverse order and
 * starts ArticleLoadTask, which hides the progress view and refreshes ArticlePagerAdapter so it
 * builds one page per article. All pages share one TextToSpeech instance and the fields
 * paragraphIndex and articleIndex: a page's buttons speak a paragraph and advance paragraphIndex,
 * and the page's UtteranceProgressListener moves on to the next paragraph when one finishes. Short
 * share links are made per article with Firebase Dynamic Links as pages are selected, and speech
 * stops in onPause, on any page scroll and in onDestroy.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.CustomViewPager;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.FilterCriteria;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import jump.rope.training.R;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import org.json.JSONArray;

import androidx.core.content.res.ResourcesCompat;

/**
 * Holds the pager's data and reading state as plain fields. The adapter, the listeners and the
 * HTTP callbacks are inner classes that read and write these fields directly.
 */
public class ArticleSlidingFragment extends Fragment {

    /**
     * Inflated once and kept, so later onCreateView calls return it again without repeating the
     * load or the listener setup.
     */
    View rootView;
    ArticlePagerAdapter pagerAdapter;
    /**
     * Fragment-wide rather than per page, so the end-of-article snackbar appears at most once
     * across all pages.
     */
    boolean snackbarShown=false;
    boolean loadingStarted=false;
    private View progressView;
    /**
     * Static, so it is shared by every instance; onCreateView sets it true and this class never
     * clears it.
     */
    public static boolean isFragmentShown;
    /**
     * Taken from the hosting SecondMainActivity's analytics field. When that field is null or the
     * cast fails, a new config is built with null extras. loadArticles uses it for the query
     * strings and the HTTP client.
     */
    analytics.AppConfig utils;
    public CustomViewPager viewPager;
    View tutorialOverlay;
    boolean isRefreshing=false;
    /**
     * Filled only by loadArticles' success handler, and getCount reads its size, so the pager has
     * no pages until ArticleLoadTask calls notifyDataSetChanged. The FilterCriteria fields hold
     * different data than their names: title, JSON author in thumbnail, article id in language,
     * cover image URL in author, paragraphs in tags, paragraph images in categories and the share
     * link in url.
     */
    private ArrayList<FilterCriteria> articles;
    /**
     * Mirrors the persisted "scrolled" preference, which is set once the user reaches the third
     * page.
     */
    boolean scrolled=false;
    /**
     * Value of the "id" argument. When it is empty or null, loadArticles requests the general feed
     * instead of one article.
     */
    String articleId="";

    /**
     * A single engine for all pages. initTextToSpeech creates it, and onDestroy shuts it down and
     * sets it to null; each null check guards against use after that.
     */
    public TextToSpeech tts = null;
    /**
     * Index of the next paragraph to read, not the one playing. Every speak call passes
     * paragraphIndex++, so while paragraph 2 plays this holds 3.
     */
    int paragraphIndex=0;
    /**
     * The page whose paragraphs onDone keeps reading. onPageSelected and the listen button set it.
     */
    int articleIndex=0;

    @Override
    public void onPause() {
        // Only stops the current utterance. The engine stays alive and paragraphIndex is kept, so
        // after a resume the listen button continues from the next paragraph.
        try {
            if (tts != null) {
                tts.stop();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // Lets onOptionsItemSelected receive menu clicks for this fragment.
            setHasOptionsMenu(true);
        }catch(Exception e){e.printStackTrace();}

        isFragmentShown=true;
        // Everything inside runs only on the first call for this instance.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.onboarding_viewpager, container, false);
            try {

                // A ClassCastException or a null activity drops into the catch, which builds the
                // same fallback config.
                utils = ((SecondMainActivity) getActivity()).analytics;
                if(utils==null){
                    utils=new analytics.AppConfig(getActivity(),null,null);
                }
            }catch (Exception e){
                utils=new analytics.AppConfig(getActivity(),null,null);
            }

            try {
                progressView = rootView.findViewById(R.id.progressView);

                progressView.setVisibility(View.VISIBLE);
                // Swallow taps while the articles are loading
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                    }
                });
            }catch(Exception e){e.printStackTrace();}

            try {
                // Started before loading so the engine can finish its asynchronous init while the
                // network request runs.
                initTextToSpeech();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Bundle params = new Bundle();
                // The language preference defaults to "en" when unset. The same key chooses the
                // speech locale and some request parameters.
                String lang = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                params.putString("language", lang);
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                mFirebaseAnalytics.logEvent("articlePageLoaded", params);
            }catch(Exception e){e.printStackTrace();}

            try{
                // If getArguments returns null, this throws and the catch leaves articleId empty,
                // so the general feed is loaded.
                articleId=getArguments().getString("id");
            }catch(Exception e){e.printStackTrace();}

            try{
                articles = new ArrayList<>();
            }catch(Exception e){e.printStackTrace();}

            // The adapter starts with the empty list, so the pager shows nothing until the success
            // handler fills articles.
            try{pagerAdapter =  new ArticlePagerAdapter(getContext());}catch(Exception e){e.printStackTrace();}

            try {
                analytics.AppConfig.trackEvent("Articles page", "Loaded", analytics.AppConfig.simCountry, true);
            }catch(Exception e){e.printStackTrace();}

            try {
                scrolled=getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getBoolean("scrolled",false);
            }catch(Exception e){e.printStackTrace();}

            viewPager = rootView.findViewById(R.id.viewpager);
            try{
                tutorialOverlay=rootView.findViewById(R.id.tutorialOverlay);
                // The overlay is hidden from the start; later code paths only set it to GONE
                // again.
                tutorialOverlay.setVisibility(View.GONE);
            }catch(Exception e){e.printStackTrace();}
            // The adapter is attached before loadArticles runs, so the success path only has to
            // notify it.
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                    try{
                        // This callback fires on every frame of any drag or settle. Even a small
                        // swipe therefore resets reading to the first paragraph and stops speech.
                        paragraphIndex = 0;
                    }catch(Exception e){e.printStackTrace();}

                    try {
                        if (tts != null && tts.isSpeaking()) {
                            tts.stop();
                        }
                    }catch(Exception e){e.printStackTrace();}
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageSelected(int i) {

                    try{
                        // onDone reads articleIndex, so from here on a finished paragraph leads
                        // into this page's text.
                        articleIndex=i;
                    }catch(Exception e){e.printStackTrace();}

                    try{

                    // Prepare share links for the current and the next article
                    try{
                        // Only articles without a url get a request, so a link that fetchShareLink
                        // already stored is not fetched again. On the last page i+1 is past the
                        // end: get throws after the current article has been handled, and the
                        // catch below absorbs the exception.
                        if(articles.get(i).getUrl()==null || articles.get(i).getUrl().isEmpty()){
                            fetchShareLink(i, getActivity());
                        }
                        if(articles.get(i+1).getUrl()==null || articles.get(i+1).getUrl().isEmpty()){
                            fetchShareLink(i+1, getActivity());
                        }
                    }catch(Exception e){
                        try {
                            e.printStackTrace();
                        }catch(Exception e1){e1.printStackTrace();}
                    }

                    // i>1 means the third page or later. The flag is saved to preferences so
                    // ArticleLoadTask's tutorial logic sees it on later visits.
                    if(i>1){
                        scrolled = true;
                        getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("scrolled",true).apply();
                        try {
                            Bundle params = new Bundle();
                            String lang = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                            params.putString("language", lang);
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                            mFirebaseAnalytics.logEvent("articlePageSwipedforNext", params);
                        }catch(Exception e){e.printStackTrace();}
                    }

                    // Any page after the first hides the tutorial overlay.
                    if(i>0){
                        try{
                            tutorialOverlay.setVisibility(View.GONE);
                        }catch(Exception e){e.printStackTrace();}

                    }
                    }catch(Exception e){e.printStackTrace();}

                }
            });
            // Without connectivity no request is made. progressView, shown above, is hidden in
            // ArticleLoadTask after a successful parse or in onFailure when the request fails.
            if(analytics.AppConfig.checkConnectivity(getContext(),true)) {
                loadArticles();
            }

        }
        return rootView;
    }

    /**
     * Builds one page per entry in articles. ViewPager creates and destroys pages as the user
     * swipes, and every page's buttons drive the fragment's single tts.
     */
    private class ArticlePagerAdapter extends PagerAdapter {

        private Context context;

        public ArticlePagerAdapter( Context context){

            this.context = context;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager drop and rebuild every existing page on
            // notifyDataSetChanged, so pages built before the data arrived are replaced.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page layout itself, so the key object and the page view
            // are the same.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {

            return articles.size();
        }



        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            try {
                // Logged for every page the pager builds, including neighbouring pages built ahead
                // of a swipe. getLanguage holds the article id here.
                analytics.AppConfig.trackEvent("Article loaded",
                        articles.get(position).getLanguage(), analytics.AppConfig.simCountry, true);
            }catch(Exception e){e.printStackTrace();}

            try {
                analytics.AppConfig.trackEvent("Article loaded name",
                        articles.get(position).getTitle(), analytics.AppConfig.simCountry, true);
            }catch(Exception e){e.printStackTrace();}


                // Any position past the first counts as a swipe, including pages the pager builds
                // in advance.
                if(position>0){

                    try {
                        analytics.AppConfig.trackEvent("Article swiped",
                                articles.get(position).getLanguage(), analytics.AppConfig.simCountry, true);
                    }catch(Exception e){e.printStackTrace();}
                }

            ViewGroup layout = null;
            try {
                LayoutInflater inflater = LayoutInflater.from(context);

                layout = (ViewGroup) inflater.inflate(R.layout.article_layout_new, container, false);
                // The page is added to the container before its views are filled. An exception
                // later in this block still leaves the page attached and returned.
                container.addView(layout);
                TextView authorText = layout.findViewById(R.id.authorText);
                TextView dateText = layout.findViewById(R.id.dateText);
                TextView mainTitle = layout.findViewById(R.id.main_title);
                ImageView mainImg = layout.findViewById(R.id.main_image);
                LinearLayout listenBtn = layout.findViewById(R.id.listen_button);
                LinearLayout listenBtnOn = layout.findViewById(R.id.listen_button_on);
                CardView ttsControlView = layout.findViewById(R.id.ttsControlView);


                ImageView skipPrivious = layout.findViewById(R.id.skipPrevious);
                ImageView playAndPause = layout.findViewById(R.id.playAndPause);
                ImageView stopTtsBtn = layout.findViewById(R.id.stopTtsBtn);
                ImageView skipNext = layout.findViewById(R.id.skipNext);

                // Reads the paragraphs one after another and resets the controls at the end
                final UtteranceProgressListener pageListener = new UtteranceProgressListener() {
                            @Override
                            public void onDone(String utteranceId) {

                                try {
                                    if (tts != null) {
                                        // Indexes articleIndex's paragraphs, not position's,
                                        // because the engine may be holding a listener that
                                        // another page registered.
                                        if (paragraphIndex < articles.get(articleIndex).getTags().size()) {

                                            // Speaks the next paragraph and advances the index.
                                            // With 3 paragraphs, the chain plays 1 and then 2
                                            // after 0, then finds paragraphIndex at 3 and takes
                                            // the reset branch.
                                            speak(articles.get(articleIndex).getTags().get(paragraphIndex++));
                                        } else {
                                            // The UI reset is posted to listenBtn's thread because
                                            // onDone can be called off the main thread.
                                            listenBtn.post(new Runnable() {
                                                @Override
                                                public void run() {
                                            try {

                                                if (tts != null && tts.isSpeaking()) {
                                                    tts.stop();
                                                }
                                                listenBtn.setVisibility(View.VISIBLE);
                                                listenBtnOn.setVisibility(View.INVISIBLE);
                                                Animation listenBtnSlideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                                                listenBtn.startAnimation(listenBtnSlideIn);
                                                Log.d("articleTtsPos","1 bottom: ");
                                            } catch (Exception e) {
                                                Log.d("articleTtsPos","error one: "+ e.getMessage());
                                                e.printStackTrace();
                                            }

                                            try {

                                                Animation slidePushDownOutAni = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                                ttsControlView.startAnimation(slidePushDownOutAni);
                                                ttsControlView.setVisibility(View.GONE);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                                }
                                            });
                                            // Runs immediately, outside the posted runnable, so
                                            // the next listen tap starts from the first paragraph.
                                            paragraphIndex = 0;
                                        }
                                    }
                                }catch(Exception e){
                                    Log.d("articleTtsPos","main error: "+ e.getMessage());
                                    e.printStackTrace();
                                }
                                Log.d("articleTtsPos","tts ended");
                            }

                            @Override
                            public void onError(String utteranceId) {

                            }

                            @Override
                            public void onStart(String utteranceId) {

                            }
                        };

                try{
                    if (tts != null) {
                        // The engine holds one listener, so each page built replaces the previous
                        // page's listener. Because the pager also builds neighbouring pages, every
                        // control below registers its own pageListener again before speaking.
                        tts.setOnUtteranceProgressListener(pageListener);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

                // getAuthor holds the cover image URL, which is the first "img" entry from the
                // JSON. The placeholder shows until the image loads, or stays if loading fails.
                RequestBuilder gl = (RequestBuilder) Glide.with(context)
                        .load(articles.get(position).getAuthor()).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.tile_default_diet, null));

                gl.into(mainImg);

                skipPrivious.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            if (tts != null) {
                                tts.setOnUtteranceProgressListener(pageListener);
                            }

                            // paragraphIndex is one past the paragraph playing, so subtracting 2
                            // steps back one paragraph. Example: while paragraph 3 plays,
                            // paragraphIndex 4 becomes 2; paragraph 2 is spoken and 3 is left.
                            if (paragraphIndex > 1) {
                                paragraphIndex -= 2;
                                if (tts != null && paragraphIndex < articles.get(position).getTags().size()) {

                                    // The play button switches to the pause icon because speech is
                                    // now running.
                                    speak(articles.get(position).getTags().get(paragraphIndex++));
                                    ((RequestBuilder) Glide.with(context)
                                            .load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                            .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)))
                                            .into(playAndPause);
                                }
                            } else if (paragraphIndex == 1) {
                                // While the first paragraph plays, it restarts from the beginning.
                                // At 0 nothing has been read yet, so the tap does nothing.
                                paragraphIndex = 0;
                                if (tts != null && articles.get(position).getTags().size() > 0) {
                                    speak(articles.get(position).getTags().get(paragraphIndex++));
                                    ((RequestBuilder) Glide.with(context)
                                            .load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                            .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)))
                                            .into(playAndPause);
                                }
                            }
                        }catch (Exception e){e.printStackTrace();}
                    }
                });

                stopTtsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            if (tts != null && tts.isSpeaking()) {
                                tts.stop();
                            }

                            // paragraphIndex is not reset, so a later listen tap continues after
                            // the last paragraph that started.
                            listenBtn.setVisibility(View.VISIBLE);
                            listenBtnOn.setVisibility(View.INVISIBLE);
                            Animation listenBtnSlideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                            listenBtn.startAnimation(listenBtnSlideIn);
                        }catch(Exception e){e.printStackTrace();}

                        try {
                            // Hidden at once without an animation, unlike the listenBtnOn path,
                            // which animates first.
                            ttsControlView.setVisibility(View.GONE);
                        }catch (Exception e){e.printStackTrace();}

                    }
                });

                skipNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // speak uses QUEUE_FLUSH, so the playing paragraph is dropped and
                            // reading jumps to paragraphIndex. Past the last paragraph the tap
                            // does nothing and the icon is unchanged.
                            if (tts != null && paragraphIndex < articles.get(position).getTags().size()) {
                                tts.setOnUtteranceProgressListener(pageListener);
                                speak(articles.get(position).getTags().get(paragraphIndex++));
                                ((RequestBuilder) Glide.with(context)
                                        .load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                        .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)))
                                        .into(playAndPause);
                            }
                        }catch (Exception e){e.printStackTrace();}
                    }
                });

                try {
                    playAndPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            try {
                                if (tts != null) {

                                    if (tts.isSpeaking()) {
                                        // Pausing stops speech but leaves paragraphIndex one past
                                        // the interrupted paragraph, which the resume branch
                                        // relies on.
                                        tts.stop();
                                        ((RequestBuilder) Glide.with(context)
                                                .load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_play_arrow_black, null))
                                                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_play_arrow_black, null)))
                                                .into(playAndPause);

                                    } else {
                                        tts.setOnUtteranceProgressListener(pageListener);
                                        ((RequestBuilder) Glide.with(context)
                                                .load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)))
                                                .into(playAndPause);

                                        // Resume by repeating the paragraph that was interrupted
                                        if (paragraphIndex > 0) {
                                            // Example: pausing during paragraph 2 leaves
                                            // paragraphIndex at 3; this sets it to 2, speaks
                                            // paragraph 2 again and leaves 3.
                                            paragraphIndex--;
                                            if (tts != null && paragraphIndex < articles.get(position).getTags().size()) {
                                                speak(articles.get(position).getTags().get(paragraphIndex++));
                                            }
                                        } else if (paragraphIndex == 0) {
                                            // At 0 reading starts from the first paragraph.
                                            if (tts != null && paragraphIndex < articles.get(position).getTags().size()) {
                                                speak(articles.get(position).getTags().get(paragraphIndex++));
                                            }
                                        }
                                    }
                                }
                            }catch(Exception e){e.printStackTrace();}

                        }
                    });
                }catch(Exception e){e.printStackTrace();}


                    try{
                        listenBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                if (tts != null) {
                                    tts.setOnUtteranceProgressListener(pageListener);
                                }
                                // When every paragraph has already been read, no speech starts and
                                // the buttons keep their state, but the control card below still
                                // slides in.
                                if (tts != null && paragraphIndex < articles.get(position).getTags().size()) {
                                    speak(articles.get(position).getTags().get(paragraphIndex++));

                                    Animation slideOutRight = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
                                    listenBtn.startAnimation(slideOutRight);

                                    // Swap the buttons once the slide-out animation has run
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            listenBtn.setVisibility(View.INVISIBLE);
                                            listenBtnOn.setVisibility(View.VISIBLE);
                                        }
                                    }, 470);
                                }
                                }catch(Exception e){e.printStackTrace();}

                                try {
                                    // Set after speech starts so that onDone, which reads
                                    // articleIndex, continues with this page even if another page
                                    // was selected last.
                                    articleIndex=position;
                                }catch(Exception e){e.printStackTrace();}

                                try {
                                    ttsControlView.setVisibility(View.VISIBLE);
                                    Animation articleMusicControlSlideUp = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
                                    ttsControlView.startAnimation(articleMusicControlSlideUp);
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }catch (Exception e){e.printStackTrace();}


                    try {
                        listenBtnOn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                try {
                                if (tts != null && tts.isSpeaking()) {
                                    tts.stop();
                                }
                                listenBtn.setVisibility(View.VISIBLE);
                                listenBtnOn.setVisibility(View.INVISIBLE);
                                Animation listenBtnSlideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                                listenBtn.startAnimation(listenBtnSlideIn);
                                }catch(Exception e){e.printStackTrace();}

                                    try {
                                        Animation slidePushDownOutAni = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                        ttsControlView.startAnimation(slidePushDownOutAni);
                                        // ttsControlView stays VISIBLE for 470 ms so push_down_out
                                        // can play on it before it is removed.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ttsControlView.setVisibility(View.GONE);

                                            }
                                        }, 470);
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                    }


                            }
                        });
                    }catch (Exception e){e.printStackTrace();}

                // getThumbnail holds the JSON "Author" value, but authorText is hidden a few lines
                // below.
                mainTitle.setText(articles.get(position).getTitle());
                authorText.setText(articles.get(position).getThumbnail());
                mainTitle.setLineSpacing(0.1f, 1f);


                // A missing font asset makes createFromAsset throw, which ends the whole page
                // setup in the outer catch.
                authorText.setTypeface(Typeface.createFromAsset(context.getAssets(),"Roboto-Light.ttf"));
                dateText.setTypeface(Typeface.createFromAsset(context.getAssets(),"Roboto-Regular.ttf"));
                authorText.setVisibility(View.GONE);

                LinearLayout LL = layout.findViewById(R.id.recyclerView);

                // getTags is the paragraph list. If the JSON had no "decsription" it is null, size
                // throws, and the outer catch leaves the page without paragraphs or the scroll
                // listener.
                for (int i = 0; i < articles.get(position).getTags().size(); i++) {
                    // Inflated without a parent, so it receives LinearLayout's default layout
                    // params when added to LL; the margin cast below depends on this.
                    LinearLayout inflatedLayout = (LinearLayout)View.inflate(getContext(), R.layout.para_article_layout, null);

                    try{
                        TextView textView = inflatedLayout.findViewById(R.id.main_title1);
                        textView.setTypeface(Typeface.createFromAsset(context.getAssets(),"Roboto-Regular.ttf"));
                        // An empty first paragraph makes substring(0,1) throw. The catch below
                        // leaves that paragraph blank and the loop goes on.
                        if(i==0){
                            // Enlarged initial letter for the first paragraph
                            String str = articles.get(position).getTags().get(i).substring(0,1).toUpperCase()+
                                    articles.get(position).getTags().get(i).substring(1);
                            Spannable spanRange = new SpannableString(str);
                            // 2.5f draws the first character at two and a half times the text
                            // size. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span on that one character.
                            RelativeSizeSpan sizeSpan150 = new RelativeSizeSpan(2.5f);
                            spanRange.setSpan(sizeSpan150,0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textView.setText(spanRange, TextView.BufferType.SPANNABLE);
                        }else {
                            textView.setText(articles.get(position).getTags().get(i));
                        }
                        Log.d("articledata", articles.get(position).getTags().get(i));
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    try {

                        // Paragraph i takes image i of categories, which is "img" entry i+1.
                        // Example: 4 image URLs give a cover plus images for paragraphs 0 to 2,
                        // and paragraph 3 gets none.
                        if (articles.get(position).getCategories().size() > i) {
                            ((RequestBuilder) Glide.with(context)
                                    .load(articles.get(position).getCategories().get(i))
                                    .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.tile_default_diet, null)))
                                    .into((ImageView) inflatedLayout.findViewById(R.id.main_image1));
                        }
                    }catch(Exception e){e.printStackTrace();}

                    LL.addView(inflatedLayout);
                    // Only the last paragraph gets a 50 dp bottom margin, converted to pixels by
                    // the screen density: at density 2.0 that is 100 px.
                    if(i==articles.get(position).getTags().size()-1){
                        LinearLayout.LayoutParams layoutParams =
                                (LinearLayout.LayoutParams) inflatedLayout.getLayoutParams();
                                layoutParams.bottomMargin = (int)(50 * getResources().getDisplayMetrics().density);
                        inflatedLayout.setLayoutParams(layoutParams);
                    }
                }

                ScrollView mainScroll= layout.findViewById(R.id.mainscroll);
                BottomNavigationView bottomNavigationView=layout.findViewById(R.id.BottomNavigation);
                mainScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {

                        try {
                            if (mainScroll != null) {
                                // Distance from the visible bottom to the bottom of the content;
                                // it reaches 0 at the end. Example: content bottom 3000, view
                                // height 1800 and scrollY 1200 give 0.
                                int scrollDifference = (mainScroll.getChildAt(0).getBottom() - (mainScroll.getHeight() + mainScroll.getScrollY()));
                                if (scrollDifference <= 0) {

                                    // Hint once when the end of the article is reached
                                    if (!snackbarShown) {
                                        Snackbar.make(bottomNavigationView, "Swipe to read more articles", Snackbar.LENGTH_SHORT).show();
                                        snackbarShown = true;
                                    }
                                }
                            }
                        }catch(Exception e){e.printStackTrace();}
                    }

                });

            }catch(Exception e){e.printStackTrace();}

            // null only when inflation itself failed.
            return layout;
        }


    }

    /**
     * doInBackground does nothing. The task exists so that onPostExecute runs on the main thread
     * after the parse.
     */
    public class ArticleLoadTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                progressView.setVisibility(View.GONE);
            }catch(Exception e){e.printStackTrace();}

            try {
                // Because getItemPosition returns POSITION_NONE, this rebuilds every page from the
                // filled list.
                pagerAdapter.notifyDataSetChanged();
                // One-shot delay of 1500 ms. onTick does nothing, and onFinish fires once.
                new CountDownTimer(1500, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        try {
                            Random r = new Random();
                            if (scrolled == false) {
                                tutorialOverlay.setVisibility(View.GONE);
                            } else {
                                // nextInt(5) returns 0 to 4, so the toast appears on about one
                                // load in five, and only for users who have already swiped.
                                if (r.nextInt(5) == 1) {
                                    Toast.makeText(getActivity(), "Swipe to read more articles", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }catch(Exception e){e.printStackTrace();}
                    }
                }.start();
            }catch(Exception e){
                e.printStackTrace();
                // If the refresh failed, the first page's share link is skipped.
                return;
            }

            try {
                // Page 0 appears without a swipe, so its link is requested here; later pages get
                // theirs through onPageSelected.
                fetchShareLink(0,getActivity());
            }catch(Exception e){e.printStackTrace();}

        }
    }

    /**
     * Creates a short share link for article i and stores it in that article's url when the
     * request succeeds. A failure leaves url empty, so a later selection of that page tries again.
     */
    void fetchShareLink(final int i, final Activity activity){

        // getLanguage holds the article id, so the link path ends with that id.
        Uri baseUrl = Uri.parse("https://recipes.example/article/"+articles.get(i).getLanguage());
        // A long link is built first, with an Android minimum version of 13, and is then passed to
        // the shortening request.
        Uri dynamicLinkUri = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(baseUrl)
                .setDomainUriPrefix("applinks.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().setMinimumVersion(13).build())
                .buildDynamicLink()
                .getUri();

        // The listener is bound to activity, so Play services removes it if that activity stops
        // before the result arrives.
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(dynamicLinkUri).setDomainUriPrefix("applinks.example").buildShortDynamicLink().addOnCompleteListener(activity, new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {
                try {
                    if (task.isSuccessful()) {
                        Uri uri = task.getResult().getShortLink();

                        // uri + "" stores the Uri in its string form.
                        articles.get(i).setUrl(uri + "");

                    }
                }catch(Exception e){e.printStackTrace();}
            }
        });
    }

    /**
     * Builds the request URL, fetches a JSON array of articles and hands it to the pager.
     * onCreateView calls it only when the connectivity check passes.
     */
    public void loadArticles(){

        try {
            String url = "";
            // Without an article id, the feed is requested with utils.buildQueryString. With an
            // id, that article is requested using the URL-encoded id plus utils.buildParams.
            if (articleId == null || articleId.isEmpty()) {
                try {
                    // One package name adds a fixed appname parameter. The catch branch builds the
                    // same URL without that parameter.
                    if (getActivity().getPackageName().equals("rstream.diy.papercrafts")) {
                        url = "https://recipes.example/otherapps/videoFeeds/article_json.php" + utils.buildQueryString(getActivity()) + "&appname=com.ixnonor.crafts";
                    } else {
                        url = "https://recipes.example/otherapps/videoFeeds/article_json.php" + utils.buildQueryString(getActivity());
                    }
                }catch(Exception e){
                    url="https://recipes.example/otherapps/videoFeeds/article_json.php"+utils.buildQueryString(getActivity());
                    e.printStackTrace();
                }
            } else {
                try {
                    if (getActivity().getPackageName().equals("rstream.diy.papercrafts")) {
                        url = "https://recipes.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + utils.buildParams(getActivity()) + "&appname=com.ixnonor.crafts";
                    } else {
                        url = "https://recipes.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + utils.buildParams(getActivity());

                    }
                }catch(Exception e){
                    url="https://recipes.example/otherapps/videoFeeds/article_json.php?id="+URLEncoder.encode(articleId)+utils.buildParams(getActivity());
                    e.printStackTrace();
                }
            }
            // For two other package names, the appname parameter gets a suffix chosen from the
            // languageset preference. Languages not listed here add nothing.
            if (getActivity().getPackageName().equals("com.ixnonor.ketorecipes")) {
                if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_ar";
                } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ru")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_ru";
                } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_fr";
                } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("es")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_es";
                } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("pl")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_pl";
                }

            } else if (getContext().getPackageName().equals("learn.all.anime.drawing")) {
                if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar")) {
                    url = url + "&appname=learn.all.anime.drawing_ar";
                } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr")) {
                    url = url + "&appname=learn.all.anime.drawing_fr";
                } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("th")) {
                    url = url + "&appname=learn.all.anime.drawing_th";
                }
            }

            utils.getAsyncClient().get(getActivity(), url,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers, byte[] response) {

                            try {
                                // Decoded with the default charset, which is UTF-8 on Android.
                                String res = new String(response);
                                JSONArray jsonArray = new JSONArray(res);
                                // Title, Author, id, the first img entry and hastags are required.
                                // A missing one throws out of this loop, so the rest of the parse
                                // is skipped and ArticleLoadTask is not started.
                                for (int i=0;i<jsonArray.length();i++) {
                                    FilterCriteria article=new FilterCriteria();
                                    article.setTitle(jsonArray.getJSONObject(i).getString("Title"));
                                    article.setThumbnail(jsonArray.getJSONObject(i).getString("Author"));
                                    article.setLanguage(jsonArray.getJSONObject(i).getString("id"));
                                    article.setAuthor(jsonArray.getJSONObject(i).getJSONArray("img").getString(0));
                                    // The hashtags are stored as the array's JSON text.
                                    article.setTagsText(jsonArray.getJSONObject(i).getJSONArray("hastags").toString());

                                    // Stays null when "decsription" is absent, and instantiateItem
                                    // then builds no paragraphs for that article.
                                    ArrayList<String> descriptions=null;
                                    try{
                                        JSONArray descArry=jsonArray.getJSONObject(i).getJSONArray("decsription");
                                        descriptions=new ArrayList<>();
                                        for(int j=0; j<descArry.length(); j++){
                                            descriptions.add(descArry.getString(j));
                                        }
                                    }catch(Exception e){e.printStackTrace();}

                                    // The first image is the cover, the rest belong to the paragraphs
                                    ArrayList<String> images=null;
                                    try{
                                        JSONArray imgArry=jsonArray.getJSONObject(i).getJSONArray("img");
                                        images=new ArrayList<>();
                                        for(int j=1; j<imgArry.length(); j++){
                                            images.add(imgArry.getString(j));
                                        }
                                    }catch(Exception e){e.printStackTrace();}

                                    article.setTags(descriptions);
                                    article.setCategories(images);

                                    articles.add(article);
                                }

                                // Pages appear in reverse of the server's order: the last JSON
                                // item becomes page 0.
                                Collections.reverse(articles);

                                // THREAD_POOL_EXECUTOR lets the task run beside other AsyncTasks
                                // instead of waiting in the default serial queue.
                                new ArticleLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, byte[] response, Throwable e) {
                            try {
                                // The pager stays empty, and nothing in this class retries the
                                // request.
                                progressView.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), "Could not load articles", Toast.LENGTH_SHORT).show();
                            }catch(Exception e1){e1.printStackTrace();}
                        }

                    });
        }catch(Exception e){e.printStackTrace();}
    }


    /**
     * Creates the engine. The listener runs later, once the engine is bound, and chooses the voice
     * language.
     */
    public void initTextToSpeech() {

        try {
            tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    try {
                        try {

                            if (status == TextToSpeech.SUCCESS) {

                                // 0 equals LANG_AVAILABLE, so if setLanguage throws, the result is
                                // treated as supported.
                                int result = 0;
                                try {
                                    // For "en" the device locale is used. Any other value is used
                                    // as a language tag; for example, "fr" selects French.
                                    if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("en")) {
                                        result = tts.setLanguage(Locale.getDefault());
                                    } else {
                                        result = tts.setLanguage(Locale.forLanguageTag(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").toLowerCase()));
                                    }
                                }catch(Exception e){
                                    try {
                                        e.printStackTrace();
                                    }catch (Exception e1){
                                        e1.printStackTrace();
                                    }
                                }

                                // Only logged; nothing here stops the reading controls from being
                                // used.
                                if (result == TextToSpeech.LANG_MISSING_DATA
                                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                    Log.e("TTS", "This Language is not supported");
                                } else {
                                    Log.e("TTS", "Initilization Success!");
                                }
                            } else {
                                Log.e("TTS", "Initilization Failed!");
                            }
                        }catch(Exception e){e.printStackTrace();}
                    }catch(Exception e){e.printStackTrace();}
                }
            });

        } catch (Exception e) {
            try {
                e.printStackTrace();
            }catch(Exception e1){
                e1.printStackTrace();
            }
        }
    }

    /**
     * QUEUE_FLUSH drops anything queued or playing, so each call replaces the current paragraph.
     * Every call uses the same utterance id, so onDone cannot tell paragraphs apart and relies on
     * paragraphIndex.
     */
    private void speak(String paragraphTxt) {
        try {

            Log.e("tts callback text", paragraphTxt);

            // Null or empty paragraphs start no utterance. onDone then never fires for them, and
            // the paragraph-to-paragraph chain stops there.
            if (tts != null && paragraphTxt != null && !paragraphTxt.isEmpty()) {
                tts.speak(paragraphTxt, TextToSpeech.QUEUE_FLUSH, null, "article_speak");
            }else{
                Log.e("tts", "tts is null");
            }
        }catch(Exception e){e.printStackTrace();}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item with this id is consumed with no action; every other item goes to the
        // superclass.
        if (item.getItemId() == R.id.twitter) {

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        try {
            // Any paragraph being read is stopped and tts is shut down before super runs.
            if (tts != null) {
                // Setting tts to null afterwards makes the tts != null checks in pageListener and
                // the button handlers skip the engine from then on.
                tts.stop();
                tts.shutdown();
                tts = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
