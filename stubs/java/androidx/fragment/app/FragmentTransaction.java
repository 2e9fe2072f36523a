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

    // The fragment takes the place of whatever the container holds.
    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    public int commit() {
        return transaction.commit();
    }
}
