/*
 * Stand-in for androidx.fragment.app.FragmentManager, over the activity's framework manager.
 */
package androidx.fragment.app;

@SuppressWarnings("deprecation")
public class FragmentManager {
    public final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }
}
