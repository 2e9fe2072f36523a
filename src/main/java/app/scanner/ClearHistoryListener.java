/*
 * Runs when the clear-history dialog is confirmed: it empties the scan table through its own
 * database helper, then detaches the list adapter so the screen shows no rows.
 */
package app.scanner;

import android.content.DialogInterface;
import android.widget.ListView;

import com.soldatro.scanmark.HistoryActivity;
import com.soldatro.scanmark.R;

/*
 * "Да" в диалоге очистки истории: удаляет все строки mytable, список становится пустым.
 */
public class ClearHistoryListener implements DialogInterface.OnClickListener {
    public final HistoryActivity activity;

    public ClearHistoryListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ScanDatabaseHelper helper = new ScanDatabaseHelper(activity);
        // A null where clause deletes every row. The helper is closed right after, so no
        // connection stays open.
        helper.getWritableDatabase().delete("mytable", null, null);
        helper.close();
        ((ListView) activity.findViewById(R.id.lvMain)).setAdapter(null);
    }
}
