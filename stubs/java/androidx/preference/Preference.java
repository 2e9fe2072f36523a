/*
 * Stand-in for androidx.preference.Preference: one setting stored in the default preferences
 * under its key, shown as its title and value.
 */
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {
    public final Context context;
    public String key;
    public String title;
    public String summary;
    public String defaultValue;
    public PreferenceManager manager;

    public Preference(Context context) {
        this.context = context;
    }

    // Attaches this preference and stores its default value where none is stored yet.
    public void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        manager = preferenceManager;
        if (key != null && defaultValue != null && !manager.getSharedPreferences().contains(key)) {
            persist(defaultValue);
        }
    }

    // Detaches it from its manager.
    public void onDetached() {
        manager = null;
    }

    /**
     * Always writes the value; AndroidX's persistString skips a value equal to the stored one and
     * skips any write for a preference that is not persistent.
     */
    public void persist(String value) {
        SharedPreferences.Editor editor = manager.getEditor();
        put(editor, value);
        if (!manager.mNoCommit) {
            editor.apply();
        }
    }

    protected void put(SharedPreferences.Editor editor, String value) {
        editor.putString(key, value);
    }

    // What the list shows under the title.
    public CharSequence getSummary() {
        return summary;
    }

    // A tap on its row; changed runs once a new value is stored.
    public void onClick(Runnable changed) {
    }
}
