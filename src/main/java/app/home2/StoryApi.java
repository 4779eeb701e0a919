/*
 * Declares the GET request for the stories list: each argument becomes a query parameter, and
 * ApiClient's Gson converter parses the response into Base.
 */
package app.home2;

import com.ixnonor.crafts.fragment.newTracking.model.Base;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface StoryApi {
    @GET("/story-console/get-stories-api.php")
    Call<Base> fetchStories(
            @Query("page") String page,
            @Query("type") String type,
            @Query("appname") String appname,
            @Query("lang") String lang,
            @Query("versioncode") String versionCode);
}
