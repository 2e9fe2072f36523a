/*
 * Collects a name and a password and returns them to the calling activity. OK yields RESULT_OK
 * with the extras name and pass. An empty name or password yields RESULT_CANCELED with no extras,
 * and the screen finishes in every case.
 */
package com.soldatro.scanmark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class NameFnc extends Activity implements View.OnClickListener {
    public String nameValue;
    public EditText nameInput;
    
    public String passwordValue;
    public EditText passwordInput;

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        nameValue = nameInput.getText().toString();
        // The name is checked first, so when it is empty the password field is never read.
        if (nameValue.isEmpty()) {
            setResult(RESULT_CANCELED, intent);
            finish();
            return;
        }
        passwordValue = passwordInput.getText().toString();
        if (passwordValue.isEmpty()) {
            setResult(RESULT_CANCELED, intent);
            finish();
            return;
        }

        intent.putExtra("name", nameValue);
        intent.putExtra("pass", passwordValue);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_fnc);

        nameInput = findViewById(R.id.etName);
        passwordInput = findViewById(R.id.etPassword);

        Button clickButton = findViewById(R.id.btnOK);

        clickButton.setOnClickListener(this);
    }

}
