/*
 * Stand-in for androidx.preference.PreferenceManager: the app's default preferences file, which
 * every screen reads, and the state of the settings screen being shown.
 */
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    public final Context context;
    // The editor that collects default values while mNoCommit is set; applied once inflation ends.
    public SharedPreferences.Editor mEditor;
    // Set while a screen is being inflated.
    public boolean mNoCommit;
    // The screen shown.
    public PreferenceScreen mPreferenceScreen;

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

    // While mNoCommit is set every value goes to the one editor mEditor; otherwise to an editor of
    // its own.
    public SharedPreferences.Editor getEditor() {
        if (!mNoCommit) {
            return getSharedPreferences().edit();
        }
        if (mEditor == null) {
            mEditor = getSharedPreferences().edit();
        }
        return mEditor;
    }
}
