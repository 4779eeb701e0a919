/*
 * Shows the user's saved favorite images in a grid over a blurred background picture. The
 * favorites are read from the app's private preferences as a JSON array of URL strings under
 * "animeImageFavorites", copied into a list and handed to AnimeImageAdapter. The grid uses one
 * column when there is exactly one favorite and two otherwise.
 */
package com.ixnonor.crafts.animegenerator.favorite

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import jp.wasabeef.glide.transformations.BlurTransformation
import images.AnimeImageAdapter
import jump.rope.training.R
import org.json.JSONArray

class AnimeFavoriteActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anime_favorite)

        val tvHeading = findViewById<TextView>(R.id.tvHeading)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val bgImage = findViewById<ImageView>(R.id.bgImageView)

        try {
            val imageUrl = "file:///android_asset/ai-anime-art-web/anime-aiart-images/image-gen-bg.png"
            // The background comes from a bundled asset with both Glide caches bypassed and is
            // blurred with BlurTransformation at radius 15 and sampling 2. Any exception while
            // building the request is only printed, so the list still loads.
            Glide.with(this).load(imageUrl)
                .centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .transform(
                    BlurTransformation(
                        15,
                        2
                    )
                )
                .into(bgImage)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        tvHeading.text = "Favorites"

        val packageName = this.packageName
        val sharedPreferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        // A missing key yields "[]", which parses to an empty array and leaves the grid empty.
        val favoriteJson = sharedPreferences.getString("animeImageFavorites", "[]")
        val jsonArray = JSONArray(favoriteJson)
        val imageList = mutableListOf<String>()

        val length = jsonArray.length()
        var i = 0
        while (i < length) {
            val url = jsonArray.getString(i)
            imageList.add(url)
            i++
        }

        // Example: one favorite gives a single full-width column, while zero or three favorites
        // give two columns.
        val spanCount = when {
            imageList.size == 1 -> 1
            else -> 2
        }

        recyclerView.layoutManager = GridLayoutManager(
            this,
            spanCount
        )
        recyclerView.adapter = AnimeImageAdapter(
            imageList,
            this
        )
    }
}
