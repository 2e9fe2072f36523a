/*
 * Stand-in for androidx.fragment.app.Fragment: the framework's fragment does the work.
 */
package androidx.fragment.app;

import android.content.Context;

@SuppressWarnings("deprecation")
public class Fragment extends android.app.Fragment {
    /**
     * Gives null when the fragment is not attached, whereas AndroidX throws IllegalStateException.
     */
    public final Context requireContext() {
        return getContext();
    }
}
