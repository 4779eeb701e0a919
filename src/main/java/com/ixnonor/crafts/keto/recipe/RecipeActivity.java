/*
 * Shows the recipe layout edge-to-edge. Its only logic pads the recipe content view by the system
 * bar insets, so nothing sits under the status or navigation bar.
 */
package com.ixnonor.crafts.keto.recipe;

import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jump.rope.training.R;

public class RecipeActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);

        setContentView(R.layout.activity_recipe);

        View linearLayout = findViewById(R.id.recipe_content_fragment);
        // Pad the content so it stays clear of the system bars
        ViewCompat.setOnApplyWindowInsetsListener(linearLayout, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Horizontal padding keeps the layout's own values; only top and bottom are taken from
            // the bars.
            v.setPadding(v.getPaddingLeft(), systemBars.top, v.getPaddingRight(), systemBars.bottom);
            // Returning the insets unconsumed lets child views receive them as well.
            return insets;
        });
    }
}
