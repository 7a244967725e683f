/*
 * Runs PermissionsHelper.showPermissionDialog in a Robolectric activity and checks what it reports
 * through an OnPermissionCallback. The callback stores the granted and denied permissions and the
 * all flag in fields, and each test reads them after the helper has run. In the first test the
 * camera is not granted, so a reason dialog shows. Pressing its positive button and draining the
 * main looper must end in a denial. In the second test the shadow application grants the camera
 * first, so no dialog appears and the callback reports the permission granted at once.
 */
package com.talritro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hjq.permissions.OnPermissionCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The work behind a permission runs only when Android has granted it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsHelperTest {

    /**
     * The callback fills these. JUnit builds a new instance for each test, so both lists start
     * empty.
     */
    private final List<String> granted = new ArrayList<>();
    private final List<String> denied = new ArrayList<>();
    private boolean all;

    private final OnPermissionCallback callback = new OnPermissionCallback() {
        @Override
        public void onGranted(List<String> permissions, boolean all) {
            granted.addAll(permissions);
            PermissionsHelperTest.this.all = all;
        }

        @Override
        public void onDenied(List<String> permissions, boolean never) {
            denied.addAll(permissions);
        }
    };

    @Test
    public void deniedPermissionIsRefusedAfterTheReason() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionsHelper.showPermissionDialog(activity, new String[]{Manifest.permission.CAMERA},
                "camera needed", callback);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the click left queued on the main looper, so that the checks below come
        // after it.
        ShadowLooper.idleMainLooper();

        assertTrue(granted.isEmpty());
        assertEquals(List.of(Manifest.permission.CAMERA), denied);
    }

    @Test
    public void grantedPermissionRunsAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionsHelper.showPermissionDialog(activity, new String[]{Manifest.permission.CAMERA},
                "camera needed", callback);

        assertNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(all);
        assertEquals(List.of(Manifest.permission.CAMERA), granted);
    }
}
