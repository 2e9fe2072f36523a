/*
 * Serves two buttons, chosen by action. Action 1 asks the system for the camera permission. Any
 * other value toggles the negative colour effect on a running CameraPreview camera and stores the
 * result as invertNow in the default preferences. The toggle follows the same order as the flash
 * button: flip the flag, set the parameters, save.
 */
package app.scanner;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.soldatro.scanmark.CameraPreview;

/*
 * action 0 - кнопка негатива CameraPreview: включает и выключает негатив камеры (инверсные коды)
 * и сохраняет invertNow; action 1 - кнопка InfoPermission: запрос разрешения CAMERA с кодом 54.
 */
@SuppressWarnings("deprecation")
public class MultiActionClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int action;

    public MultiActionClickListener(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (action == 1) {
            // The answer comes back to the activity's onRequestPermissionsResult with request code
            // 54. The click itself changes nothing else.
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 54);
            return;
        }
        // Every action other than 1 needs the activity to be a CameraPreview; any other activity
        // makes this cast throw ClassCastException.
        CameraPreview preview = (CameraPreview) activity;
        Camera camera = CameraPreview.getCamera(preview.cameraConfig);
        // With no running camera there is no toggle, and invertNow is left unchanged.
        if (camera == null) {
            return;
        }
        preview.invertNow = !preview.invertNow;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setColorEffect(preview.invertNow ? Camera.Parameters.EFFECT_NEGATIVE : Camera.Parameters.EFFECT_NONE);
        camera.setParameters(parameters);
        PreferenceManager.getDefaultSharedPreferences(preview).edit().putBoolean("invertNow", preview.invertNow).apply();
    }
}
