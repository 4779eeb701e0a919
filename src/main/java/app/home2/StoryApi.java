package app.home2;

import com.ixnonor.crafts.fragment.newTracking.model.Base;

import in.d_2;

public interface StoryApi {
    /**
     * All five query values are strings, so callers convert page and version numbers to text
     * themselves.
     */
    @ln.f_2("/story-console/get-stories-api.php")
    d_2<Base> fetchStories(
            @ln.t_2("page") String page,
            @ln.t_2("type") String type,
            @ln.t_2("appname") String appname,
            @ln.t_2("lang") String lang,
            @ln.t_2("versioncode") String versionCode);
}
