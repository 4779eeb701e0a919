/*
 * Shows previously analysed recipes, stored as a JSON array in the app's SharedPreferences, in a
 * vertical list. onCreate sets up edge-to-edge insets and the RecyclerView, then calls
 * loadSavedRecipes. loadSavedRecipes reads the stored string, and parseRecipes turns it into
 * Recipe objects. The resulting list is handed to RecentAnalysedAdapter together with the
 * preferences.
 */
package com.ixnonor.crafts.recipe_analyser

import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import jump.rope.training.R
import org.json.JSONArray
import org.json.JSONException
import recipe.adapter.RecentAnalysedAdapter
import recipe.model.Recipe

class RecentAnalysedListActivity : AppCompatActivity() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var prefs: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_recent_analysed_list)
        // Pads the root view by the system bar insets so that content is not drawn under the
        // status and navigation bars once edge-to-edge is enabled.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) {v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        recyclerView = findViewById(R.id.recyclerView)
        // The preferences file is named after the package and must be the same one that holds
        // "analysedRecipeJson".
        prefs = getSharedPreferences(packageName, MODE_PRIVATE)
        recyclerView.layoutManager = LinearLayoutManager(this)
        loadSavedRecipes()
    }

    private fun loadSavedRecipes() {
        val recipeJson = prefs.getString("analysedRecipeJson", "")
        // With no saved data no adapter is set, and the list stays empty.
        if (recipeJson.isNullOrEmpty()) return
        try {
            val recipesList = parseRecipes(recipeJson)
            recyclerView.adapter = RecentAnalysedAdapter(this, recipesList, prefs)
        } catch (e: Exception) {
            Log.e("AnalysedRecipe", "Parsing failed", e)
        }
    }

    @Throws(JSONException::class)
    private fun parseRecipes(jsonString: String): List<Recipe> {
        val recipes = mutableListOf<Recipe>()
        val jsonArray = JSONArray(jsonString)
        for (i in 0 until jsonArray.length()) {
            // Each array element must be an object that holds a "recipeData" object. getJSONObject
            // throws otherwise, and that aborts the whole parse. optString yields "" for any
            // missing field.
            val dataObj = jsonArray.getJSONObject(i)
                .getJSONObject("recipeData")

            val name = dataObj.optString("name")
            val img = dataObj.optString("img")
            val duration = dataObj.optString("duration")
            val id = dataObj.optString("id")
            recipes.add(Recipe(name, img, duration, id))
        }
        // Removes duplicates by Recipe's equality and keeps the order in which each recipe first
        // appears.
        return recipes.toSet().toList()
    }
}
