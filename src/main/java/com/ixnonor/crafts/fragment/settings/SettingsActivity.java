/*
 * Hosts the settings fragment on an edge-to-edge screen and passes it one flag, whether the caller
 * came from the AI page. onCreate sets up edge-to-edge drawing, then the layout, then bar padding
 * on the container. It then copies the "FromAIPage" intent extra into the new fragment's arguments
 * and commits a replace into the fragment container.
 */
package com.ixnonor.crafts.fragment.settings;

import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import jump.rope.training.R;

public class SettingsActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Edge-to-edge is turned on before the layout is set, so content draws behind the system
        // bars; the insets listener below adds that space back.
        EdgeToEdge.enable(this);

        setContentView(R.layout.activity_settings);

        RelativeLayout linearLayout = findViewById(R.id.settingsContainer);
        // Pad the container so it stays clear of the system bars
        ViewCompat.setOnApplyWindowInsetsListener(linearLayout, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Only top and bottom become the bar sizes; left and right keep whatever padding the
            // layout already declares.
            v.setPadding(v.getPaddingLeft(), systemBars.top, v.getPaddingRight(), systemBars.bottom);
            return insets;
        });

        // A missing extra reads as false.
        boolean fromAiPage = getIntent().getBooleanExtra("FromAIPage",false);
        Fragment settingsFragment = new SettingsFragment();

        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean("FromAIPage",fromAiPage);
        // Arguments are attached before the transaction, so the fragment already has the flag when
        // it is created.
        settingsFragment.setArguments(settingsBundle);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.fragment_container_settings,
                        settingsFragment)
                .commit();
    }

}
