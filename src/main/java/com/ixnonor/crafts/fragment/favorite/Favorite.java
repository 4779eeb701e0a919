/*
 * Shows the user's saved videos in a list or grid, or an empty-state layout when there are none.
 * onViewCreated gets an AppConfig, reads the favorites from it, switches visibility between the
 * list and the empty layout, and passes a non-empty list to setupRecyclerView. That method picks
 * the layout manager and hands a new ItemAdapter to setAdapterIfConnected. The adapter is attached
 * only when a network is up; otherwise buildNoConnectionDialog asks the user to retry or leave.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.others.VideoDetails;

import analytics.AppConfig;

import java.util.ArrayList;

import adapters.ItemAdapter;
import jump.rope.training.R;

public class Favorite extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    AppConfig repository;
    private ConstraintLayout noDataLayout;


    /**
     * Builds a non-cancelable dialog but does not show it; the caller does. Retry checks the
     * network again and either attaches the adapter or shows a new copy of this dialog, so the
     * user loops until connected or cancels. Returns null if building throws.
     */
    private AlertDialog buildNoConnectionDialog(final Context context, final  RecyclerView recyclerView, final ItemAdapter adapter) {
        try {
            return new AlertDialog.Builder(context).setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    buildNoConnectionDialog(context, recyclerView, adapter).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onClick(DialogInterface dialog, int which){
                            // Cancel closes the activity the context belongs to; a context that is
                            // not an Activity makes the cast throw, which is caught and logged.
                            try {
                                ((Activity)context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * No active network gives false; if the lookup itself throws, the method falls through to
     * return true.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The adapter is always built by the caller but attached only here, so an offline start leaves
     * the list empty until a retry in the dialog succeeds.
     */
    public void setAdapterIfConnected(final Context context, final RecyclerView recyclerView, final ItemAdapter adapter) {
        try {
            if (isNetworkAvailable(context)) {
                recyclerView.setAdapter(adapter);
            }else{
                buildNoConnectionDialog(context, recyclerView, adapter).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noDataLayout = view.findViewById(R.id.noDataLayout);


        recyclerView = view.findViewById(R.id.favoriteRecyclerView);



        try {
            // The cast throws when the host is not a MainActivity, as with FavoriteActivity, and
            // the catch then builds a new AppConfig; a null analytics field gets the same
            // fallback.
            repository = ((MainActivity) getActivity()).analytics;
            if(repository == null){
                repository = new AppConfig(getActivity(), null, null);
            }
        } catch (Exception e) {
            repository = new AppConfig(getActivity(), null, null);
        }

        try{
            ArrayList<VideoDetails> favs = repository.adManager.getFavorites();
            if(favs!=null){
                int count = favs.size();
            }
            // A null list and an empty list both show the empty-state layout; an exception while
            // reading favorites leaves both views' visibility unchanged.
            if(favs!=null && favs.size() > 0){
                recyclerView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                setupRecyclerView(favs);
            }else{
                recyclerView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){
            Log.d("thearticleadapter","from error "+e.getMessage());
            e.printStackTrace();
        }


    }


    public void setupRecyclerView(ArrayList<VideoDetails> favs) {

        // Keeps up to 20 off-screen item views so short scrolls reuse them without rebinding.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // A single favorite gets a one-column list; two or more get a two-column grid, so 5 items
        // fill three rows with the last row half full.
        if(favs.size() <= 1){
            recyclerView.setLayoutManager(mLayoutManager);
        }else{
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }

        ItemAdapter mAdapter = new ItemAdapter(getContext(), favs);
        setAdapterIfConnected(getContext(), recyclerView, mAdapter);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        return rootView;
    }
}
