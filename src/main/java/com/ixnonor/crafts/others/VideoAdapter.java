/*
 * Runs a RecyclerView list of video cards, with a horizontal article list placed in rows 4 and 5.
 * getItemViewType returns the position, so onCreateViewHolder can tell article rows from video
 * rows and pick a card layout from slidingMode. onBindViewHolder fills each video card's text,
 * colored tag chips and Glide thumbnail. It also sets click handlers that open content through
 * SecondMainActivity and, outside unified mode, record the video in a three-slot recent list kept
 * in SharedPreferences. The article rows stay hidden until setArticles supplies a non-null list,
 * which rebinds rows 4 and 5.
 */
package com.ixnonor.crafts.others;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.flexbox.FlexboxLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

import jump.rope.training.R;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.res.ResourcesCompat;

import analytics.AppConfig;

import articles.ArticleAdapter;
import articles.ArticleItem;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The count comes straight from the items list, so rows 4 and 5 count toward it even though
     * they show articles rather than an entry of items.
     */
    @Override
    public int getItemCount() {
        // The list is held by reference, so changes the caller makes to it show up here, but only
        // after the adapter is notified.
        return items.size();
    }

    ArrayList<ArticleItem> articles = null;
    /**
     * Returning the position gives every row its own view type, so a holder is only reused at the
     * same position. onCreateViewHolder relies on this and reads viewType as a row index.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the langTag argument. It goes into the player URL, and tag chips whose text equals it
     * are inert, or hidden in unified mode.
     */
    String tag;
    private boolean slidingMode;
    RecyclerView recyclerView;
    /**
     * Both values are plain int fields, so any of them left unassigned reads as 0.
     */
    private  int gridOffset,gridSpan, pageStart, pageEnd;
    /**
     * A boxed Boolean, so the if(isUnified) tests unbox it and throw if it is null. Inside the
     * click and bind code those throws are caught by the surrounding try blocks.
     */
    Boolean isUnified;

    /**
     * Stores the arguments in fields for the bind and click code. The context is later cast to
     * SecondMainActivity on click, so any other Context makes those calls throw and get caught.
     */
    public VideoAdapter(ArrayList<VideoDetails> items, ArrayList<Integer>exList, Typeface primaryTypeface,
                        Typeface secondaryTypeface, Boolean enabledFlag, int viewCount, Resources resources, String pName,
                        Context context, ArrayList<String> topEffects, View v, boolean slidingMode, RecyclerView recyclerView,
                        int gridOffset, int gridSpan, String langTag, Boolean isUnified) {
        this.items = items;
        this.gridOffset = gridSpan;
        this.gridSpan = gridOffset;
        this.pageStart = pageStart;
        this.pageEnd = pageEnd;
        this.excludedPositions = exList;
        this.secondaryTypeface = primaryTypeface;
        this.primaryTypeface = secondaryTypeface;
        this.viewCount = viewCount;
        this.enabledFlag = enabledFlag;
        this.tag = langTag;
        this.resources = resources;
        this.packageLabel = pName;
        this.context =  context;
        this.rootView = v;
        this.slidingMode = slidingMode;
        this.recyclerView = recyclerView;
        this.isUnified = isUnified;
    }


    /**
     * Builds a new Typeface from the bundled asset on every call, and it is called once per tag
     * chip during binding.
     */
    public Typeface getMediumTypeface(){
        return Typeface.createFromAsset(context.getAssets(),
                "WorkSans-Medium.ttf");
    }


    private  Typeface secondaryTypeface;

    private Typeface primaryTypeface;

    /**
     * Compared against 100 in both click handlers: above 100 a Pulse animation plays first and the
     * action runs when it ends, otherwise the action runs at once.
     */
    private int viewCount;
    private Boolean enabledFlag;
    private Resources resources;
    private  String packageLabel;
    private Context context;
    private View rootView;
    /**
     * Rows whose index is in this list are left unbound and keep whatever the inflated layout
     * shows. A null list excludes nothing.
     */
    private ArrayList<Integer> excludedPositions;
    private  ArrayList<VideoDetails> items;
    /**
     * Set to true after the article list has been attached to a holder.
     */
    boolean articleListBound=false;

    /**
     * Looks up each child view once when the card is inflated, so binding only sets values on
     * them.
     */
    private static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView nextButton,thumbnail;
        TextView titleText,authorText,viewsText;
        LinearLayout textContainer;
        CardView cardView;
        FlexboxLayout tagFlexbox;

        VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.main_image);
            nextButton = itemView.findViewById(R.id.nextButton);
            titleText = itemView.findViewById(R.id.mainText);
            authorText = itemView.findViewById(R.id.authorText);
            viewsText = itemView.findViewById(R.id.viewText);
            textContainer = itemView.findViewById(R.id.relTexting);
            cardView = itemView.findViewById(R.id.card_view);
            tagFlexbox = itemView.findViewById(R.id.flexibox);

        }
    }

    /**
     * Holder for rows 4 and 5: a nested RecyclerView for articles inside a container that is
     * hidden when there is nothing to show.
     */
    public static class ArticleListHolder extends RecyclerView.ViewHolder {
        RecyclerView articleList;
        RelativeLayout articleContainer;

        public ArticleListHolder(View articleList) {
            super(articleList);
            this.articleList = (RecyclerView) articleList.findViewById(R.id.articleRv);
            articleContainer = (RelativeLayout) articleList.findViewById(R.id.articleLayout);
        }
    }





    /**
     * Because view types equal positions, this runs once per position that needs a new holder. The
     * choice between the article layout and the two card layouts is therefore fixed by row index
     * and slidingMode.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Logs the current mode each time a holder is created.
        Log.d("videoadapter","sliding: "+slidingMode);
        // Positions 4 and 5 host the horizontal article list
        if(viewType == 4 || viewType == 5){
            // The article layout is inflated without attaching it (false), which is what
            // RecyclerView expects from onCreateViewHolder.
            View articleList = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.reader_recycler_view, parent, false);
            return new ArticleListHolder(articleList);
        }
        else if(slidingMode){
            // In sliding mode each video row uses the sliding card layout.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sliding_childs_video, parent, false);
            return new VideoAdapter.VideoViewHolder(itemView);
        }
        else{
            // Outside sliding mode each video row uses the vertical card layout. Both card layouts
            // are read through the same holder ids.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sliding_childs_vertical, parent, false);
            return new VideoAdapter.VideoViewHolder(itemView);
        }

    }


    /**
     * Replaces the article list and rebinds rows 4 and 5. Passing null hides them on the next
     * bind. The list is kept by reference.
     */
    public void setArticles( ArrayList<ArticleItem> _articles){
        try{
            articles = _articles;
            // Both article rows are refreshed, since either position may hold the visible article
            // holder.
            notifyItemChanged(4);
            notifyItemChanged(5);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int index) {
        // Handles article rows first and always returns, so the video-binding code below never
        // sees an ArticleListHolder.
        if(index == 4 || index==5){
            try {
                 ArticleListHolder articleListHolder = (ArticleListHolder) holder;
                // A null list hides the row and clears the tag, so a later non-null list is not
                // mistaken for one already bound.
                if (articles == null){
                    articleListHolder.articleContainer.setVisibility(View.GONE);
                    articleListHolder.articleList.setTag(null);
                    return;
                }
                try {
                    // The article list is bound only once per holder and list
                    if(articleListHolder.articleList.getTag() == articles){
                        return;
                    }
                    try {
                        Log.d("holdererror", "inside");
                        // Keeps up to 20 off-screen article views alive so horizontal scrolling
                        // back does not rebind them.
                        articleListHolder.articleList.setItemViewCacheSize(20);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                        articleListHolder.articleList.setLayoutManager(layoutManager);
                        // A fresh ArticleAdapter is created for each new list object instead of
                        // updating the old one.
                        ArticleAdapter adapter = new ArticleAdapter(context, articles);
                        articleListHolder.articleList.setAdapter(adapter);
                        try {
                            articleListHolder.articleContainer.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        // If setup throws, the row is hidden. The tag below is still set, so this
                        // list is not retried until a different list object arrives.
                        articleListHolder.articleContainer.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    articleListBound = true;
                    articleListHolder.articleList.setTag(articles);
                }
                catch (Exception e){
                    Log.d("holdererror",e.getMessage());
                    e.printStackTrace();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return;
        }



        // Runs after the article branch, so excluding 4 or 5 has no effect on the article rows.
        if(excludedPositions!=null&&excludedPositions.contains(index)){
            return;
        }


        try{
            // The cast holds because every non-article position got a VideoViewHolder in
            // onCreateViewHolder. A failure lands in the outer catch.
            final  VideoViewHolder videoHolder = (VideoViewHolder)holder;
            try {
                // The title view shows the channel-name value. It is hidden when that value is
                // empty, and getChannelName returning null throws into the catch below.
                if(items.get(index).getChannelName().isEmpty()){
                    videoHolder.titleText.setVisibility(View.GONE);
                }
                videoHolder.titleText.setText(items.get(index).getChannelName());

                try {
                    // The author view receives the title value but is set to GONE two lines later.
                    videoHolder.authorText.setText(items.get(index).getTitle());
                }
                catch (Exception e){
                e.printStackTrace();
                }
                videoHolder.authorText.setTypeface(secondaryTypeface);
                videoHolder.authorText.setVisibility(View.GONE);
                try {
                    videoHolder.viewsText.setTypeface(secondaryTypeface);
                    videoHolder.viewsText.setText(items.get(index).getViewsLabel());
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    // Treats null, the empty string and the literal text "null" alike as no view
                    // count. INVISIBLE keeps the line's space, so card heights stay uniform.
                    if(items.get(index).getViewsLabel() == null || items.get(index).getViewsLabel().equals("") || items.get(index).getViewsLabel().equals("null")){
                        videoHolder.viewsText.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                videoHolder.titleText.setTypeface(primaryTypeface);
                try {

                    // Colors come from resources on each bind, so theme color changes apply
                    // without touching the layouts.
                    videoHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.videoTextColor));
                    videoHolder.textContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.videoCard));
                    videoHolder.tagFlexbox.setBackgroundColor(ContextCompat.getColor(context, R.color.videoCard));

                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }

            int randomNum ;
            // Picks the color slot for this row's chips. For example, index 7 with 3 popular
            // entries gives 1. An empty popular list gives slot 0, and the chips then keep their
            // layout colors.
            int popularCount = items.get(index).getPopularVideos().size();
            randomNum = popularCount == 0 ? 0 : index % popularCount;



            // When AppConfig.devType is "t", an odd index uses the even index before it, so each
            // pair of rows shares a slot. With 3 popular entries, index 6 gives 6 % 3 = 0 and
            // index 7 gives (7 - 1) % 3 = 0.
            if(AppConfig.devType != null && AppConfig.devType.equals("t") && popularCount > 0) {
                if ((index % 2) != 0) {
                    randomNum = (index - 1) % items.get(index).getPopularVideos().size();
                } else {
                    randomNum = index % items.get(index).getPopularVideos().size();
                }
            }



            // Copied into a final local so the same slot indexes both color lists for every chip
            // in this row.
            final int scodeRandom = randomNum;



            try {
                // Clears chips from an earlier bind of this holder, since chips are added fresh on
                // each bind.
                videoHolder.tagFlexbox.removeAllViews();

                if(items.get(index).getTags().size()>0){
                    for(int i=0;i<items.get(index).getTags().size();i++){
                        try {
                            try {
                                // At most 12 tags become chips; the loop breaks at the thirteenth.
                                if (i < 12) {
                                    final int finalI = i;
                                    // Inflated against the flexbox for layout params but not
                                    // attached. It is added explicitly below unless it is skipped.
                                    final ViewGroup chip = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.topchip_new_chips, videoHolder.tagFlexbox, false);
                                    final TextView chipText = chip.findViewById(R.id.topchiptext);
                                    chipText.setText(items.get(index).getTags().get(i));
                                    chipText.setTypeface(getMediumTypeface());
                                    try {
                                        // Text color comes from the recent list and the card color
                                        // from the popular list, both at the same slot. If either
                                        // list is too short or holds an unparsable color, the
                                        // exception skips the remaining color setting and the chip
                                        // keeps its layout colors.
                                        chipText.setTextColor(Color.parseColor(items.get(index).getRecentVideos().get(scodeRandom)));
                                        CardView cView = chip.findViewById(R.id.topchipview);
                                        cView.setCardBackgroundColor(Color.parseColor(items.get(index).getPopularVideos().get(scodeRandom)));

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // The listener reads the tag through index and finalI at click
                                    // time, so it uses whatever the items list holds then.
                                    chip.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try{
                                                // Disables the chip for 400 ms so a quick double tap
                                                // does not open the tag twice.
                                                chip.setEnabled(false);
                                                chip.setClickable(false);
                                                Handler handler=new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        chip.setEnabled(true);
                                                        chip.setClickable(true);
                                                    }
                                                }, 400);
                                            }
                                            catch (Exception xe){
                                                xe.printStackTrace();
                                            }
                                            try {
                                                // Tapping the chip for the tag already shown does
                                                // nothing.
                                                if (!(items.get(index).getTags().get(finalI)).equals(tag)) {
                                                    if (viewCount > 100) {
                                                        // The open runs in onAnimationEnd, so the chip
                                                        // pulses for 300 ms before the tag list opens.
                                                        YoYo.with(Techniques.Pulse).duration(300).withListener(new Animator.AnimatorListener() {
                                                            @Override
                                                            public void onAnimationStart(Animator animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {

                                                                try {
                                                                    ((SecondMainActivity) context).openVideos(items.get(index).getTags().get(finalI),items.get(index).getTags().get(finalI),true,false);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    // Logs the stored "languageset" preference, or "en"
                                                                    // when none is saved, as the event's language
                                                                    // parameter.
                                                                    Bundle params = new Bundle();
                                                                    params.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                                                    FirebaseAnalytics.getInstance(context).logEvent("tagOnClick", params);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    // Only this animated path also reports the selection
                                                                    // through AppConfig.trackEvent. The immediate path
                                                                    // below logs to analytics only.
                                                                    AppConfig.trackEvent("Video Selected", items.get(index).getTags().get(finalI), "category page", false);

                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }

                                                            }

                                                            @Override
                                                            public void onAnimationCancel(Animator animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animator animation) {

                                                            }
                                                        }).playOn(chip);

                                                    } else {
                                                        // The same open and analytics steps, run at once
                                                        // without the pulse when viewCount is 100 or less.
                                                        try {
                                                            ((SecondMainActivity) context).openVideos(items.get(index).getTags().get(finalI),items.get(index).getTags().get(finalI),true,false);

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            Bundle params = new Bundle();
                                                            params.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                                            FirebaseAnalytics.getInstance(context).logEvent("tagOnClick", params);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                            catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    // In unified mode the chip for the current tag is built but
                                    // left out of the row. Outside unified mode it is shown but
                                    // inert, as the click check above shows.
                                    if(isUnified && (items.get(index).getTags().get(i)).equals(tag)){
                                        continue;
                                    }

                                    videoHolder.tagFlexbox.addView(chip);
                                } else
                                    break;
                            } catch (Exception ev) {
                                ev.printStackTrace();
                            }

                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }



                }



            } catch (Exception e) {
                e.printStackTrace();
            }




            try {
                // The image URL comes from getPublishedDate. If it contains "hqdefault", that text
                // is replaced with "hq720" first, and the unchanged URL is loaded as the error
                // fallback.
                if(items.get(index).getPublishedDate().contains("hqdefault")){
                    Glide.with(context)
                            .load(items.get(index).getPublishedDate().replace("hqdefault","hq720"))
                            .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet,null))
                            .error(
                                    Glide
                                            .with(context)
                                            .load(items.get(index).getPublishedDate()))
                            .into(videoHolder.thumbnail);
                }
                else{
                    // Other URLs load as they are, with the default tile as placeholder.
                    Glide.with(context)
                            .load(items.get(index).getPublishedDate())
                            .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null))
                            .into(videoHolder.thumbnail);
                }
            }
            catch (Exception e){
                // If building either request throws, the unchanged URL is loaded again without the
                // fallback chain.
                Glide.with(context)
                        .load(items.get(index).getPublishedDate())
                        .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null))
                        .into(videoHolder.thumbnail);
                e.printStackTrace();
            }



            // Set on every bind and replaces the earlier listener, so the handler always matches
            // the current index.
            videoHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try{
                        // Same 400 ms tap guard as the chips, applied to the whole card.
                        videoHolder.cardView.setEnabled(false);
                        videoHolder.cardView.setClickable(false);
                        Handler handler=new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                videoHolder.cardView.setEnabled(true);
                                videoHolder.cardView.setClickable(true);
                            }
                        }, 400);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }



                    try {
                        if (viewCount > 100 ) {


                            YoYo.with(Techniques.Pulse).duration(300).withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {



                                    try {
                                        // Recent history is only recorded outside unified mode;
                                        // unified mode opens the player directly.
                                        if(!isUnified) {
                                            // Recent videos are kept in a ring of three slots
                                            String prefConstant = "recentVideo";
                                            JSONObject jsonObject = new JSONObject();
                                            int rPosition;
                                            // The SharedPreferences value is read again at each
                                            // step instead of once. An empty value means no
                                            // history yet, so the write goes to slot 0.
                                            if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(prefConstant, "").equals("")) {
                                                jsonObject.put("recentPosition", 1);
                                                rPosition = 0;
                                            } else {
                                                jsonObject = new JSONObject(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(prefConstant, ""));
                                                // Later clicks read the slot saved by the previous
                                                // write. A missing key throws here and skips
                                                // recording.
                                                rPosition = jsonObject.getInt("recentPosition");

                                            }

                                            // Advances the slot 0 to 1 to 2 and back to 0. For
                                            // example, a stored position of 2 writes this video
                                            // into slot 2 and saves 0 as the next slot.
                                            if (rPosition == 0) {
                                                jsonObject.put("recentPosition", 1);
                                            } else if (rPosition == 1) {
                                                jsonObject.put("recentPosition", 2);
                                            } else {
                                                jsonObject.put("recentPosition", 0);
                                            }
                                            // Each entry stores the video id, the channel-name
                                            // value, the duration value under "image_url", and the
                                            // title value.
                                            JSONObject itemObject = new JSONObject();
                                            itemObject.put("Effect_code", items.get(index).getVideoId());
                                            itemObject.put("Effect_name", items.get(index).getChannelName());
                                            itemObject.put("image_url", items.get(index).getDuration());
                                            itemObject.put("channel", items.get(index).getTitle());

                                            JSONArray jsonArray = new JSONArray();
                                            if (!context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(prefConstant, "").equals("")){
                                                jsonArray = jsonObject.getJSONArray("recentVideo");

                                            }
                                            // JSONArray.put(index, value) replaces the entry at
                                            // that slot, or pads with nulls when the array is
                                            // shorter.
                                            jsonArray.put(rPosition,itemObject);
                                            jsonObject.put("recentVideo", jsonArray);
                                            // The first save always writes. Later saves are
                                            // skipped when the stored JSON text already contains
                                            // the channel-name value anywhere as a substring, so
                                            // the slot does not advance in that case.
                                            if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(prefConstant, "").equals("")) {
                                                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(prefConstant, jsonObject.toString()).apply();
                                                Log.d("clickeditem", "item name top: " + items.get(index).getChannelName());

                                            }
                                            else if(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(prefConstant, "").contains(items.get(index).getChannelName())){
                                                // A repeat click of an item already in the history
                                                // only logs, and the stored JSON, slot included,
                                                // stays as it was.
                                                Log.d("clickeditem","item name contains: "+items.get(index).getChannelName());
                                            } else {
                                                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(prefConstant, jsonObject.toString()).apply();
                                                Log.d("clickeditem","item name not: "+items.get(index).getChannelName());
                                            }

                                        }
                                    }
                                    catch (Exception e){
                                        // JSON and preference errors are logged so the player
                                        // still opens below.
                                        Log.d("clickeditem","exception: "+e.getMessage());
                                        e.printStackTrace();
                                    }



                                    try {
                                        // Unified mode sends the tag as the "tag" parameter;
                                        // otherwise the same value goes as "lurl". All values are
                                        // URL-encoded, and a null value throws into the catch.
                                        if(isUnified) {
                                            ((SecondMainActivity) context).openVideoPlayer("file:///android_asset/player/playUnified.html?tag=" + URLEncoder.encode(tag, "utf-8") + "&ycode=" + URLEncoder.encode(items.get(index).getVideoId(), "utf-8") + "&ytitle=" + URLEncoder.encode(items.get(index).getChannelName(), "utf-8") + "&ypub=" + URLEncoder.encode(items.get(index).getTitle(), "UTF-8"), items.get(index).getChannelName(), true);
                                        }
                                        else{
                                            ((SecondMainActivity) context).openVideoPlayer("file:///android_asset/player/playUnified.html?lurl=" + URLEncoder.encode(tag, "utf-8") + "&ycode=" + URLEncoder.encode(items.get(index).getVideoId(), "utf-8") + "&ytitle=" + URLEncoder.encode(items.get(index).getChannelName(), "utf-8") + "&ypub=" + URLEncoder.encode(items.get(index).getTitle(), "UTF-8"), items.get(index).getChannelName(), true);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // Logs the "videoOnClick" event with the saved language,
                                        // or "en" when none is saved.
                                        Bundle params = new Bundle();
                                        params.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                        FirebaseAnalytics.getInstance(context).logEvent("videoOnClick", params);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).playOn(videoHolder.cardView);

                        } else {
                            // Same recent-history update as the animated path, run at once when
                            // viewCount is 100 or less.
                            try {
                                if(!isUnified) {
                                    String prefConstant = "recentVideo";
                                    JSONObject jsonObject = new JSONObject();
                                    int rPosition;
                                    if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(prefConstant, "").equals("")) {
                                        jsonObject.put("recentPosition", 1);
                                        rPosition = 0;
                                    } else {
                                        jsonObject = new JSONObject(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(prefConstant, ""));
                                        rPosition = jsonObject.getInt("recentPosition");

                                    }
                                    // Same 0 to 1 to 2 to 0 slot rotation as above.
                                    if (rPosition == 0) {
                                        jsonObject.put("recentPosition", 1);
                                    } else if (rPosition == 1) {
                                        jsonObject.put("recentPosition", 2);
                                    } else {
                                        jsonObject.put("recentPosition", 0);
                                    }
                                    JSONObject itemObject = new JSONObject();
                                    itemObject.put("Effect_code", items.get(index).getVideoId());
                                    itemObject.put("Effect_name", items.get(index).getChannelName());
                                    itemObject.put("image_url", items.get(index).getDuration());
                                    itemObject.put("channel", items.get(index).getTitle());

                                    JSONArray jsonArray = new JSONArray();
                                    if (!context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(prefConstant, "").equals("")){
                                        jsonArray = jsonObject.getJSONArray("recentVideo");
                                    }
                                    // The new entry overwrites whatever was in this slot, so the
                                    // history never grows past three entries.
                                    jsonArray.put(rPosition,itemObject);
                                    jsonObject.put("recentVideo", jsonArray);
                                    // The same write rules as above: always on the first save, and
                                    // skipped when the stored text already contains the
                                    // channel-name value.
                                    if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(prefConstant, "").equals("")) {
                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(prefConstant, jsonObject.toString()).apply();
                                    }
                                    else if(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(prefConstant, "").contains(items.get(index).getChannelName())){
                                    }
                                    else {
                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(prefConstant, jsonObject.toString()).apply();
                                    }

                                }
                            }
                            catch (Exception e){
                                Log.d("clickeditem","exception: "+e.getMessage());
                                e.printStackTrace();
                            }

                            // Opens the player with the same URL layout as the animated path; a
                            // ClassCastException from a non-SecondMainActivity context is caught
                            // here.
                            try {
                                if(isUnified) {
                                    ((SecondMainActivity) context).openVideoPlayer("file:///android_asset/player/playUnified.html?tag=" + URLEncoder.encode(tag, "utf-8") + "&ycode=" + URLEncoder.encode(items.get(index).getVideoId(), "utf-8") + "&ytitle=" + URLEncoder.encode(items.get(index).getChannelName(), "utf-8") + "&ypub=" + URLEncoder.encode(items.get(index).getTitle(), "UTF-8"), items.get(index).getChannelName(), true);
                                }
                                else{
                                    ((SecondMainActivity) context).openVideoPlayer("file:///android_asset/player/playUnified.html?lurl=" + URLEncoder.encode(tag, "utf-8") + "&ycode=" + URLEncoder.encode(items.get(index).getVideoId(), "utf-8") + "&ytitle=" + URLEncoder.encode(items.get(index).getChannelName(), "utf-8") + "&ypub=" + URLEncoder.encode(items.get(index).getTitle(), "UTF-8"), items.get(index).getChannelName(), true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Logs the same "videoOnClick" event as the animated path.
                            try {
                                Bundle params = new Bundle();
                                params.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                FirebaseAnalytics.getInstance(context).logEvent("videoOnClick", params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

}
