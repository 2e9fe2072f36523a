/*
 * Stand-in for androidx.preference.EditTextPreference: a text value, changed through a dialog.
 */
package androidx.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

public class EditTextPreference extends Preference {
    public EditTextPreference(Context context) {
        super(context);
    }

    public String getText() {
        return manager.getSharedPreferences().getString(key, null);
    }

    @Override
    public CharSequence getSummary() {
        String text = getText();
        // Shows the stored text, else the summary; AndroidX shows only the summary unless a
        // summary provider is set.
        return text == null || text.isEmpty() ? summary : text;
    }

    @Override
    public void onClick(Runnable changed) {
        EditText editText = new EditText(context);
        editText.setText(getText());
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    persist(editText.getText().toString());
                    changed.run();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
