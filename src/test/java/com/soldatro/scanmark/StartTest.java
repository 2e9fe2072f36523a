/*
 * Checks the start path. MainActivity always finishes after starting either InfoPermission or
 * CodeResult, depending on whether the camera permission is granted. InfoPermission asks for the
 * camera permission and goes on to CodeResult only when it is granted.
 */
package com.soldatro.scanmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static String started(android.app.Activity activity) {
        // Fails with NullPointerException if the activity started nothing.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherOpensCodeResultOnlyWithCameraPermission() {
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(InfoPermission.class.getName(), started(start));
        assertTrue(start.isFinishing());

        // The grant only affects activities built after it, so a second MainActivity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        start = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(CodeResult.class.getName(), started(start));
        assertTrue(start.isFinishing());
    }

    @Test
    public void permissionButtonAsksForCameraAndGrantOpensCodeResult() {
        InfoPermission info = Robolectric.buildActivity(InfoPermission.class).setup().get();
        info.findViewById(R.id.givePermission).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(info).getLastRequestedPermission();
        // Request code 54 must match the one passed back to onRequestPermissionsResult below.
        assertEquals(54, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Clears earlier starts, so the null check after the denial sees only what the denial
        // caused.
        shadowOf(info).clearNextStartedActivities();

        info.onRequestPermissionsResult(54, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(info).getNextStartedActivity());
        // On denial, the screen stays open so the user can ask again.
        assertFalse(info.isFinishing());

        info.onRequestPermissionsResult(54, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CodeResult.class.getName(), started(info));
        assertTrue(info.isFinishing());
    }
}
