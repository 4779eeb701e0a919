/*
 * Shows a single-column, searchable list of strings taken from the hosting MainActivity's
 * selectedLanguages, narrowed as the user types. onCreateView builds and wires the view once and
 * caches it in rootView. Each text change runs filterItems, which replaces filteredItems with the
 * case-insensitive substring matches. The listener then passes that new list to the adapter and
 * shows or hides the no-results label.
 */
package com.ixnonor.crafts.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AppConfig;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.others.IngredientAdapter;

import java.util.ArrayList;

import jump.rope.training.R;

public class SearchFragment extends Fragment {

        /**
         * Each filterItems call replaces this reference rather than clearing it, so the adapter
         * must get the new list through setItems after every filter.
         */
        public ArrayList<String> filteredItems = new ArrayList<>();
        RecyclerView recyclerView;
        EditText searchBox;
        IngredientAdapter adapter;
        View rootView;
        Boolean enabled = true;
        TextView noResultsView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // Inflation and wiring happen only on the first call; later calls return the cached
            // rootView, so the text listener is attached only once.
            if(rootView==null){

                rootView = inflater.inflate(R.layout.search_fragment, container, false);

                try{
                    // Falls back to a new AppConfig when getActivity() is not a MainActivity or its
                    // analytics field is null.
                    loader = ((MainActivity)getActivity()).analytics;
                    if(loader==null){
                        loader = new AppConfig(getActivity(), null, null);
                    }
                }catch (Exception e){
                    loader = new AppConfig(getActivity(), null, null);
                }

                recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);
                searchBox = (EditText)rootView.findViewById(R.id.search_box);
                noResultsView = (TextView)rootView.findViewById(R.id.noresults);
                // A span count of 1 makes the grid a single vertical column.
                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this.getActivity(), 1);
                recyclerView.setLayoutManager(mLayoutManager);
                try {
                    // An empty query matches every item because contains("") is true, so the list
                    // starts out complete.
                    filterItems("");
                }catch (Exception e){
                    e.printStackTrace();
                }
                adapter = new IngredientAdapter(filteredItems, this.getActivity());
                recyclerView.setAdapter(adapter);

                searchBox.setHint("Search here");

                searchBox.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // No action needed here
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            // Update suggestions list based on user input
                            String query = s.toString().toLowerCase();

                            filterItems(query);
                            // This is required because filterItems built a new list object that
                            // the adapter would otherwise not see.
                            adapter.setItems(filteredItems);
                            adapter.notifyDataSetChanged();
                            try{
                                // For example, typing "zz" when no item contains it leaves the
                                // size at 0, so the label becomes visible.
                                if(filteredItems.size()<1){
                                    noResultsView.setVisibility(View.VISIBLE);
                                }else{
                                    noResultsView.setVisibility(View.GONE);
                                }
                            }catch (Exception e){e.printStackTrace();}
                        }catch (Exception e){e.printStackTrace();}
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // No action needed here
                    }
                });

            }


            return rootView;

        }
    AppConfig loader;
    // Filter items based on user input
    private void filterItems(String query) {

        try {
            // Both the query and each item are lowercased, so "Fr" matches "French".
            query = query.toLowerCase();
            // A fresh list is assigned before the loop, so if the MainActivity cast or the loop
            // throws, filteredItems ends up empty or partly filled rather than keeping the old
            // results.
            filteredItems = new ArrayList<>();
            for (String item : ((MainActivity)getActivity()).selectedLanguages) {
                if (item.toLowerCase().contains(query)) {
                    filteredItems.add(item);
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    }
