/*
 * Stand-in for androidx.preference.PreferenceGroup: a preference that holds others.
 */
package androidx.preference;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PreferenceGroup extends Preference {
    public final List<Preference> children = new ArrayList<>();

    public PreferenceGroup(Context context) {
        super(context);
    }

    @Override
    public void z(PreferenceManager preferenceManager) {
        super.z(preferenceManager);
        for (Preference child : children) {
            child.z(preferenceManager);
        }
    }

    @Override
    public void C() {
        super.C();
        for (Preference child : children) {
            child.C();
        }
    }

    // Finds a preference by key, in nested groups too; null when there is none.
    public Preference N(String key) {
        if (key.equals(this.key)) {
            return this;
        }
        for (Preference child : children) {
            Preference found = child instanceof PreferenceGroup ? ((PreferenceGroup) child).N(key)
                    : key.equals(child.key) ? child : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
