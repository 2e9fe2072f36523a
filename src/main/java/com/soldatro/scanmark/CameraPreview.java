/*
 * Sets up the scanning screen. onCreate loads the layout, wires the negative and flash buttons,
 * and restores three boolean flags from the default preferences file. It then builds the capture
 * chain, in which a CameraController feeds a CameraSource that a CameraConfig's FrameProcessor
 * wraps. The finished config goes into the public cameraConfig field, where the listeners and
 * surface callback built with this activity can reach it. getCamera pulls the Camera object out of
 * such a config by reflection.
 */
package com.soldatro.scanmark;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import androidx.preference.PreferenceManager;

import app.scanner.BarcodeResultListener;
import app.scanner.FlashClickListener;
import app.scanner.MultiActionClickListener;
import app.scanner.PreviewSurfaceCallback;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import camera.CameraConfig;
import camera.FrameCallback;

import source.CameraSource;

import java.lang.reflect.Field;

import controller.CameraController;
import controller.PreviewParams;

@SuppressWarnings("deprecation")
public class CameraPreview extends AppCompatActivity {
    public static final int DEFAULT_FLAGS = 0;

    public boolean flashState = false;
    
    public boolean invertNow = false;

    public CameraConfig cameraConfig;

    public SurfaceView cameraView;

    public ImageButton negativeButton;

    public ImageButton flashButton;

    public boolean hasFlash;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_preview);

        cameraView = findViewById(R.id.cameraView);
        negativeButton = findViewById(R.id.negative);
        negativeButton.setOnClickListener(new MultiActionClickListener(this, 0));
        flashButton = findViewById(R.id.flashlight);

        // The same default preferences file, under the same mode, as the rest of the app.
        SharedPreferences sharedPreferences = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE);
        invertNow = sharedPreferences.getBoolean("invertNow", false);
        flashState = sharedPreferences.getBoolean("flashState", false);
        hasFlash = sharedPreferences.getBoolean("hasFlash", true);
        // hasFlash defaults to true, so the flash button is hidden only when the stored value is
        // explicitly false, and a hidden button gets no click listener.
        if(hasFlash != true){
            flashButton.setVisibility(View.INVISIBLE);
    } else {
        flashButton.setOnClickListener(new FlashClickListener(this, 0));
    }

        ActionBar ab = getSupportActionBar();
        if(ab != null) ab.setDisplayHomeAsUpEnabled(true);
        
		// The chain must be built in this order: the controller goes into the source, and the
		// source goes into the frame processor, which is created as an inner instance of this
		// particular config.
		CameraController cameraController = new CameraController(this, new PreviewParams());
		FrameCallback cameraSource = new CameraSource(cameraController);
		CameraConfig config = new CameraConfig();
		config.context = this;
		config.autoFocus = true;
		config.width = 1520;
		config.height = 720;
		config.frameProcessor = config.new FrameProcessor(cameraSource);
		cameraConfig = config;
        
        cameraView.getHolder().addCallback(new PreviewSurfaceCallback(this));
        
        BarcodeResultListener resultListener = new BarcodeResultListener(this);
        // The result listener is assigned while holding the source's lock, so code that
        // synchronizes on that same lock sees either no listener or this one.
        synchronized (cameraSource.lock) {
            cameraSource.resultListener = resultListener;
        }
        
    }

    // Reads the Camera held by the config through reflection, as it is not exposed otherwise.
    public static Camera getCamera(CameraConfig config) {
        Field[] declaredFields = CameraConfig.class.getDeclaredFields();

        // Only the first field of type Camera is considered: the loop breaks after it whether its
        // value was null or reading it failed, and null is then returned.
        for (Field field : declaredFields) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                try {
                    Camera camera = (Camera) field.get(config);
                    if (camera != null) {
                        return camera;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        return null;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home){
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }
}
