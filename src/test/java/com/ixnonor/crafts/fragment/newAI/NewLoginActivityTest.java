package com.ixnonor.crafts.fragment.newAI;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in screen that settings and the community page open: Google sign-in is asked for; a failed answer closes it. */
@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {
    /** The entry play-services-basement's manifest adds to the merged manifest (manifests aren't merged here); sign-in reads it. */
    @org.junit.Before
    public void playServicesVersion() throws Exception {
        // play-services-basement reads the entry once per JVM (MetadataValueReader); an earlier test may have read none.
        java.lang.reflect.Field read = Class.forName("com.google.android.gms.common.internal.zzah").getDeclaredField("zzb");
        read.setAccessible(true);
        read.setBoolean(null, false);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.os.Bundle meta = new android.os.Bundle();
        meta.putInt("com.google.android.gms.version", app.getResources().getInteger(jump.rope.training.R.integer.google_play_services_version));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
    }

    @Test
    public void failedSignInClosesTheScreen() {
        NewLoginActivity a = Robolectric.buildActivity(NewLoginActivity.class,
                new Intent().putExtra("dataAction", "signIn").putExtra("fromWhichPage", "fromSettings")).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(ask);
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutClearsTheUserAndReports() throws Exception {
        android.content.SharedPreferences prefs = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("jump.rope.training", 0);
        prefs.edit().putString("userEmailId", "sam@mail.example").commit();
        NewLoginActivity a = Robolectric.buildActivity(NewLoginActivity.class,
                new Intent().putExtra("dataAction", "signOut").putExtra("fromWhichPage", "fromSettings")).setup().get();
        for (int i = 0; i < 30 && !a.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("signOutSuccess", shadowOf(a).getResultIntent().getStringExtra("status"));
        assertFalse(prefs.contains("userEmailId"));
    }

    @Test
    public void withoutAnActionItCloses() {
        assertTrue(Robolectric.buildActivity(NewLoginActivity.class).setup().get().isFinishing());
    }
}
