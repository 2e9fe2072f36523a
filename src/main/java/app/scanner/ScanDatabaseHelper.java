/*
 * Opens scanmark.db at version 1 and creates the scan history table the first time the file is
 * made. Callers open the helper, work on mytable and close it.
 */
package app.scanner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * База истории сканирования: таблица mytable (id, skan - код, tipcode - тип кода).
 */
public class ScanDatabaseHelper extends SQLiteOpenHelper {
    public ScanDatabaseHelper(Context context) {
        super(context, "scanmark.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT numbers rows from 1 and never reuses an id, even after every row has been
        // deleted.
        db.execSQL("create table mytable (id integer primary key autoincrement, skan text, tipcode text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
