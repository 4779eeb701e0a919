package com.ixnonor.crafts.fragment;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.SecondMainActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jump.rope.training.R;
import standin.server.StandInServer;

import static com.ixnonor.crafts.activity.SecondMainActivityTest.*;
import static org.junit.Assert.*;

/** The tile screen: home tiles from the bundled bannerId JSON, a category's step tiles from the server. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {
    @BeforeClass
    public static void server() throws Exception { StandInServer.start(); }

    private RecyclerView show(Bundle args) throws Exception {
        SecondMainActivity host = open();
        CategoryFragment tiles = new CategoryFragment();
        tiles.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.main_content_fragment2, tiles).commitNow();
        settle();
        return tiles.getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void homeTilesFromBannerJson() throws Exception {
        RecyclerView list = show(new Bundle());
        int banners = new JSONObject(list.getContext().getString(R.string.bannerId)).getJSONArray("tiles").length();
        assertEquals(banners, list.getAdapter().getItemCount());
    }

    @Test
    public void categoryStepsFromServerAndStepTextDialog() throws Exception {
        Bundle args = new Bundle();
        args.putString("code", "basic-bounce");
        args.putString("name", "Basic bounce");
        RecyclerView list = show(args);
        assertEquals(4, list.getAdapter().getItemCount());
        list.getChildAt(1).findViewById(R.id.authorText).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Hold the handles"));
    }
}
