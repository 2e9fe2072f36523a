/*
 * Routes each launch by the camera permission, then finishes, so Back from the next screen leaves
 * the app instead of returning here.
 */
package com.soldatro.scanmark;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/*
 * Стартовая активити: с разрешением на камеру открывает CodeResult, без него - InfoPermission.
 */
public class MainActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission is checked on every launch, so losing it sends the user to InfoPermission
        // the next time.
        boolean granted = checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        startActivity(new Intent(this, granted ? CodeResult.class : InfoPermission.class));
        finish();
    }
}
