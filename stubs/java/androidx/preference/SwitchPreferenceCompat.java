/*
 * Stand-in for androidx.preference.SwitchPreferenceCompat: an on/off value, switched by a tap.
 */
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class SwitchPreferenceCompat extends Preference {
    public SwitchPreferenceCompat(Context context) {
        super(context);
    }

    public boolean isChecked() {
        return manager.getSharedPreferences().getBoolean(key, false);
    }

    @Override
    protected void put(SharedPreferences.Editor editor, String value) {
        editor.putBoolean(key, Boolean.parseBoolean(value));
    }

    @Override
    public CharSequence getSummary() {
        return isChecked() ? "Включено" : "Выключено";
    }

    @Override
    public void onClick(Runnable changed) {
        persist(String.valueOf(!isChecked()));
        changed.run();
    }
}
