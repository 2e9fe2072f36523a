/*
 * Hosts a preference screen. The activity places a SettingsFragment in the settings container. The
 * fragment inflates root_preferences itself, attaches it to its PreferenceManager, optionally
 * narrows it to the nested screen named by rootKey, and swaps that in as the shown screen. When
 * the fragment is already initialised, it also queues a rebind, and the up button just finishes
 * the activity.
 */
package com.soldatro.scanmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceInflater;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = new BackStackRecord(fragmentManager);
            transaction.replace(R.id.settings, new SettingsFragment());
            transaction.commit();
        }

        ActionBar ab = getSupportActionBar();
        if(ab != null) ab.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home){
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        // Inflates root_preferences and installs the screen for rootKey as the displayed root.
        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceManager preferenceManager = mPreferenceManager;
            if (preferenceManager == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            }
            Context context = requireContext();
            // While mNoCommit is set, edits made during inflation and attachment collect in one
            // editor, which is applied once below before the flag is cleared.
            preferenceManager.mNoCommit = true;
            PreferenceInflater inflater = new PreferenceInflater(context, preferenceManager);
            XmlResourceParser xml = context.getResources().getXml(R.xml.root_preferences);
            Preference preference;
            try {
                preference = inflater.inflate(xml);
            } finally {
                xml.close();
            }
            // The XML root must be a PreferenceScreen; anything else fails this cast with
            // ClassCastException.
            PreferenceScreen screen = (PreferenceScreen) preference;
            Preference target = screen;
            target.onAttachedToHierarchy(preferenceManager);
            SharedPreferences.Editor editor = preferenceManager.mEditor;
            if (editor != null) {
                editor.apply();
            }
            boolean changed = false;
            preferenceManager.mNoCommit = false;
            if (rootKey != null) {
                target = screen.findPreference(rootKey);
                // instanceof is also false for null, so a rootKey that matches no preference
                // throws here too.
                if (!(target instanceof PreferenceScreen)) {
                    throw new IllegalArgumentException("Preference object with key " + rootKey
                            + " is not a PreferenceScreen");
                }
            }
            PreferenceScreen rootScreen = (PreferenceScreen) target;
            PreferenceGroup current = preferenceManager.mPreferenceScreen;
            // Setting the same screen again leaves changed false, so no rebind is queued.
            if (rootScreen != current) {
                if (current != null) {
                    current.onDetached();
                }
                preferenceManager.mPreferenceScreen = rootScreen;
                changed = true;
            }
            if (changed && rootScreen != null) {
                // mHavePrefs is set even before initialisation finishes, but no bind message is
                // sent from here until mInitDone is true.
                mHavePrefs = true;
                // The hasMessages check keeps at most one MSG_BIND_PREFERENCES pending, so repeated
                // calls before it is handled queue nothing more.
                if (mInitDone && !mHandler.hasMessages(MSG_BIND_PREFERENCES)) {
                    mHandler.obtainMessage(MSG_BIND_PREFERENCES).sendToTarget();
                }
            }
        }
    }
}
