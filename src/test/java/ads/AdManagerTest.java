/*
 * This test checks that AdManager keeps favourites and saved JSON across instances. Each new
 * AdManager on the same Robolectric application context must, after initialize, see what an
 * earlier instance stored, including removals.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixnonor.crafts.others.VideoDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static VideoDetails video(String id) {
        VideoDetails v = new VideoDetails();
        v.setVideoId(id);
        return v;
    }

    @Test
    public void favouritesAndJsonOutliveTheInstance() {
        AdManager first = new AdManager(context);
        first.initialize();
        first.add("SKIPS", video("a1"));
        first.add("TRICKS", video("b2"));
        first.saveJson("{\"home\":1}", "main");

        AdManager second = new AdManager(context);
        second.initialize();
        assertTrue(second.contains("SKIPS"));
        // Index 1 holds the second video added, so favourites must come back in insertion order.
        assertEquals("b2", second.getFavorites().get(1).getVideoId());
        assertEquals("{\"home\":1}", second.getJson());

        // Removal must persist as well: the third instance has to see "SKIPS" gone and only one
        // favourite left.
        second.remove("SKIPS", null);
        AdManager third = new AdManager(context);
        third.initialize();
        assertFalse(third.contains("SKIPS"));
        assertEquals(1, third.getFavorites().size());
    }
}
