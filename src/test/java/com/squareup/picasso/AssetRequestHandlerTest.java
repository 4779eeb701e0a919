package com.squareup.picasso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class AssetRequestHandlerTest {
    @Test
    public void loadsAnAssetFromDisk() throws IOException {
        AssetRequestHandler handler = new AssetRequestHandler(RuntimeEnvironment.getApplication());
        // an asset every Robolectric framework carries
        Request request = new Request.Builder(Uri.parse("file:///android_asset/geoid_map/README.md")).build();
        assertTrue(handler.canHandleRequest(request));
        assertFalse(handler.canHandleRequest(new Request.Builder(Uri.parse("file:///sdcard/a.png")).build()));
        // 0 passes no network-policy flags.
        RequestHandler.Result result = handler.load(request, 0);
        assertEquals(Picasso.LoadedFrom.DISK, result.getLoadedFrom());
        // Reads the whole source; the framework's README.md is 110 bytes long.
        assertEquals(110, Okio.buffer(result.getSource()).readByteArray().length);
    }
}
