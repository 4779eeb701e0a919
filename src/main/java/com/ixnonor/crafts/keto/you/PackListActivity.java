/*
 * Shows one exercise pack passed in the intent: its title in a collapsing toolbar, a header image,
 * and a vertical list of its exercises. onCreate reads the Serializable pack and the "itemPremium"
 * string. It then fills the toolbar and image and wires the start button, and finally hands the
 * pack's exercise list to an ExerciseListAdapter. A click on the start button saves dateClicked to
 * shared preferences and gives a short vibration. If the pack has exercises and the premium flag
 * is the string "true", the click also opens the premium screen through PremiumLauncher. The
 * button is set to GONE before its listener is attached.
 */
package com.ixnonor.crafts.keto.you;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import adapters.ExerciseListAdapter;
import analytics.PremiumLauncher;
import jump.rope.training.R;
import packs.ExercisePack;

public class PackListActivity extends AppCompatActivity
{
    CollapsingToolbarLayout toolbarLayout;
    ImageView toolbarBackground;
    ExercisePack pack;
    RecyclerView exercisesRecyclerView;
    SharedPreferences prefs;
    /**
     * Starts as "true", but onCreate overwrites it with the intent extra, which is null when no
     * extra was sent.
     */
    String premiumFlag = "true";
    String emptyText = "";
    /**
     * The value the click handler stores under the "dateClicked" preference key.
     */
    int dateClicked = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_pack_details);

        // The first child of the content frame is the root view inflated from
        // activity_pack_details.
        View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // Pad the root view so it stays clear of the system bars
        ViewCompat.setOnApplyWindowInsetsListener((ViewGroup) contentView, (v, insets) -> {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(v.getPaddingLeft(), systemBars.top, v.getPaddingRight(), systemBars.bottom);
                    return insets;
                }
        );

        // The preferences file is named after the package, the same file the ads popup writes to.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // The pack is read once here and then used by the toolbar, the image, the click handler
        // and the adapter.
        pack = (ExercisePack) getIntent().getSerializableExtra("pack_extra");

        premiumFlag = getIntent().getStringExtra("itemPremium");

        Button startButton = findViewById(R.id.startButton);
        toolbarLayout = findViewById(R.id.collapsing_toolbar);
        toolbarBackground = findViewById(R.id.collapsing_toolbar_bg);
        // Title and font errors are printed and skipped, so image loading and list setup still
        // run.
        try
        {
            toolbarLayout.setTitle(pack.getTitle());
            toolbarLayout.setExpandedTitleTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
            toolbarLayout.setCollapsedTitleTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
        } catch (Exception e) {
            e.printStackTrace();
        }


        try
        {
            // A null URL shows the default tile at once; otherwise Glide shows that same tile as a
            // placeholder until the image arrives.
            if (pack.getImageUrl() != null) {
                Glide.with(this)
                        .load(pack.getImageUrl())
                        .placeholder(R.drawable.tile_default_diet)
                        .into(toolbarBackground);
            } else {
                toolbarBackground.setImageResource(R.drawable.tile_default_diet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        startButton.setVisibility(View.GONE);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try
                {
                    prefs.edit().putInt("dateClicked",dateClicked ).apply();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {

                    // The vibration call is split by API level: Android 8.0 and later use a 35 ms
                    // one-shot VibrationEffect at default amplitude, and older devices use
                    // vibrate(35).
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (vibrator != null) {
                            vibrator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
                        }
                    } else {
                        if (vibrator != null) {
                            vibrator.vibrate(35);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try {
                    // Both conditions must hold: at least one exercise and a flag exactly equal to
                    // "true". An empty pack or an "itemPremium" of "false" leaves the click with
                    // only the save and the vibration.
                    if (pack.getExercises().size() > 0 && premiumFlag.equals("true") ) {
                        try {
                            PremiumLauncher.launch(PackListActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        exercisesRecyclerView = findViewById(R.id.exercisesRecyclerView);
        // Keeps up to 20 off-screen item views cached before the RecyclerView starts recycling
        // them.
        exercisesRecyclerView.setItemViewCacheSize(20);
        exercisesRecyclerView.setDrawingCacheEnabled(true);
        exercisesRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        LinearLayoutManager exerciseListLayoutManager = new LinearLayoutManager(this);
        exercisesRecyclerView.setLayoutManager(exerciseListLayoutManager);
        // The adapter receives the pack's own exercise list.
        ExerciseListAdapter exerciseListAdapter = new ExerciseListAdapter(this, pack.getExercises());
        exercisesRecyclerView.setAdapter(exerciseListAdapter);
    }
}
