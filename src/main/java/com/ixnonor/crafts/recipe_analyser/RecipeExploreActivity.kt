/*
 * Shows an explore screen with a horizontal strip of recently analysed recipes and a vertical list
 * of recipe categories. onCreate binds the views, logs an analytics event and fills the strip from
 * stored preferences. It then calls loadRecipes. Category JSON is cached in SharedPreferences
 * together with the date of the last successful fetch. Cached data is shown at once and refreshed
 * in the background when that date is not today; with no cache the screen waits on a network
 * fetch, and a non-cancelable dialog offers a retry or closes the screen.
 */
package com.ixnonor.crafts.recipe_analyser

import recipe.adapter.AnalysedRecipeAdapter
import recipe.adapter.CategoryAdapter
import analytics.AppConfig
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import cz.msebera.android.httpclient.Header
import jump.rope.training.R
import recipe.model.Category
import recipe.model.ChildCategory
import recipe.model.Recipe
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class RecipeExploreActivity : AppCompatActivity() {

    /**
     * Preferences file named after the package; it holds the category cache, its fetch date and
     * the analysed recipe JSON read in onCreate.
     */
    private lateinit var prefs: SharedPreferences
    private lateinit var mbaseValues: AppConfig
    private lateinit var moreButton: CardView
    private lateinit var rcProgressBar: ProgressBar
    private lateinit var rv: RecyclerView
    private var recipeCategory = ""
    private var categoryName = ""
    private var openPage = ""
    /**
     * Stores the raw response body exactly as received; it is parsed again on every load.
     */
    private val dataKey = "recipeExploreData"
    /**
     * Holds a yyyy-MM-dd string from todayDate, compared by isFetchedToday.
     */
    private val lastApiDateKey = "recipeExploreLastApiDate"
    private val recipesListKey = "recipesListData"

    /**
     * applyNow is true when nothing is on screen yet. On success the cache and date are written
     * either way, so a background refresh (applyNow false) only changes what the next opening of
     * the screen shows.
     */
    private fun fetchRecipeGrid(applyNow: Boolean) {
        val client = AsyncHttpClient()
        client.setTimeout(30000)

        val url = "https://api.recipes.example/home-page-insertion-console/grid-new-api.php" + mbaseValues.buildQueryString(this)
        Log.d("recipeExplore", url)

        client.get(url, object : AsyncHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header?>?, responseBody: ByteArray?) {
                // A null body is ignored: nothing is cached, and with applyNow true the spinner
                // stays visible.
                if (responseBody != null) {
                    val json = String(responseBody)
                    Log.d("recipeExplore", json)
                    // The date is written only on success, so a failed background refresh is tried
                    // again the next time the screen opens.
                    prefs.edit().putString(dataKey, json)
                        .putString(lastApiDateKey, todayDate()).apply()

                    if (applyNow) {
                        applyCategories(json)
                    }
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header?>?, responseBody: ByteArray?, error: Throwable?) {
                error?.printStackTrace()
                // Background failures stay silent. The dialog appears only for a foreground load
                // and only while the activity is still alive.
                if (applyNow && !isFinishing && !isDestroyed) {
                    showNoInternetDialog { fetchRecipeGrid(true) }
                }
            }
        })
    }

    /**
     * Uses the device time zone, so "today" rolls over at local midnight.
     */
    private fun todayDate(): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dateFormat.format(Date())
    }

    /**
     * With no cache the user must wait for the network. With a cache the list appears at once and
     * a refresh may follow.
     */
    private fun loadRecipes() {
        val json = prefs.getString(dataKey, "")
        // A missing key returns the empty default, so an absent value and an empty value both
        // count as no cache.
        if (json.isNullOrEmpty()) {
            Log.d("recipeExplore", json.toString())
            if (isNetworkAvailable(this)) {
                fetchRecipeGrid(true)
            } else {
                showNoInternetDialog { fetchRecipeGrid(true) }
            }
        } else {
            applyCategories(json)
            // A refresh runs only when the stored date differs from today and a network is
            // reported.
            if (!isFetchedToday() && isNetworkAvailable(this)) {
                fetchRecipeGrid(false)
            }
        }
    }

    private fun isFetchedToday(): Boolean {
        // Returns false when no fetch has ever succeeded, because null never equals a date string.
        return prefs.getString(lastApiDateKey, null) == todayDate()
    }

    private fun isNetworkAvailable(context: Context): Boolean {
        return try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // From Q onward the check uses the active network's capabilities.
            // NET_CAPABILITY_INTERNET means the network claims internet access, not that access
            // was verified.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val network = connectivityManager.activeNetwork
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            } else {
                @Suppress("DEPRECATION")
                val networkInfo = connectivityManager.activeNetworkInfo
                networkInfo?.isConnectedOrConnecting == true
            }
        } catch (e: Exception) {
            // Any error counts as online, so the caller goes on to fetch and the fetch's failure
            // handling takes over.
            true
        }
    }

    private fun applyCategories(json: String) {
        try {
            // The spinner is hidden before parsing, so malformed or empty JSON still hides it and
            // leaves an empty list.
            rv.visibility = View.VISIBLE
            rcProgressBar.visibility = View.GONE
            val categories = ArrayList<Category>()
            val root = JSONObject(json)
            // Without "categoryList" the method returns before any adapter is set.
            val categoryList = root.optJSONArray("categoryList") ?: return

            for (i in 0 until categoryList.length()) {
                // A non-object entry makes getJSONObject throw. The catch below then drops the
                // whole list, not just that entry.
                val categoryObj = categoryList.getJSONObject(i)

                val categoryName = categoryObj.optString("name")
                val childrenList = ArrayList<ChildCategory>()
                // A category with no "children" array gets an empty child list. Missing string
                // fields become empty strings through optString.
                val childrenArray = categoryObj.optJSONArray("children") ?: JSONArray()

                for (j in 0 until childrenArray.length()) {
                    val childObj = childrenArray.getJSONObject(j)

                    childrenList.add(
                        ChildCategory(
                            name = childObj.optString("name"),
                            images = childObj.optString("images"),
                            recipeCount = childObj.optString("recipeCount"),
                            category = childObj.optString("category")
                        )
                    )
                }

                categories.add(Category(categoryName, childrenList))
            }

            showCategoryList(categories)

        } catch (e: Exception) {
            // Parse failures are only logged, and the user gets no dialog.
            e.printStackTrace()
        }
    }

    private fun showCategoryList(categories: List<Category>) {
        // A new layout manager and adapter are created on each call, replacing the whole list.
        rv.layoutManager = LinearLayoutManager(this)
        val adapter = CategoryAdapter(this, categories)
        rv.adapter = adapter
    }

    private fun showNoInternetDialog(onRetry: ()->Unit) {
        AlertDialog.Builder(this)
            .setTitle("No Internet")
            .setMessage("Please check your internet connection and try again.")
            .setCancelable(false)
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
                finish() // close screen
            }
            .setPositiveButton("Retry") { dialog, _ ->
                dialog.dismiss()
                // Retry checks connectivity again. If still offline, it opens a fresh dialog with
                // the same callback instead of calling the API.
                if (isNetworkAvailable(this)) {
                    onRetry() // call API
                } else {
                    showNoInternetDialog(onRetry) // dialog again
                }
            }
            .show()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_recipe_explore)
        // Pads the root view by the system bar insets, because edge-to-edge drawing would
        // otherwise put content under the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        prefs = getSharedPreferences(packageName, MODE_PRIVATE)
        mbaseValues = AppConfig(this, null, null)

        moreButton = findViewById<CardView>(R.id.moreButton)
        rcProgressBar = findViewById<ProgressBar>(R.id.rcProgressBar)
        rv = findViewById<RecyclerView>(R.id.rvCategories)

        recipeCategory = intent?.getStringExtra("recipeCategory") ?: ""
        categoryName = intent?.getStringExtra("CategoryName") ?: ""
        openPage = intent?.getStringExtra("openPage") ?: ""

        // Analytics errors are caught so they cannot stop the screen from being set up.
        try {
            /*** Firebase Analytics Event */
            val analyticsParams = Bundle()
            // Falls back to "en" when no language has been saved.
            analyticsParams.putString("language", prefs.getString("languageset", "en"))
            FirebaseAnalytics.getInstance(this)
                .logEvent("airfryerRecipeExploreOpened", analyticsParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val recipeListData = prefs.getString("AnalysedRecipeDatas","")
        Log.d("recipeExplore","recipe List Data: $recipeListData")
        val recipeJsonData = prefs.getString("analysedRecipeJson", "")
        Log.d("recipeExplore","analysed RecipeJson Data: $recipeJsonData")
        val analysedRecipeRecyclerView = findViewById<RecyclerView>(R.id.recentRecipeRecyclerView)
        val analysedRecipeLayout = findViewById<RelativeLayout>(R.id.analysedRecipeLayout)
        analysedRecipeRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        val recipeJson = prefs.getString("analysedRecipeJson", "")

        // The "more" click handler is attached only when analysed recipes exist.
        if (!recipeJson.isNullOrEmpty()) {
            try {
                analysedRecipeLayout.visibility = View.VISIBLE
                // Besides parsing, this call sets moreButton's visibility, so moreButton must
                // already be bound.
                val recipe = parseAnalysedRecipes(recipeJson)
                val adapter = AnalysedRecipeAdapter(this, recipe,prefs)
                analysedRecipeRecyclerView.adapter = adapter
            } catch (e: Exception) {
                // On a parse error the strip stays visible but has no adapter, so it shows
                // nothing.
                Log.e("AnalysedRecipe", "Parsing failed", e)
            }
            moreButton.setOnClickListener {
                val intent = Intent(this, RecentAnalysedListActivity::class.java)
                startActivity(intent)
            }
        } else {
            analysedRecipeLayout.visibility = View.GONE
            Log.d("AnalysedRecipe", "No analysed recipes found")
        }

        // Runs last because applyCategories needs rv and rcProgressBar already bound.
        loadRecipes()

    }

    /**
     * Expects a JSON array of objects, each with a "recipeData" object. A missing "recipeData"
     * throws and aborts the whole parse, while missing fields inside it become empty strings.
     */
    @Throws(JSONException::class)
    fun parseAnalysedRecipes(json: String): List<Recipe> {
        val list = ArrayList<Recipe>()
        val array = JSONArray(json)

        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            val recipeData = item.getJSONObject("recipeData")

            val name = recipeData.optString("name")
            val img = recipeData.optString("img")
            val duration = recipeData.optString("duration")
            val id = recipeData.optString("id")

            list.add(
                Recipe(name, img, duration, id)
            )
        }
        // The button appears only for more than ten recipes: with 12 it is visible, with 10 it is
        // hidden, since all ten fit in the strip.
        if (list.size > 10){
            moreButton.visibility = View.VISIBLE
        } else{
            moreButton.visibility = View.GONE
        }

        // Returns up to ten in random order. With 12 stored, a different random 10 can appear each
        // time the screen opens, and with 4 stored all 4 appear shuffled.
        return list.shuffled().take(10)
    }


}
