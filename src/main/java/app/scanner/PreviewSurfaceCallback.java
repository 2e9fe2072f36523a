/*
 * Ties the camera's life to the preview surface. When the surface appears, the camera is started
 * on it and given the activity's torch and negative settings; when it goes, the camera is stopped.
 * The torch is requested only if the camera lists the torch mode. Otherwise the flash button is
 * hidden and hasFlash is stored as false.
 */
package app.scanner;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.soldatro.scanmark.CameraPreview;

import java.util.List;

/*
 * Запускает камеру на поверхности CameraPreview с сохранёнными фонариком (flashState) и
 * негативом (invertNow); камера без фонарика сохраняет hasFlash = false. Останавливает камеру
 * вместе с поверхностью.
 */
@SuppressWarnings("deprecation")
public class PreviewSurfaceCallback implements SurfaceHolder.Callback {
    public final CameraPreview activity;

    public PreviewSurfaceCallback(CameraPreview activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // If starting fails, the error is printed and no parameters are touched, so the
            // activity's flags stay as they were.
            activity.cameraConfig.start(holder);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Camera camera = CameraPreview.getCamera(activity.cameraConfig);
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        // A null list means the camera reports no flash modes at all; both cases count as having
        // no torch.
        if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            activity.hasFlash = false;
            activity.flashButton.setVisibility(View.INVISIBLE);
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("hasFlash", false).apply();
        } else if (activity.flashState) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        // The negative effect is applied whether or not a torch exists.
        if (activity.invertNow) {
            parameters.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
        }
        // All changes reach the camera in one setParameters call, after both the flash and the
        // colour checks.
        camera.setParameters(parameters);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Pairs with the start above, so each new surface starts the camera afresh.
        activity.cameraConfig.stop();
    }
}
