/*
 * Toggles the camera torch on each click: it flips the activity's flashState, pushes the matching
 * flash mode to the camera and stores the new value under flashState in the default preferences.
 */
package app.scanner;

import android.hardware.Camera;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.soldatro.scanmark.CameraPreview;

/*
 * Кнопка фонарика: включает и выключает фонарик камеры и сохраняет flashState.
 */
@SuppressWarnings("deprecation")
public class FlashClickListener implements View.OnClickListener {
    public final CameraPreview activity;

    // mode 0, the only one: toggle the torch.
    public FlashClickListener(CameraPreview activity, int mode) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Camera camera = CameraPreview.getCamera(activity.cameraConfig);
        // With no camera running the click does nothing and flashState keeps its value, so the
        // flag and the torch stay in step.
        if (camera == null) {
            return;
        }
        // Flipped before the parameters are built, so the mode chosen below matches the new state:
        // true gives TORCH, false gives OFF.
        activity.flashState = !activity.flashState;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(activity.flashState ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        // apply writes asynchronously, which is fine because the in-memory flashState is already
        // current.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("flashState", activity.flashState).apply();
    }
}
