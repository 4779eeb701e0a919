/*
 * Covers the favourites flow from start to finish. FavoriteActivity first shows its empty state,
 * then a favourite is toggled through the player's link. That favourite must then appear in a
 * newly built FavoriteActivity and in SecondMainActivity's favourites video list. The helpers
 * open, link, next and page come from SecondMainActivityTest.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.SecondMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jump.rope.training.R;
import standin.server.StandInServer;

import static com.ixnonor.crafts.activity.SecondMainActivityTest.*;
import static org.junit.Assert.*;

/** The favourites screen (settings row) and the favourites video list, after a favourite is saved in the player. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
    @BeforeClass
    public static void server() throws Exception { StandInServer.start(); }

    @Test
    public void emptyStateThenSavedVideoOpensThePlayer() throws Exception {
        FavoriteActivity empty = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // With nothing saved yet, the empty-state layout is visible.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noDataLayout).getVisibility());

        SecondMainActivity player = open("playercategoryfragment", "true", "category", "Jumping");
        // The favourite travels as URL-encoded JSON in the link path: id v1, title Double under
        // and an empty thumbnail.
        link(player, "toggleVideoFav/" + Uri.encode("{\"id\":\"v1\",\"title\":\"Double under\",\"high thumbnail\":\"\"}"));

        // A new FavoriteActivity is built so its list is read after the save.
        FavoriteActivity favs = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        RecyclerView list = favs.findViewById(R.id.favoriteRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        // Clicking the only row must open the player with the video's id v1 as "code".
        list.getChildAt(0).performClick();
        Intent play = next();
        assertTrue(play.getBooleanExtra("playerfragment", false));
        assertEquals("v1", play.getStringExtra("code"));

        // The video screen's favourites list is chosen by passing "favourites" as both code and
        // name.
        SecondMainActivity videos = open("videofragment", "true", "code", "favourites", "name", "favourites", "tag", "false");
        RecyclerView rows = page(videos).getView().findViewById(R.id.recyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
    }
}
