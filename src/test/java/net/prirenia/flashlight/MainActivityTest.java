/*
 * Robolectric tests that drive MainActivity through startup, taps, recreation and permission
 * answers. They check the static MainActivity.camera, its flash mode and preview state, the
 * layout's background colour, the torch image and the latest toast. launch sets the camera
 * permission and the flash feature before setup, because the activity reads them while starting,
 * and start only unwraps the activity. ShadowBusyCamera makes Camera.open fail, and only the test
 * configured with it uses it.
 */
package net.prirenia.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetCamera() {
        // MainActivity.camera is static, so it outlives each activity; clearing it stops a camera
        // left by an earlier test from showing up in this one.
        MainActivity.camera = null;
    }

    private ActivityController<MainActivity> launch(boolean permission, boolean flash) {
        if (permission) {
            // launch only ever grants the permission, it never revokes it, so a test that starts
            // twice must deny it itself.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        // setup() runs the lifecycle through resume, so the permission and flash checks happen
        // inside this call.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private MainActivity start(boolean permission, boolean flash) {
        return launch(permission, flash).get();
    }

    /**
     * lit true expects FLASH_MODE_TORCH, a running preview, flash_on colour and on_flash image;
     * false expects the off counterparts. It reads the static camera, so it needs one to be open.
     */
    private void assertTorch(MainActivity activity, boolean lit) {
        Camera camera = MainActivity.camera;
        assertEquals(lit ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF,
                camera.getParameters().getFlashMode());
        assertEquals(lit, shadowOf(camera).isPreviewing());
        assertEquals(app.getColor(lit ? R.color.flash_on : R.color.flash_off),
                ((ColorDrawable) activity.linearLayoutMain.getBackground()).getColor());
        assertEquals(lit ? R.drawable.on_flash : R.drawable.off_flash,
                shadowOf(activity.imageFlashLight.getDrawable()).getCreatedFromResId());
    }

    /**
     * Request code 100 must match what the activity asks with; calling it with no results passes
     * an empty array, which the denial test uses as its empty answer.
     */
    private void grantAnswer(MainActivity activity, int... results) {
        activity.onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA}, results);
    }

    @Test
    public void launchesWithItsScreen() {
        MainActivity activity = start(false, true);

        assertNotNull(activity.findViewById(R.id.linearLayoutMain));
        assertNotNull(activity.findViewById(R.id.flashlightImageView));
        TextView banner = activity.findViewById(R.id.adView);
        // The text comes from the AdView stub's loadAd, so it shows that the activity loaded the
        // banner.
        assertEquals("Ad", banner.getText().toString());
    }

    @Test
    public void torchIsLitAtStartAndEachTapTogglesIt() {
        MainActivity activity = start(true, true);
        assertTorch(activity, true);

        // Each tap flips the torch, so two taps bring it back to lit.
        activity.imageFlashLight.performClick();
        assertTorch(activity, false);

        activity.imageFlashLight.performClick();
        assertTorch(activity, true);
    }

    @Test
    public void recreatingReleasesTheCameraAndLightsTheTorchAgain() {
        ActivityController<MainActivity> controller = launch(true, true);
        Camera first = MainActivity.camera;

        // recreate destroys the old activity and builds a new one, so the first camera must be
        // released and a new one lit.
        controller.recreate();
        assertTrue(shadowOf(first).isReleased());
        assertTorch(controller.get(), true);

        controller.destroy();
        // Destroying the activity clears the shared static camera.
        assertNull(MainActivity.camera);
    }

    @Test
    public void withoutPermissionStartAsksForCameraAndTapsDoNothing() {
        MainActivity activity = start(false, true);

        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // performClick returns false when no click listener is set, so without permission the
        // image gets no listener.
        assertFalse(activity.imageFlashLight.performClick());
        assertNull(MainActivity.camera);
    }

    @Test
    public void grantingThePermissionLightsTheTorchAndTapsToggleIt() {
        MainActivity activity = start(false, true);

        grantAnswer(activity, PackageManager.PERMISSION_GRANTED);
        assertTorch(activity, true);

        activity.imageFlashLight.performClick();
        assertTorch(activity, false);
    }

    @Test
    public void denialOrEmptyAnswerAsksForAccess() {
        MainActivity activity = start(false, true);
        String giveAccess = app.getString(R.string.give_access_to_flash);

        grantAnswer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(giveAccess, ShadowToast.getTextOfLatestToast());

        // Resetting clears the latest toast, so the next check cannot pass on the toast from the
        // denial.
        ShadowToast.reset();
        grantAnswer(activity);
        assertEquals(giveAccess, ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.camera);
    }

    @Test
    public void noFlashTellsSoAndLeavesTheCameraClosed() {
        String noFlash = app.getString(R.string.no_access_to_flash);

        start(true, false);
        assertEquals(noFlash, ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.camera);

        ShadowToast.reset();
        // The first start granted the permission on the shared application; denying it makes the
        // second start ask, so the no-flash path is reached through the grant answer.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        grantAnswer(start(false, false), PackageManager.PERMISSION_GRANTED);
        assertEquals(noFlash, ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.camera);
    }

    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Stands for a camera service that cannot be reached.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void cameraThatCannotOpenTellsSo() {
        String noAccess = app.getString(R.string.no_access_to_flash);

        start(true, true);
        assertEquals(noAccess, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        grantAnswer(start(false, true), PackageManager.PERMISSION_GRANTED);
        assertEquals(noAccess, ShadowToast.getTextOfLatestToast());
    }
}
