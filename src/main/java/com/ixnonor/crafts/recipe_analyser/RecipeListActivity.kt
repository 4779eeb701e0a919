/*
 * Shows the recipes of one category in a list, serving a cached copy first and refreshing it from
 * the network. onCreate reads the category from the intent and calls loadCachedRecipes, which
 * either displays the cached entry and then calls fetchRecipes, or calls fetchRecipes directly.
 * fetchRecipes downloads the category and merges it into a single JSON array kept in
 * SharedPreferences under recipesKey. It calls displayRecipes when the category was not already in
 * the cache. The progress bar stays visible until displayRecipes runs, and onFailure uses that to
 * decide whether to offer a retry dialog.
 */
package com.ixnonor.crafts.recipe_analyser

import analytics.AppConfig
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import cz.msebera.android.httpclient.Header
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import jump.rope.training.R
import recipe.model.Recipe
import org.json.JSONArray
import org.json.JSONObject
import recipe.adapter.RecipeAdapter

class RecipeListActivity : AppCompatActivity() {
    private lateinit var rvRecipes: RecyclerView
    private lateinit var recipeProgressBar: ProgressBar
    private lateinit var baseValues: AppConfig
    private lateinit var prefs: SharedPreferences


    /**
     * Every category shares this one preference entry, a JSON array of objects each holding
     * category, categoryName, recipes and recipeCodes.
     */
    private val recipesKey = "recipesListData"
    /**
     * Both default to an empty string when the intent lacks the extra; category is sent as the
     * page parameter and also used as the cache lookup key.
     */
    private var category = ""
    private var categoryName = ""
    private var placeholder = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_recipe_list)
        // Pad the root view by the system bar insets
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<android.view.View>(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        rvRecipes = findViewById(R.id.rvRecipes)
        recipeProgressBar = findViewById(R.id.recipeProgressBar)
        val headingTextView = findViewById<TextView>(R.id.headingTextView)
        rvRecipes.layoutManager = LinearLayoutManager(this)

        prefs = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        baseValues = AppConfig(this, null, null)

        // Get category from intent extras
        category = intent?.getStringExtra("recipeCategory") ?: ""
        categoryName = intent?.getStringExtra("CategoryName") ?: ""

        headingTextView.text = categoryName

        // If data exists immediately display then update in background
        loadCachedRecipes()

    }

    /**
     * Cached data is shown at once, so the screen is not blank while loading. A missing or
     * unparsable cache, or no entry for this category, falls through to fetchRecipes, which shows
     * the retry dialog when offline.
     */
    private fun loadCachedRecipes() {
        val localListStr = prefs.getString(recipesKey, "") ?: ""
        if (localListStr.isNullOrEmpty() || localListStr.length == 0) {
            fetchRecipes()
        } else {
            try {
                val localList = JSONArray(localListStr)
                val matchingObj = findCategoryObject(localList, category)

                if (matchingObj != null) {
                    displayRecipes(matchingObj)
                    // Offline with a cached entry, the cached list stays and no dialog appears,
                    // because fetchRecipes is only called when the network check passes.
                    if (isNetworkAvailable(this)) fetchRecipes()
                } else {
                    fetchRecipes()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                fetchRecipes()
            }
        }
    }

    /**
     * Without a connection it shows the retry dialog instead of sending a request, and the Retry
     * button calls fetchRecipes again.
     */
    private fun fetchRecipes() {
        if (!isNetworkAvailable(this)) {
            showNoInternetDialog { fetchRecipes() }
            return
        }

        val client = AsyncHttpClient()
        // The timeout is in milliseconds, so 30000 is 30 seconds.
        client.setTimeout(30000)
        val url = "https://recipes.example/RIA/grid.php?type=category&page=$category"
        val urlWithParams = url + baseValues.buildParams(this)
        Log.d("recipeExplore", urlWithParams)

        client.get(urlWithParams, object : AsyncHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: ByteArray?) {
                response?.let {
                    val jsonString = String(it, kotlin.text.Charsets.UTF_8)
                    Log.d("recipeExplore", jsonString)
                    try {
                        val jsonObject = JSONObject(jsonString)
                        // Create new category object
                        val newCategoryObj = JSONObject().apply {
                            put("category", category)
                            put("categoryName", categoryName)
                            // Missing arrays in the response are stored as empty arrays, so a
                            // later displayRecipes on this entry shows an empty list.
                            put("recipes", jsonObject.optJSONArray("recipes") ?: JSONArray())
                            put("recipeCodes", jsonObject.optJSONArray("recipeCodes") ?: JSONArray())
                        }

                        val localListStr = prefs.getString(recipesKey, "") ?: ""
                        // With an empty cache, the raw response is displayed and becomes the first
                        // entry of a new array.
                        val localList = if (localListStr.isEmpty()) {
                            displayRecipes(JSONObject(jsonString))
                            Log.d("recipeExplore", "1")
                            JSONArray().put(newCategoryObj)
                        }
                        else {
                            Log.d("recipeExplore", "2")
                            JSONArray(localListStr)
                        }

                        // Only the first entry whose category matches, ignoring case, is replaced.
                        // When a matching entry exists, the list on screen is not redrawn here, so
                        // it keeps the cached recipes that loadCachedRecipes already displayed.
                        if (localListStr.isNotEmpty()) {
                            var found = false
                            for (i in 0 until localList.length()) {
                                val item = localList.optJSONObject(i)
                                if (item != null && item.optString("category").equals(category, ignoreCase = true)) {
                                    localList.put(i, newCategoryObj)
                                    found = true
                                    break
                                }
                            }

                            // A category not yet cached is appended to the array and displayed
                            // from the stored object.
                            if (!found) {
                                Log.d("recipeExplore", "3")
                                localList.put(newCategoryObj)
                                displayRecipes(newCategoryObj)

                            }

                            Log.d("recipeExplore", "4")
                        }

                        // apply() below updates the in-memory preferences at once, so the re-read
                        // in the next block sees the merged array.
                        Log.d("recipeExplore", "5")
                        // Update SharedPreferences
                        prefs.edit().putString(recipesKey, localList.toString()).apply()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // If the merge above threw before saving, the category is still absent from
                    // the cache. The raw response is then displayed so the list does not stay
                    // hidden behind the progress bar.
                    try {
                        val newLocalListStr = prefs.getString(recipesKey, "") ?: ""
                        val newLocalList = if (newLocalListStr.isNotEmpty()) JSONArray(newLocalListStr) else JSONArray()
                        val newMatchingObj = findCategoryObject(newLocalList, category)
                        if(newMatchingObj==null)
                        {
                            Log.d("recipeExplore", "6")
                            displayRecipes(JSONObject(jsonString))
                        }

                    }
                    catch (e : Exception)
                    {
                        e.printStackTrace()
                    }
                }
            }

            // Failures are logged; with nothing displayed yet, a retry dialog is offered.
            override fun onFailure(statusCode: Int, headers: Array<out Header>?, errorResponse: ByteArray?, e: Throwable?) {
                e?.printStackTrace()
                // displayRecipes hides the progress bar, so this dialog appears only while nothing
                // has been displayed and the activity is still alive. A failed refresh over a
                // cached list only prints the stack trace.
                if (recipeProgressBar.visibility == android.view.View.VISIBLE && !isFinishing && !isDestroyed) {
                    showNoInternetDialog { fetchRecipes() }
                }
            }
        })
    }

    /**
     * Returns the first object whose category equals targetCategory, ignoring case, or null if
     * there is none; elements that are not objects are skipped.
     */
    private fun findCategoryObject(array: JSONArray, targetCategory: String): JSONObject? {
        for (i in 0 until array.length()) {
            val obj = array.optJSONObject(i)
            if (obj != null && obj.optString("category").equals(targetCategory, ignoreCase = true)) {
                Log.d("recipeExplore", "7 ,obj category: "+obj.optString("category")+", main category: "+targetCategory)
                return obj
            }
        }
        return null
    }

    /**
     * The list is shown and the progress bar hidden before parsing, so even a parse failure leaves
     * the progress bar gone. Each call sets a fresh RecipeAdapter, replacing the previous list.
     */
    private fun displayRecipes(jsonObject: JSONObject) {
        try {
            rvRecipes.visibility = android.view.View.VISIBLE
            recipeProgressBar.visibility = android.view.View.GONE

            val recipesArray = jsonObject.optJSONArray("recipes") ?: JSONArray()
            val recipeList = mutableListOf<Recipe>()

            for (i in 0 until recipesArray.length()) {
                // getJSONObject throws on an element that is not an object, and the catch below
                // then drops the whole list. Missing fields become empty strings through
                // optString.
                val recipeJson = recipesArray.getJSONObject(i)
                recipeList.add(Recipe(
                    name = recipeJson.optString("name"),
                    img = recipeJson.optString("img"),
                    duration = recipeJson.optString("duration"),
                    code = recipeJson.optString("code")
                ))
            }

            val adapter = RecipeAdapter(this, recipeList, prefs)
            rvRecipes.adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * From Android Q onward, the active network must report the internet capability; earlier
     * versions use the older connected-or-connecting check.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        return try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val network: Network? = connectivityManager.activeNetwork
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            } else {
                val networkInfo = connectivityManager.activeNetworkInfo
                networkInfo != null && networkInfo.isConnectedOrConnecting
            }
        } catch (e: Exception) {
            // Any failure of the check counts as online, so the request is attempted and onFailure
            // handles the outcome.
            true
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap. Cancel closes the activity.
     * Retry checks the network again and either runs onRetry or shows a new dialog with the same
     * callback.
     */
    private fun showNoInternetDialog(onRetry: () -> Unit) {
        AlertDialog.Builder(this)
            .setTitle("No Internet")
            .setMessage("Please check your internet connection and try again.")
            .setCancelable(false)
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .setPositiveButton("Retry") { dialog, _ ->
                dialog.dismiss()
                if (isNetworkAvailable(this)) {
                    onRetry()
                } else {
                    showNoInternetDialog(onRetry)
                }
            }
            .show()
    }
}
