/*
 * Stand-in for androidx.fragment.app.FragmentTransaction, over a framework transaction.
 */
package androidx.fragment.app;

@SuppressWarnings("deprecation")
public abstract class FragmentTransaction {
    public final android.app.FragmentTransaction transaction;

    protected FragmentTransaction(FragmentManager fragmentManager) {
        transaction = fragmentManager.manager.beginTransaction();
    }

    // replace: the fragment takes the place of whatever the container holds.
    public FragmentTransaction e(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    // commit
    public int c() {
        return transaction.commit();
    }
}
