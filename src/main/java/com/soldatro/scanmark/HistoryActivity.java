/*
 * Shows the stored scan history and can send it over TCP. onCreate reads every row of mytable into
 * a list view. The send button rereads the skan column, frames it with a count header and an end
 * marker, and hands the list to SendTask. On a background thread, SendTask connects with
 * connectSocket, writes each line with sendLine, and records the outcome under ConnectMark in the
 * preferences. The socket lives in the activity's socket field, shared by these static helpers and
 * the task, and the clear button asks for confirmation before ClearHistoryListener runs.
 */
package com.soldatro.scanmark;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import app.scanner.ClearHistoryListener;
import app.scanner.DismissDialogListener;
import app.scanner.ScanDatabaseHelper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressLint("StaticFieldLeak")
public class HistoryActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int DEFAULT_FLAGS = 0;
    public ScanDatabaseHelper dbHelper;
    /**
     * Replaced by each connectSocket call and closed by SendTask after the last line is sent.
     */
    public Socket socket;

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(@NonNull View view) {
        switch (view.getId()) {
            case R.id.sendbutton:
                dbHelper = new ScanDatabaseHelper(this);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Cursor cursor = db.query("mytable", null, null, null, null, null, null);
                // Stays null when the table is empty, and it is used only inside the non-empty
                // branch.
                List<String> outputList = null;
                if (cursor.moveToFirst()) {
                    outputList = new ArrayList<>();

                    int codeColIndex = cursor.getColumnIndex("skan");
                    do {
                        outputList.add(cursor.getString(codeColIndex));
                    } while (cursor.moveToNext());

                    // The count is taken before the markers are added, so for three rows the list
                    // becomes TASK_KM_3, the three codes, then TASK_KM_END.
                    outputList.add(0, "TASK_KM_" + outputList.size());
                    outputList.add("TASK_KM_END");

                    // Sending is asynchronous, so this method returns before any network work
                    // starts, and the outcome is seen only through the ConnectMark preference.
                    new HistoryActivity.SendTask().execute(outputList);
                } else
                    Toast.makeText(this, R.string.history_no, Toast.LENGTH_LONG).show();

                // The cursor and the helper are closed in both branches, after the list has been
                // copied out of the cursor.
                cursor.close();
                dbHelper.close();
                break;
            case R.id.cambutton:
                // finish is called regardless of what onNavigateUp returns.
                onNavigateUp();
                this.finish();
                break;
            case R.id.clearbutton:
                AlertDialog.Builder ad;

                String title;
                String message;
                String buttonYes;
                String buttonNo;

                title = getString(R.string.title_clear_history);
                message = getString(R.string.clear_history);
                buttonYes = getString(android.R.string.yes);
                buttonNo = getString(R.string.no);
                ad = new AlertDialog.Builder(this);
                ad.setTitle(title);
                ad.setMessage(message);

                // Deletion is left to ClearHistoryListener on the positive button; because the
                // dialog is cancelable, the back key also closes it without running that listener.
                ad.setPositiveButton(buttonYes, new ClearHistoryListener(this));

                ad.setNegativeButton(buttonNo, DismissDialogListener.INSTANCE);
                ad.setCancelable(true);
                ad.create().show();
                
                break;
            // Any other view id reaching this listener throws IllegalStateException.
            default:
                throw new IllegalStateException("Unexpected value: " + view.getId());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        ActionBar ab = getSupportActionBar();
        if(ab != null) ab.setDisplayHomeAsUpEnabled(true);

        ListView mainListView = findViewById(R.id.lvMain);
        
        ImageButton clearHistory = findViewById(R.id.clearbutton);
        clearHistory.setOnClickListener(this);
        
        ImageButton goCam = findViewById(R.id.cambutton);
        goCam.setOnClickListener(this);
        
        ImageButton sendData = findViewById(R.id.sendbutton);
        sendData.setOnClickListener(this);

        // Each row is shown as two lines, so id 5 with tipcode X and skan Y becomes "ID = 5   X"
        // followed by "Y". An empty table leaves the list without an adapter and shows a toast.
        dbHelper = new ScanDatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("mytable", null, null, null, null, null, null);
        List<String> outputList;
        if (cursor.moveToFirst()) {
            outputList = new ArrayList<>();

            int idColIndex = cursor.getColumnIndex("id");
            int codeColIndex = cursor.getColumnIndex("skan");
            int tipcodeColIndex = cursor.getColumnIndex("tipcode");
            do {
                outputList.add("ID = " +cursor.getInt(idColIndex) +"   "+cursor.getString(tipcodeColIndex)+"\n"+ cursor.getString(codeColIndex));
            } while (cursor.moveToNext());

            ArrayAdapter<String> adapter;
            adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1, outputList);

            mainListView.setAdapter(adapter);
        } else
            Toast.makeText(this, R.string.history_no, Toast.LENGTH_LONG).show();

        cursor.close();
        dbHelper.close();

    }

    @SuppressWarnings("deprecation")
    public static boolean connectSocket(HistoryActivity activity) {
        String key = PreferenceManager.getDefaultSharedPreferencesName(activity);
        SharedPreferences sharedPreferences = activity.getSharedPreferences(key, MODE_PRIVATE);
        String ip = sharedPreferences.getString("IP", "");
        int port = 0;
        boolean status = false;
        try {
            // A non-numeric Port value is ignored and port stays 0.
            port = Integer.parseInt(sharedPreferences.getString("Port", "0"));
        } catch (Exception ignored) {}
        try {
            // An already connected socket only has its input and output shut down before it is
            // replaced; it is not closed here.
            if (activity.socket != null && !activity.socket.isClosed() && activity.socket.isConnected()) {

                activity.socket.shutdownInput();
                activity.socket.shutdownOutput();
            }
            InetAddress ipAddress = InetAddress.getByName(ip);
            activity.socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(ipAddress, port);
            // Waits up to 8000 ms for the connection. An unknown host, a refused connection or a
            // timeout is caught, printed and reported as false.
            activity.socket.connect(socketAddress, 8000);
            status = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    public static void sendLine(HistoryActivity activity, String data) {
        try {
            // Writes nothing when there is no socket or it never connected, so a caller sees no
            // error for dropped lines.
            if (activity.socket != null && activity.socket.isConnected()) {
                // Each call wraps the socket stream in a new auto-flushing writer and leaves it
                // open, since closing it would also close the socket's output stream.
                PrintWriter out = new PrintWriter(new BufferedWriter(
                        new OutputStreamWriter(activity.socket.getOutputStream())),
                        true);
                out.println(data);
                out.flush();
                try {
                    // Pauses 250 ms after every line, so a list of ten lines takes at least 2.5 s
                    // to send.
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home){
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @SuppressLint("StaticFieldLeak")
    @SuppressWarnings("deprecation")
    public final class SendTask extends AsyncTask<List<String>, Integer, String> {
        /**
         * Created in onPreExecute and cleared in onPostExecute, both on the main thread.
         */
        public ProgressDialog progressDialog = null;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(HistoryActivity.this, "In progress", "Connecting...");
            // The dialog's content is swapped for the custom progress layout and its window
            // background is made transparent, so the title and message passed above are replaced.
            progressDialog.setContentView(R.layout.progress_dialog);
            Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        }

        @Override
        @SafeVarargs
        public final String doInBackground(List<String>... params) {
            try {
                if (connectSocket(HistoryActivity.this)) {
                    // Empty strings are skipped. Any exception while sending, including one from
                    // close, ends in fail, as does a failed connect.
                    if (params.length > 0) {
                        for (int i = 0; i < (params[0].size()); i++) {
                            String code = params[0].get(i);
                            if (code.length() > 0) {
                                sendLine(HistoryActivity.this, code);
                            }
                        }
                    }
                    socket.close();

                    return "ok";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "fail";
        }

        @Override
        public final void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            progressDialog = null;
            
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HistoryActivity.this);
            SharedPreferences.Editor spe = sp.edit();
            // ConnectMark is true only for ok; any other result stores false, overwriting the
            // previous value.
            spe.putBoolean("ConnectMark", result.equals("ok"));
            spe.apply();
        }
    }

}
