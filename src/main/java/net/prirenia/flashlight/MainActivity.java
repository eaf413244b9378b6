/*
 * Runs a one-screen flashlight that turns the camera flash on as a torch and lets the user toggle
 * it by tapping the image. onCreate either requests the camera permission or, when it is already
 * granted and the device reports a flash, opens the static camera, lights the torch and attaches
 * the toggle listener; onRequestPermissionsResult repeats that setup once the user grants access.
 * onFlash and offFlash share the camera and the flashIsOn flag that the listener reads to pick the
 * next action. onDestroy releases the camera, and the ad banner loads on every path.
 */
package net.prirenia.flashlight;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {

    LinearLayout linearLayoutMain;
    ImageView imageFlashLight;
    private AdView mAdView;

    /**
     * Set only after a camera call sequence completes without an exception, so a failed toggle
     * leaves the previous state in place.
     */
    private boolean flashIsOn = false;
    /**
     * Static, so it is shared by every instance of this activity; onDestroy releases it and sets
     * it back to null.
     */
    static Camera camera;

    /**
     * Echoed back to onRequestPermissionsResult, whose switch matches on it to resume setup.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        linearLayoutMain = findViewById(R.id.linearLayoutMain);
        imageFlashLight = findViewById(R.id.flashlightImageView);


        // The permission request is asynchronous, so onCreate goes on to the ad code and setup
        // continues in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat
                        .requestPermissions(this, new String[] {Manifest.permission.CAMERA},
                                MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            if (checkAvailabilityOfFlash()) {
                try {
                    // If opening fails, no listener is attached and the catch below tells the
                    // user there is no access to the flash.
                    camera = Camera.open();
                    // On, off, on leaves the torch lit with flashIsOn true, and each call also
                    // updates the background colour and icon.
                    onFlash();
                    offFlash();
                    onFlash();

                    imageFlashLight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (flashIsOn) {
                                offFlash();
                            } else {
                                onFlash();
                            }
                        }
                    });
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, R.string.no_access_to_flash, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(MainActivity.this, R.string.no_access_to_flash, Toast.LENGTH_LONG).show();
            }
        }

        ////////////////admob////////////////
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Reached whether the permission was granted, denied or still pending, and whether or not
        // a flash exists.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the camera was never opened, for example after a denied permission or a device
        // without a flash.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // An empty grantResults, as when the request is interrupted, falls through to the
                // denied branch.
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {

                    // Same sequence as the granted branch in onCreate: open, light the torch and
                    // attach the toggle listener.
                    if (checkAvailabilityOfFlash()) {
                        try {
                            camera = Camera.open();
                            onFlash();
                            offFlash();
                            onFlash();

                            imageFlashLight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (flashIsOn) {
                                        offFlash();
                                    } else {
                                        onFlash();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, R.string.no_access_to_flash, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, R.string.no_access_to_flash, Toast.LENGTH_LONG).show();
                    }

                } else {

                    // Permission denied
                    Toast.makeText(getApplicationContext(), getString(R.string.give_access_to_flash), Toast.LENGTH_LONG).show();
                }
                return;
            }

        }
    }


    private boolean checkAvailabilityOfFlash() {
        // A false result means the camera is never opened and only the no-access message is shown.
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * If any camera call throws, including when the camera is null, the exception is ignored and
     * flashIsOn, background and icon keep their previous values.
     */
    private void onFlash() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            camera.startPreview();

            flashIsOn = true;
            linearLayoutMain.setBackgroundColor(getResources().getColor(R.color.flash_on));
            imageFlashLight.setImageResource(R.drawable.on_flash);

        } catch (Exception e){

        }

    }

    /**
     * Mirrors onFlash: turns flash mode off and stops the preview, and updates state and UI only
     * when every camera call succeeds.
     */
    private void offFlash() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();

            flashIsOn = false;
            linearLayoutMain.setBackgroundColor(getResources().getColor(R.color.flash_off));
            imageFlashLight.setImageResource(R.drawable.off_flash);

        } catch (Exception e){

        }
    }


}
