/*
 * Drives the home screen's outer vertical list, in which each row is a titled horizontal list of
 * articles. The constructor cuts the caller's list into consecutive pages of pageSize items: newly
 * added, discover, trending and popular. Items past the last full page go into moreItems.
 * getItemCount then shows one row per page that exists, using the same size thresholds.
 * onBindViewHolder gives each row its page, or moreItems when that page was not filled, through a
 * fresh ArticleAdapter. The split runs only in the constructor, so allItems should keep its size
 * afterwards, or the row count and the pages can disagree.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jump.rope.training.R;

public class HomeSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One list per row, filled only in the constructor. An item lands in at most one of these five
     * lists, taken in source order.
     */
    ArrayList<ArticleItem> newlyAddedItems = new ArrayList<>();
    ArrayList<ArticleItem> discoverItems = new ArrayList<>();
    ArrayList<ArticleItem> trendingItems = new ArrayList<>();
    ArrayList<ArticleItem> popularItems = new ArrayList<>();
    ArrayList<ArticleItem> moreItems = new ArrayList<>();
    /**
     * The caller's list is stored by reference, not copied; getItemCount and onBindViewHolder read
     * its size on every call.
     */
    ArrayList<ArticleItem> allItems;

    int sectionIndex = 0;
    String sectionTitle = "";
    String sectionSubtitle = "";
    int sectionType = 0;
    /**
     * Stays true until the first page boundary the list fails to exceed. That branch sends the
     * remainder to moreItems and clears the flag, so later branches add nothing.
     */
    boolean firstLoad=true;
    /**
     * Items per row; 5 by default, replaced in the constructor by 5 or 10.
     */
    int pageSize=5;
    Activity activity;
    Context context;

    public HomeSectionAdapter(Activity activity,Context context, ArrayList<ArticleItem> items,int sectionTypes) {
        this.activity = activity;
        this.context = context;
        this.allItems = items;


        // Lists longer than 30 use pages of 10, so 31 items give 10 while exactly 30 keep 5.
        try{
        if(allItems.size()>30){
            this.pageSize=10;
        }
        else{
            this.pageSize=5;
        }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Items are split into pages of pageSize per section; the first section that
        // runs out of full pages puts the remaining items into moreItems.
        if(allItems.size()>pageSize) {
            for (int i=0; i<pageSize; i++) {
                newlyAddedItems.add(i, allItems.get(i));
            }
        }
        else {
            // The whole list fits in the first row, so all of it goes to newlyAddedItems. Clearing
            // firstLoad keeps every later branch from adding to moreItems. An empty list reaches
            // here and leaves every page list empty.
            if (firstLoad) {
                for (int x=0,k=0; x<allItems.size(); x++,k++) {
                    newlyAddedItems.add(k, allItems.get(x));
                }
            }
            firstLoad=false;
        }
        // A page is filled only when the list is strictly longer than its end index. With pageSize
        // 5, exactly 10 items sends items 5 to 9 to moreItems instead of discoverItems.
        if(allItems.size()>(pageSize*2)){
            // i walks the source indexes of this page while x counts from 0 into the page list, so
            // items 5 to 9 become discoverItems 0 to 4.
            for(int i=pageSize,x=0;i<(pageSize*2);i++,x++){
                discoverItems.add(x,allItems.get(i));
            }
        }
        else{
            // Example with 12 items and pageSize 5: items 0 to 4 are newly added and 5 to 9 are
            // discover. 12 is not above 15, so this branch for trending runs with firstLoad still
            // true, and items 10 to 11 go to moreItems.
            if(firstLoad){
                for (int i=pageSize,x=0;i<allItems.size();i++,x++){
                    moreItems.add(x,allItems.get(i));
                }
            }
            firstLoad=false;
        }
        if (allItems.size()>(pageSize*3)){
            for (int i=(pageSize*2),x=0; i<(pageSize*3); i++,x++){
                trendingItems.add(x,allItems.get(i));
            }
        }
        else{
            if(firstLoad){
                for(int i=(pageSize*2),x=0;i<allItems.size();i++,x++){
                    moreItems.add(x,allItems.get(i));
                }
            }
            firstLoad=false;
        }

        if (allItems.size()>(pageSize*4)){
            for(int i=(pageSize*3),x=0; i<(pageSize*4); i++,x++){
                popularItems.add(x,allItems.get(i));
            }
        }
        else{
            if(firstLoad){
                for(int i=(pageSize*3),x=0; i<allItems.size(); i++,x++){
                    moreItems.add(x,allItems.get(i));
                }
            }
            firstLoad=false;
        }

        // This branch is reached only after every earlier page was filled, so firstLoad is still
        // true and moreItems is empty. With 30 items and pageSize 5, items 20 to 29 go to
        // moreItems. With 23 items the else branch adds items 20 to 22 instead.
        if (allItems.size()>(pageSize*5)){
            for(int i=(pageSize*4),x=0; i<allItems.size(); i++,x++){
                moreItems.add(x,allItems.get(i));
            }
        }
        else{
            if(firstLoad){
                for(int i=(pageSize*4),x=0; i<allItems.size(); i++,x++){
                    moreItems.add(x,allItems.get(i));
                }
            }
            firstLoad=false;
        }


        this.sectionType = sectionTypes;
    }

    /**
     * Returns one more row than the number of full page boundaries the list exceeds, capped at 5.
     * Its thresholds match the constructor's, so each row it counts has its page or moreItems
     * ready. With pageSize 5: 23 items give 5 rows, 12 give 3, 10 give 2, and an empty list still
     * gives 1 row.
     */
    @Override
    public int getItemCount() {
        if(allItems.size()>(pageSize*4)){
            return 5;
        }
        else if(allItems.size()>(pageSize*3)){
            return 4;
        }
        else if(allItems.size()>(pageSize*2)){
            return 3;
        }
        else if(allItems.size()>(pageSize*1)){
            return 2;
        }
        else {
            return 1;
        }
    }

    /**
     * Each position builds its row from scratch: it sets the title, installs a new horizontal
     * LinearLayoutManager and a new ArticleAdapter, then shows the row. A recycled holder
     * therefore holds nothing over from the row it showed before. The string passed to
     * ArticleAdapter names which page list it gets.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The first row always uses newlyAddedItems, because the constructor fills that list in
        // both of its branches.
        if (position == 0) {
            try {
                SectionHolder sectionHolder = (SectionHolder) holder;

                try {
                    sectionHolder.headText.setText(context.getResources().getString(R.string.newly_added));

                    Log.d("holdererror","inside 1");
                    // Up to 20 offscreen article cards stay bound in the inner list before it
                    // recycles them.
                    sectionHolder.articleRecyclerView.setItemViewCacheSize(20);

                    // The layout manager is created on each bind because a RecyclerView can't
                    // share one manager between lists.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                    sectionHolder.articleRecyclerView.setLayoutManager(linearLayoutManager);

                    ArticleAdapter articleAdapter = new ArticleAdapter(activity, context, newlyAddedItems,"newlyAdded");
                    sectionHolder.articleRecyclerView.setAdapter(articleAdapter);

                    try {
                        sectionHolder.articleLayout.setVisibility(View.VISIBLE);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                catch (Exception e){
                    sectionHolder.articleLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(position == 1){
            try{
                SectionHolder sectionHolder = (SectionHolder) holder;
                try{
                    Log.d("holdererror","inside 2");
                    sectionHolder.headText.setText(context.getResources().getString(R.string.discover_article));


                    sectionHolder.articleRecyclerView.setItemViewCacheSize(20);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                    sectionHolder.articleRecyclerView.setLayoutManager(linearLayoutManager);

                    ArticleAdapter articleAdapter;

                    // This repeats the constructor's test. When the second page wasn't filled,
                    // this row shows moreItems under the discover title, e.g. items 5 to 9 when
                    // the list holds exactly 10.
                    if (allItems.size()>(pageSize*2)) {
                        articleAdapter = new ArticleAdapter(activity, context, discoverItems,"discover");
                    }
                    else{
                        articleAdapter = new ArticleAdapter(activity, context, moreItems,"morecategory");
                    }
                    sectionHolder.articleRecyclerView.setAdapter(articleAdapter);

                    try{
                        sectionHolder.articleLayout.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch (Exception e) {
                    sectionHolder.articleLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(position == 2){
            try{
                SectionHolder sectionHolder = (SectionHolder) holder;
                try{
                    Log.d("holdererror","inside 3");
                    sectionHolder.headText.setText(context.getResources().getString(R.string.trending_now));

                    sectionHolder.articleRecyclerView.setItemViewCacheSize(20);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                    sectionHolder.articleRecyclerView.setLayoutManager(linearLayoutManager);

                    ArticleAdapter articleAdapter;
                    // Same fallback as the row above: with 12 items and pageSize 5 this row shows
                    // items 10 to 11 from moreItems under the trending title.
                    if (allItems.size()>(pageSize*3)) {
                        articleAdapter = new ArticleAdapter(activity, context, trendingItems,"trendingCategories");

                    }
                    else {
                        articleAdapter = new ArticleAdapter(activity, context, moreItems,"morecategory");
                    }
                    sectionHolder.articleRecyclerView.setAdapter(articleAdapter);

                    try{
                        sectionHolder.articleLayout.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch (Exception e) {
                    sectionHolder.articleLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(position == 3){
            try{
                SectionHolder sectionHolder = (SectionHolder) holder;
                try{
                    Log.d("holdererror","inside 4");
                    sectionHolder.headText.setText(context.getResources().getString(R.string.popular_near_view));

                    sectionHolder.articleRecyclerView.setItemViewCacheSize(20);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                    sectionHolder.articleRecyclerView.setLayoutManager(linearLayoutManager);

                    ArticleAdapter articleAdapter;
                    // The popular page exists only above four full pages; otherwise this row, then
                    // the last one, shows moreItems.
                    if(allItems.size()>(pageSize*4)) {
                        articleAdapter = new ArticleAdapter(activity, context, popularItems,"popularCategories");

                    }
                    else{
                        articleAdapter = new ArticleAdapter(activity, context, moreItems,"morecategory");
                    }
                    sectionHolder.articleRecyclerView.setAdapter(articleAdapter);

                    try{
                        sectionHolder.articleLayout.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch (Exception e) {
                    sectionHolder.articleLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(position == 4){
            try{
                SectionHolder sectionHolder = (SectionHolder) holder;
                try{
                    Log.d("holdererror","inside 5");
                    sectionHolder.headText.setText(context.getResources().getString(R.string.more_button));

                    sectionHolder.articleRecyclerView.setItemViewCacheSize(20);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                    sectionHolder.articleRecyclerView.setLayoutManager(linearLayoutManager);

                    // The fifth row exists only when the list exceeds four pages, so moreItems
                    // then holds everything from index pageSize*4 on.
                    ArticleAdapter articleAdapter = new ArticleAdapter(activity, context, moreItems,"morecategory");
                    sectionHolder.articleRecyclerView.setAdapter(articleAdapter);

                    try{
                        sectionHolder.articleLayout.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch (Exception e) {
                    sectionHolder.articleLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else{
            try{
                SectionHolder sectionHolder = (SectionHolder) holder;
                try{
                    Log.d("holdererror","inside 6");
                    sectionHolder.headText.setText(context.getResources().getString(R.string.more_button));

                    sectionHolder.articleRecyclerView.setItemViewCacheSize(20);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                    sectionHolder.articleRecyclerView.setLayoutManager(linearLayoutManager);

                    ArticleAdapter articleAdapter = new ArticleAdapter(activity, context, moreItems,"morecategory");
                    sectionHolder.articleRecyclerView.setAdapter(articleAdapter);

                    try{
                        sectionHolder.articleLayout.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch (Exception e) {
                    sectionHolder.articleLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Every row uses the same layout and holder type, so viewType is not consulted.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_recycler_view, parent, false);
        return new SectionHolder(view);
    }

    /**
     * Holds a row's title, its inner horizontal RecyclerView and the container whose visibility
     * onBindViewHolder switches between shown and hidden.
     */
    public static class SectionHolder extends RecyclerView.ViewHolder {
        TextView headText;
        RecyclerView articleRecyclerView;
        RelativeLayout articleLayout;

        public SectionHolder(View itemView) {
            super(itemView);
            headText = itemView.findViewById(R.id.headText);
            articleRecyclerView = itemView.findViewById(R.id.articleRv);
            articleLayout=itemView.findViewById(R.id.articleLayout);
        }

    }


}
