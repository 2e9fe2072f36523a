/*
 * Stand-in for androidx.preference.PreferenceFragmentCompat: shows its manager's screen as a list,
 * each row a preference's title and value; a tap on a row lets the user change it.
 */
package androidx.preference;

import android.content.Context;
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
    // The manager, created before f0 is called.
    public PreferenceManager U;
    // A screen is installed.
    public boolean W;
    // The view exists.
    public boolean X;
    // Message 1 shows U's screen in the list.
    public final Handler Z = new Handler(Looper.getMainLooper(), message -> {
        if (message.what == 1) {
            bindPreferences();
        }
        return true;
    });
    public ListView list;

    // Installs the screen for rootKey.
    public abstract void f0(String rootKey);

    public Context X() {
        return getContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        U = new PreferenceManager(getContext());
        f0(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(getContext());
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (W) {
            bindPreferences();
        }
        X = true;
    }

    public void bindPreferences() {
        List<Preference> rows = new ArrayList<>();
        addRows(U.g, rows);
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
