/*
 * Shows a permission screen whose button listener is created with the value 1. When the answer for
 * request code 54 comes back with the first permission granted, CodeResult is started and this
 * screen finishes. A denial, an empty result or any other code leaves the screen as it is.
 */
package com.soldatro.scanmark;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import app.scanner.MultiActionClickListener;

import androidx.appcompat.app.AppCompatActivity;

public class InfoPermission extends AppCompatActivity {
    public static final int DEFAULT_FLAGS = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_permission);
        ImageButton ib = findViewById(R.id.givePermission);
        ib.setOnClickListener(new MultiActionClickListener(this, 1));

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Intent intent;
        if ((requestCode == 54) && (grantResults.length > 0)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                intent = new Intent(InfoPermission.this, CodeResult.class);
                startActivity(intent);
                this.finish();
            }
        }
        // The superclass still receives every result, granted or not.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
