/*
 * Stand-in for androidx.preference.PreferenceFragmentCompat: shows its manager's screen as a list,
 * each row a preference's title and value; a tap on a row lets the user change it.
 */
package androidx.preference;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceFragmentCompat extends Fragment {
    // Shows the manager's screen in the list.
    public static final int MSG_BIND_PREFERENCES = 1;
    // The manager, created before onCreatePreferences is called.
    public PreferenceManager mPreferenceManager;
    // A screen is installed.
    public boolean mHavePrefs;
    // The view exists.
    public boolean mInitDone;
    public final Handler mHandler = new Handler(Looper.getMainLooper(), message -> {
        if (message.what == MSG_BIND_PREFERENCES) {
            bindPreferences();
        }
        return true;
    });
    public ListView list;

    // Installs the screen for rootKey.
    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceManager = new PreferenceManager(getContext());
        // rootKey is always null here, whereas AndroidX passes the root key taken from the
        // fragment's arguments.
        onCreatePreferences(savedInstanceState, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare ListView is the whole view, whereas AndroidX inflates a layout holding a
        // RecyclerView.
        list = new ListView(getContext());
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mHavePrefs) {
            bindPreferences();
        }
        mInitDone = true;
    }

    public void bindPreferences() {
        List<Preference> rows = new ArrayList<>();
        addRows(mPreferenceManager.mPreferenceScreen, rows);
        ArrayAdapter<Preference> adapter = new ArrayAdapter<Preference>(getContext(),
                android.R.layout.simple_list_item_2, android.R.id.text1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(rows.get(position).title);
                ((TextView) row.findViewById(android.R.id.text2)).setText(rows.get(position).getSummary());
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                rows.get(position).onClick(adapter::notifyDataSetChanged));
    }

    private static void addRows(PreferenceGroup group, List<Preference> rows) {
        for (Preference child : group.children) {
            if (child instanceof PreferenceGroup) {
                addRows((PreferenceGroup) child, rows);
            } else {
                rows.add(child);
            }
        }
    }
}
