/*
 * Stand-in for androidx.preference.PreferenceManager: the app's default preferences file, which
 * every screen reads, and the state of the settings screen being shown.
 */
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    public final Context context;
    // The editor that collects default values while e is set; applied once inflation ends.
    public SharedPreferences.Editor d;
    // No commit: set while a screen is being inflated.
    public boolean e;
    // The screen shown.
    public PreferenceScreen g;

    public PreferenceManager(Context context) {
        this.context = context;
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
    }

    @SuppressWarnings("deprecation")
    public static String getDefaultSharedPreferencesName(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferencesName(context);
    }

    public SharedPreferences getSharedPreferences() {
        return getDefaultSharedPreferences(context);
    }

    // While e is set every value goes to the one editor d; otherwise to an editor of its own.
    public SharedPreferences.Editor getEditor() {
        if (!e) {
            return getSharedPreferences().edit();
        }
        if (d == null) {
            d = getSharedPreferences().edit();
        }
        return d;
    }
}
