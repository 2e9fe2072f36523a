/*
 * Stand-in for androidx.appcompat.app.AppCompatActivity, the base that the app's screens extend:
 * the window's own action bar and the framework's fragments do the work.
 */
package androidx.appcompat.app;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

public class AppCompatActivity extends Activity {
    // The window's action bar, or null where the theme has none.
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    @SuppressWarnings("deprecation")
    public FragmentManager getSupportFragmentManager() {
        // Wraps the framework manager anew on each call, whereas AndroidX keeps one support
        // manager per activity.
        return new FragmentManager(getFragmentManager());
    }
}
