/*
 * Tests MultiplePermissionsContract against StoragePermissions and the extras of androidx's
 * multiple-permissions result. The first test derives the needed permissions straight from
 * StoragePermissions.getPermissions. It checks that createIntent requests exactly those, that
 * getSynchronousResult has no answer while any is missing, and that it answers TRUE once
 * Robolectric grants them all. The other tests give parseResult hand-built replies: true only for
 * RESULT_OK with every grant code 0, false for a denial, a cancel, a null intent or empty arrays.
 */
package app.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.modernstorage.permissions.StoragePermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiplePermissionsContractTest {
    private final MultiplePermissionsContract contract = new MultiplePermissionsContract();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void asksOnlyUntilEveryPermissionIsHeld() {
        MultiplePermissionsContract.Input input = new MultiplePermissionsContract.Input(StoragePermissions.Action.READ_AND_WRITE,
                Collections.singletonList(StoragePermissions.FileType.Document), StoragePermissions.CreatedBy.AllApps);
        List<String> needed = StoragePermissions.getPermissions(input.getAction(), input.getTypes(), input.getCreatedBy());
        // With an empty list there would be nothing to grant, and the null check below would test
        // nothing.
        assertFalse(needed.isEmpty());
        assertArrayEquals(needed.toArray(), contract.createIntent(app, input)
                .getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS"));
        // Null means no answer yet, so a real request has to be launched.
        assertNull(contract.getSynchronousResult(app, input));
        shadowOf(app).grantPermissions(needed.toArray(new String[0]));
        assertEquals(Boolean.TRUE, contract.getSynchronousResult(app, input).getValue());
    }

    private static Intent reply(int... grants) {
        // Names are left null; only the array lengths and the grant codes matter here, 0 for
        // PERMISSION_GRANTED and -1 for PERMISSION_DENIED.
        return new Intent().putExtra("androidx.activity.result.contract.extra.PERMISSIONS", new String[grants.length])
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", grants);
    }

    @Test
    public void grantedOnlyWhenOkAndAllGranted() {
        assertTrue(contract.parseResult(Activity.RESULT_OK, reply(0, 0)));
        // A single -1 among the codes is enough to refuse.
        assertFalse(contract.parseResult(Activity.RESULT_OK, reply(0, -1)));
        assertFalse(contract.parseResult(Activity.RESULT_CANCELED, reply(0, 0)));
        assertFalse(contract.parseResult(Activity.RESULT_OK, null));
    }

    @Test
    public void anInterruptedRequestIsNotGranted() {
        // An "all granted" check over zero codes would be vacuously true, so the empty reply has
        // to be refused on its own.
        assertFalse(contract.parseResult(Activity.RESULT_OK, reply())); // empty arrays when the dialog is interrupted
    }
}
