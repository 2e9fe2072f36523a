/*
 * Stand-in for androidx.fragment.app.Fragment: the framework's fragment does the work.
 */
package androidx.fragment.app;

@SuppressWarnings("deprecation")
public class Fragment extends android.app.Fragment {
}
