/*
 * Shows and acts on the result of one barcode scan. The activity opens the camera screen as soon
 * as it is created and receives the decoded text and format. showScanResult then copies the text
 * to the clipboard, labels its type and enables the action buttons that apply; for DataMatrix
 * codes it also splits the GS-separated groups into a colored breakdown with a list of structural
 * errors and stores marked codes in SQLite. Default SharedPreferences are the shared state: they
 * hold the server address and port, the last send outcome (ConnectMark), the tax-account login and
 * session tokens, and the "sync" and "dmatrix" switches. Scans can be forwarded line by line to a
 * TCP server through SendCodesTask, and that task's outcome decides, on the next scan, whether
 * type labels use the normal or the error color. Button clicks run the network checks through
 * NalogApiClient and open InfoCRPT with the JSON reply.
 */
package com.soldatro.scanmark;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import barcode.BarcodeData;

import androidx.appcompat.app.AppCompatActivity;

import app.scanner.NalogApiClient;
import app.scanner.ScanDatabaseHelper;
import app.scanner.SpanBuilder;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/*
Активити обработки результата скана
 */
public class CodeResult extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shows the raw scan text first; for DataMatrix codes that carry a serial, the styled
     * breakdown built in showScanResult replaces it.
     */
    public TextView resultView;
    /**
     * Label whose text and background color report the detected code type, or, for a DataMatrix
     * with structural errors, that the code cannot be used for marking.
     */
    public TextView typeView;
    public ImageButton shareButton;
    public ImageButton browserButton;
    public ImageButton fnsButton;
    public ImageButton czButton;
    public ImageButton customButton;
    /**
     * Scan sound played after each result; it is released in onDestroy, so it is usable only while
     * the activity lives.
     */
    public MediaPlayer player;

    /**
     * Opened for writing only when a DataMatrix code is stored, and closed again straight after
     * the insert.
     */
    public ScanDatabaseHelper dbHelper;


    /**
     * Replaced on every connectSocket call and closed by SendCodesTask after sending; sendLine
     * always writes to whichever socket is current.
     */
    public Socket socket;
    /**
     * Filled only from a configuration QR code, then written to preferences by
     * saveConnectionSettings together with port.
     */
    public String ip; //ip адрес сервера
    public int port; //порт
    /**
     * Mirrors the stored session tokens during a tax-button click; document_id is the "id" taken
     * from the ticket reply, or empty when it is absent.
     */
    public String session_id="";
    public String refresh_token="";
    public String document_id="";
    /**
     * Set from BarcodeData.format in showScanResult; each branch there compares it against one
     * single format value.
     */
    public int BarcodeType; // тип считанной штрихкодированной информации
    /**
     * Holds the literal text "null" until a scan arrives, so the browser and share actions would
     * use that text if reached first.
     */
    public String RawValue="null"; // тело считанной штрихкодированной информации
    public String RawValue31="null";
    public String RawValue29="null"; // тело считанной штрихкодированной информации без лидирующего символа FNC1 (код 29)
    /**
     * Copied from BarcodeData.valueFormat; a value of 7 is the only one the code acts on, for
     * configuration QR codes.
     */
    public int ConfigType; //тип конфигурационного QR кода
    /**
     * Read from the "ConnectMark" preference, so it reflects the outcome of the previous send, not
     * of a send this scan may start.
     */
    public boolean ConnectMark; //признак успешного подключения к серверу
    /**
     * True when the stripped code starts with "010" and the raw text contains "21" anywhere; only
     * then is the full breakdown built and shown.
     */
    public boolean serial_present=false; // присутствует ли в коде серийный номер маркировки (21)

    /**
     * Built together with the activity, so runnables posted to it run on the thread that created
     * the activity; the marking check uses it to open InfoCRPT.
     */
    public Handler handler = new Handler();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_result);
        // The screen is locked to portrait, so a rotation does not recreate the activity and
        // reopen the camera.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // MediaPlayer.create returns null if the sound cannot be loaded, which onDestroy allows
        // for.
        player = MediaPlayer.create(this, R.raw.skan);

        shareButton = findViewById(R.id.sharebutton);
        browserButton = findViewById(R.id.browserbutton);
        fnsButton = findViewById(R.id.phonebutton);
        czButton = findViewById(R.id.emailbutton);
        customButton = findViewById(R.id.custom_button);

        shareButton.setOnClickListener(this);
        browserButton.setOnClickListener(this);
        fnsButton.setOnClickListener(this);
        czButton.setOnClickListener(this);
        customButton.setOnClickListener(this);


        // These buttons stay disabled until showScanResult enables the ones that fit the scan; the
        // custom button is always active.
        shareButton.setEnabled(false);
        browserButton.setEnabled(false);
        fnsButton.setEnabled(false);
        czButton.setEnabled(false);

        // Views are looked up before the camera is started, because the result handler writes to
        // them.
        resultView = findViewById(R.id.barcodeResult);
        typeView = findViewById(R.id.barcodeType);
        dbHelper = new ScanDatabaseHelper(this);
        // This activity is only the result screen: it launches the camera at once under request
        // code 8, and onActivityResult handles the reply.
        startActivityForResult(new Intent(this,CameraPreview.class),8);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The check covers the case where MediaPlayer.create failed at creation.
        if (player != null) player.release();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two replies are handled: request 8 comes from the camera screen and request 16 from the
        // NameFnc login form.
        super.onActivityResult(requestCode, resultCode, data);
        //Обработка результат скана
        if(8==requestCode)
        {
            if (data != null) {
                // Reads the parcelable "Barcode" and the string "Raw Value" extras; showScanResult
                // needs both, because it reads barcode.format and barcode.valueFormat.
                final BarcodeData barcode = data.getParcelableExtra("Barcode");
                RawValue=data.getStringExtra("Raw Value");
                resultView.setText(RawValue);
                // The result is parsed and displayed before the sound and vibration, so the
                // feedback follows the finished screen.
                showScanResult(RawValue,barcode);
                player.start();
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                // With "sync" on, the camera restarts after every result, giving a continuous scan
                // loop; with it off, the user stays on this screen.
                if(sharedPreferences.getBoolean("sync",false))
                startActivityForResult(new Intent(this,CameraPreview.class),8);
            } else {
                // A closed camera screen returns no data, so only a message is shown and every
                // button keeps its initial disabled state.
                resultView.setText(R.string.barcode_no);
            }
        }

        //Если получены данные с формы ввода имени-пароля для ИФНС сохраняем их в SharePreferences в операционной системе Андроид
        if(16==requestCode)
        {
            // Without data nothing is stored or cleared, whatever the result code.
            if (data != null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = preferences.edit();
                // A confirmed form stores the name and password; any other result clears them and
                // turns the tax button off until a later receipt QR enables it again.
                if (resultCode == RESULT_OK) {
                    String new_name = data.getStringExtra("name");
                    String new_password = data.getStringExtra("pass");
                    editor.putString("loginFnc", new_name);
                    editor.putString("passwordFnc", new_password);
                } else {
                    editor.putString("loginFnc", "");
                    editor.putString("passwordFnc", "");
                    fnsButton.setEnabled(false);
                    fnsButton.setBackgroundResource(R.drawable.fns_off);

                }
                // apply writes in the background, but later reads through default preferences
                // already see the new values.
                editor.apply();
            }
        }
    }

    /*
     *  Обработка нажатий на иконки функций
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view)
    {
        // Collects the intent for cases that just open another screen; it is started once after
        // the switch and stays null for cases that start their own activity or leave early.
        Intent i=null;
        switch (view.getId()) {

            // Tax receipt check: logs in when no session is stored, requests a ticket for the
            // scanned receipt text, refreshes the session once on "Unauthorized", then fetches the
            // ticket details and opens InfoCRPT with initiator "ifns".
            case R.id.phonebutton:
            {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                String s = "";
                String login = preferences.getString("loginFnc", "");
                String pass = preferences.getString("passwordFnc", "");
                session_id=preferences.getString("sessionId", "");
                refresh_token=preferences.getString("refresh_token", "");

                //Если не заполнены данные формы ввода имени-пароля для ИФНС вызываем форму ввода
                if(login.isEmpty())
                {
                    Intent intent = new Intent(CodeResult.this, NameFnc.class);
                    startActivityForResult(intent,16);
                }
                else
                {
                    String new_session_id="";
                    String new_refresh_token="";
                    String authResponse;

                    //Если в SharePreferences не записан session_id то выполняем логин
                    if(session_id.isEmpty())
                    {
                        try {
                            authResponse = NalogApiClient.login(login, pass);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            authResponse = "";
                        }
                        //400 - это неправильные данные от ЛК ИФНС
                        if(authResponse.equals("400"))
                        {
                            SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(this);
                            SharedPreferences.Editor editor = preferences1.edit();
                            editor.putString("loginFnc", "");
                            editor.putString("passwordFnc", "");
                            editor.apply();
                            Toast.makeText(this, "Не верный логин или пароль от ЛК ФНС", Toast.LENGTH_LONG).show();
                            break;
                        }

                        //Получаем session id и записываем в SharePreferens для дальнейшей работы
                        try {
                            // Missing keys become empty strings, so a reply without sessionId
                            // stores an empty session, and the next click logs in again.
                            JSONObject jObject = new JSONObject(authResponse);
                            try {
                                new_session_id = jObject.getString("sessionId");
                            } catch (JSONException ignored) {
                                new_session_id = "";
                            }
                            try {
                                new_refresh_token = jObject.getString("refresh_token");
                            } catch (JSONException ignored) {
                                new_refresh_token = "";
                            }
                            preferences = PreferenceManager.getDefaultSharedPreferences(this);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("sessionId", String.valueOf(new_session_id));
                            editor.putString("refresh_token",String.valueOf(new_refresh_token));
                            editor.apply();

                            // The fields are updated as well, because the ticket request below
                            // reads session_id, not the preferences.
                            session_id=new_session_id;
                            refresh_token=new_refresh_token;

                        } catch (JSONException e) {
                            Log.d("JSONException", "Json exception catched :" + Objects.requireNonNull(e.getMessage()));
                        }
                    }
                    else
                    {
                        // With a stored session authResponse is empty here, so if the refresh
                        // below is interrupted, parsing fails and the old tokens are kept.
                        authResponse = "";
                    }

                    //Отправка запроса на ИФНС
                    String ticketResponse;
                    try {
                        ticketResponse = NalogApiClient.getTicket(RawValue,session_id);
                    } catch(InterruptedException e){
                        e.printStackTrace();
                        ticketResponse = "";
                    }

                    //Если просрочен token то выполняем его обновление с помощью refresh_token
                    if(ticketResponse.equals("Unauthorized"))
                    {
                        //Попытка обновления сессии с помощью refresh_token
                        try {
                            // If interrupted, authResponse keeps its earlier value: the login
                            // reply, or empty when a session was already stored.
                            authResponse = NalogApiClient.refreshSession(refresh_token);
                        } catch(InterruptedException e){
                            e.printStackTrace();
                        }

                        try {
                            JSONObject jObject = new JSONObject(authResponse);
                            try {
                                new_session_id = jObject.getString("sessionId");
                            } catch (JSONException ignored) {
                                new_session_id = "";
                            }
                            try {
                                new_refresh_token = jObject.getString("refresh_token");
                            } catch (JSONException ignored) {
                                new_refresh_token = "";
                            }
                            preferences = PreferenceManager.getDefaultSharedPreferences(this);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("sessionId", String.valueOf(new_session_id));
                            editor.putString("refresh_token",String.valueOf(new_refresh_token));
                            editor.apply();

                            session_id=new_session_id;
                            refresh_token=new_refresh_token;

                        } catch (JSONException e) {
                            Log.d("JSONException", "Json exception catched :" + Objects.requireNonNull(e.getMessage()));
                        }

                        //Повторная отправка запроса на ИФНС
                        try {
                            // If the retry is interrupted, ticketResponse still holds
                            // "Unauthorized", which fails JSON parsing and yields an empty
                            // document_id.
                            ticketResponse = NalogApiClient.getTicket(RawValue,session_id);
                        } catch(InterruptedException e){
                            e.printStackTrace();
                        }
                    }

                    //Разбираем JSON ответ от ИФНС
                    try
                    {
                        // Any parse failure or a missing "id" leaves document_id empty; the
                        // details request is still sent with it.
                        JSONObject jObject = new JSONObject(ticketResponse);
                        try
                        {
                            document_id = jObject.getString("id");
                        }
                        catch (JSONException ignored) {
                            document_id = "";
                        }
                    }
                    catch (JSONException e)
                    {
                        Log.d("JSONException", "Json exception catched :" + Objects.requireNonNull(e.getMessage()));
                        document_id = "";
                    }

                    //Отправка запроса на получение деталей документа и передача их в InfoCRPT с параметром initiator
                    try {
                        // s stays empty if this call is interrupted, and InfoCRPT still opens with
                        // an empty "json" extra.
                        s = NalogApiClient.getTicketInfo(document_id,session_id);
                    } catch(InterruptedException e){
                        e.printStackTrace();
                    }
                    i = new Intent(this,InfoCRPT.class);
                    i.putExtra("json",s);
                    i.putExtra("initiator","ifns");
                }
            }
            break;

            // Marking check; the button is enabled only inside the DataMatrix branch of
            // showScanResult, so RawValue29 has been set from the scan by then.
            case R.id.emailbutton:
            {
                new Thread(() -> {
                    try {
                        // The stripped code is URL-encoded as UTF-8 before sending, so the GS
                        // characters and other symbols travel as percent escapes.
                        String json = NalogApiClient.checkMark(URLEncoder.encode(RawValue29, "UTF-8"));
                        // The check runs on its own thread, and the InfoCRPT start is posted back
                        // through handler, which belongs to the activity's thread.
                        handler.post(() -> startActivity(new Intent(this, InfoCRPT.class).putExtra("json", json).putExtra("initiator", "crpt")));
                    } catch (InterruptedException | UnsupportedEncodingException e) {
                        // A failed or interrupted check is only logged, and no screen opens.
                        e.printStackTrace();
                    }
                }).start();
            }
            break;

            case R.id.browserbutton:
            {
                i = new Intent(Intent.ACTION_VIEW);
                // Text starting with "http" opens as a link; anything else becomes a web search,
                // for example "abc 12" is encoded to "abc+12" in the query.
                if(RawValue.startsWith("http")) i.setData(Uri.parse(RawValue));
                else try { i.setData(Uri.parse("http://www.google.com/search?q=" + URLEncoder.encode(RawValue, "UTF-8")));
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
            break;

            case R.id.sharebutton:
            {
                // Sends the raw text as plain text to any app that accepts ACTION_SEND.
                i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_TEXT, RawValue);
                i.setType("text/plain");
            }
            break;

            case R.id.custom_button:
            {
                // Starting a new copy of this activity and finishing the current one gives a fresh
                // screen whose onCreate opens the camera for the next scan.
                Intent intent = new Intent(CodeResult.this, CodeResult.class);
                startActivity(intent);
                finish();
            }
            break;
        }

        // Only the browser, share and completed tax branches reach here with an intent set.
        if(i!=null)
        {
            startActivity(i);
        }
    }

    /**
     * Connects to the host and port stored under "IP" and "Port" with an 8000 ms connect timeout,
     * returning false on any failure such as an unknown host, a refusal or a timeout; a Port value
     * that is not a number falls back to 0. It is called from SendCodesTask.doInBackground, on a
     * background thread.
     */
    public final boolean connectSocket()
    {
        SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(this);
        String address = preferences1.getString("IP", "");//Записываем IP и порт в переменные,для дальнейнего использования
        int remotePort = 0;
        try {
            remotePort = Integer.parseInt(preferences1.getString("Port", "0"));
        }
        catch (Exception ignored) {}
        try {
            // A socket still connected from an earlier call has both directions shut down before
            // the field is replaced by a new one.
            if(socket!=null&&!socket.isClosed()&&socket.isConnected()) {
                socket.shutdownInput();
                socket.shutdownOutput();
            }
            InetAddress addr = InetAddress.getByName(address);
            socket = new Socket();
            socket.connect(new InetSocketAddress(addr, remotePort), 8000);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Writes one line and flushes it at once, then pauses 250 ms so consecutive lines reach the
     * server spaced apart; it does nothing when no socket is connected, and write errors are only
     * logged.
     */
    public final void sendLine(String data)
    {
        try {
            if (socket != null && socket.isConnected()) {
                PrintWriter out_buf = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                out_buf.println(data);
                out_buf.flush();
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts the send on an AsyncTask and returns at once; the outcome is recorded later in the
     * "ConnectMark" preference.
     */
    public final void sendCodes(List<String> data)
    {
        SendCodesTask sendCodesTask = new SendCodesTask();
        sendCodesTask.execute(data);
    }

    @SuppressLint("StaticFieldLeak")
    public final class SendCodesTask extends AsyncTask<List<String>, Integer, String> {

        public ProgressDialog progressDialog = null;
        @Override
        @SafeVarargs
        public final String doInBackground(List<String>... args) {
            String res = "fail";
            boolean connected = false;
            try
            {
                connected = connectSocket();
                if(connected)
                {
                    // The result becomes "ok" as soon as the connection succeeds; sendLine logs
                    // its own write errors, so only exceptions such as one from close turn it back
                    // into "fail".
                    res = "ok";
                    if (args.length > 0) {
                        for (int i = 0; i < args[0].size(); i++){
                            String text = args[0].get(i);
                            // Empty strings are skipped, so no blank lines are sent.
                            if (text.length() > 0) sendLine(text);
                        }
                    }
                    socket.close();
                }
            }
            catch (Exception e)
            {
                res = "fail";
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public final void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public final void onPostExecute(String result) {

            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CodeResult.this).edit();
            boolean isConnected = result.equals("ok");
            editor.putBoolean("ConnectMark", isConnected);
            editor.apply();
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work; the custom layout and
            // transparent window background replace the default dialog look.
            progressDialog = ProgressDialog.show(CodeResult.this, "In progress", "Connecting...");
            progressDialog.setContentView(R.layout.progress_dialog);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
        }
    }
    /**
     * Processes one scan: null data changes nothing. Otherwise each format value has its own
     * branch that sets the type label, and the DataMatrix branch also parses, stores and draws the
     * code.
     */
    public final void showScanResult(String data, BarcodeData barcode)
    {
        if (data != null) {
            // Every scan is copied to the clipboard, whatever its format.
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("QrCodeValue",data);
            clipboard.setPrimaryClip(clip);

            shareButton.setEnabled(true);
            shareButton.setBackgroundResource(R.drawable.shareicon);

            // ConfigType comes from valueFormat and BarcodeType from format; the branches below
            // compare against these values.
            ConfigType = barcode.valueFormat;
            BarcodeType = barcode.format;

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            ConnectMark = sharedPreferences.getBoolean("ConnectMark", false);


            // Any text that matches the platform web URL pattern enables the browser button,
            // independent of the code format.
            Pattern webUrl = Patterns.WEB_URL;

            if(webUrl.matcher(data).matches())
            {
                browserButton.setEnabled(true);
                browserButton.setBackgroundResource(R.drawable.browsericon);
            }


            final SharedPreferences sharedPreferences1 = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            boolean dmatrix = sharedPreferences1.getBoolean("dmatrix", false);
            // With "dmatrix" on and the last send successful, every scan of any format is
            // forwarded to the server.
            if(dmatrix) if(ConnectMark) {
                ArrayList<String> lines = new ArrayList<>();
                lines.add(data);
                sendCodes(lines);
            }

            // Each format branch is an independent if; labels use the normal color when
            // ConnectMark is false and the "_no" text with the error color when it is true, so
            // with a working server connection codes outside the DataMatrix branch are flagged.
            if(BarcodeType==32)
            {
                // For this format and the next, the browser button is enabled even when the text
                // is not a URL, so a click runs a web search.
                browserButton.setEnabled(true);
                browserButton.setBackgroundResource(R.drawable.browsericon);

                if(!ConnectMark)
                {
                    typeView.setText(R.string.skan_ean13);
                    typeView.setBackgroundColor(getColor( R.color.colorPrimary));
                }
                else
                {
                    typeView.setText(R.string.skan_ean13_no);
                    typeView.setBackgroundColor(getColor( R.color.Error));
                }
            }

            if(BarcodeType==64)
            {
                browserButton.setEnabled(true);
                browserButton.setBackgroundResource(R.drawable.browsericon);

                if(!ConnectMark)
                {
                    typeView.setText(R.string.skan_ean8);
                    typeView.setBackgroundColor(getColor( R.color.colorPrimary));
                }
                else
                {
                    typeView.setText(R.string.skan_ean8_no);
                    typeView.setBackgroundColor(getColor( R.color.Error));
                }
            }

            if(BarcodeType==1)
            {

                if(!ConnectMark)
                {
                    typeView.setText(R.string.skan_code128);
                    typeView.setBackgroundColor(getColor( R.color.colorPrimary));
                }
                else
                {
                    typeView.setText(R.string.skan_code128_no);
                    typeView.setBackgroundColor(getColor( R.color.Error));
                }
            }

            if(BarcodeType==2)
            {
                if(!ConnectMark)
                {
                    typeView.setText(R.string.skan_code39);
                    typeView.setBackgroundColor(getColor( R.color.colorPrimary));
                }
                else
                {
                    typeView.setText(R.string.skan_code39_no);
                    typeView.setBackgroundColor(getColor( R.color.Error));
                }
            }

            if(BarcodeType==4)
            {
                if(!ConnectMark)
                {
                    typeView.setText(R.string.skan_code93);
                    typeView.setBackgroundColor(getColor( R.color.colorPrimary));
                }
                else
                {
                    typeView.setText(R.string.skan_code93_no);
                    typeView.setBackgroundColor(getColor( R.color.Error));
                }
            }

            if(BarcodeType==8)
            {
                if(!ConnectMark)
                {
                    typeView.setText("\nВЫ ОТСКАНИРОВАЛИ CODABAR\n");
                    typeView.setBackgroundColor(getColor( R.color.colorPrimary));
                }
                else
                {
                    typeView.setText("ВЫ ОТСКАНИРОВАЛИ НЕ \nDATAMATRIX \nЭТО CODABAR");
                    typeView.setBackgroundColor(getColor( R.color.Error));
                }
            }

            // DataMatrix branch; its label is always set in the normal color, and errors found
            // below can override it.
            if(BarcodeType==16)
            {
                int c = data.codePointAt(0);
                if(c==29)
                {
                    RawValue29=data.substring(1);
                }
                else
                {
                    RawValue29=data;
                }
                // The "21" is searched anywhere in the raw text, not only after the GTIN; &
                // evaluates both sides.
                serial_present = RawValue29.startsWith("010")&data.contains("21");

                typeView.setBackgroundColor(getColor(R.color.colorPrimary));
                if(c==29) typeView.setText("\nВЫ ОТСКАНИРОВАЛИ GS1 DATA_MATRIX\n");
                else typeView.setText("\nВЫ ОТСКАНИРОВАЛИ DATA_MATRIX\n");

                // With "dmatrix" on, the general send above already forwarded this scan; with it
                // off, only DataMatrix codes are forwarded here, so each scan is sent at most
                // once.
                if(!dmatrix)if(ConnectMark) {
                    ArrayList<String> data1 = new ArrayList<>();
                    data1.add(data);
                    sendCodes(data1);
                }
                if(serial_present)
                {
                    //Активируем кнопку проверки кода маркировки в Честном знаке
                    czButton.setEnabled(true);
                    czButton.setBackgroundResource(R.drawable.logo_cz);
                    //сохранение кода в базу данных
                    resultView.setGravity(2);
                    // Each qualifying scan adds a new row with the stripped code and the type
                    // "DATAMATRIX", so scanning the same code twice stores it twice.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("skan",RawValue29);
                    contentValues.put("tipcode","DATAMATRIX");
                    SQLiteDatabase database = dbHelper.getWritableDatabase();
                    database.insert("mytable", null, contentValues);
                    dbHelper.close();

                    // The builder collects styled pieces in order; build() at the end turns them
                    // into the text set on resultView.
                    SpanBuilder sb = new SpanBuilder();

                    ArrayList<String> errors = new ArrayList<>(); // коллекция хранящая ошибки

                    // The FNC1 marker is drawn first when present; its absence counts as an error.
                    if(c==29) sb.append("FNC1",new ForegroundColorSpan(Color.BLUE),new BackgroundColorSpan(getColor(R.color.dmBlue)));
                    else errors.add("Отстствует лидирующий символ FNC1");

                    //Обрабатываем DataMatrix по спецификации системы маркировки (Честный знак)
                    //Для начала выясним наличствие в конечном коде разделителя GS (символ 29)
                    int GS_position29=-1;
                    // Finds the first GS separator (char 29) in the stripped text; GS_position29
                    // stays -1 when the code has only one group.
                    int l = RawValue29.length();
                    for(int i=0;i<l;i++)
                    {
                        if(RawValue29.charAt(i) == '\u001d') {GS_position29=i;break;}
                    }

                    int GS_position31=-1;
                    String gtin = null;
                    String token = null; // остаток первой группы после GTIN
                    String serial = null;
                    String secondGroup = null; // остаток кода после первого GS
                    String gr2 = null; // группа между первым и вторым GS
                    String key = null; // значение группы gr2 без AI
                    String thirdGroup = null; // остаток кода после второго GS
                    String crypto = null;

                    if(GS_position29==-1)
                    {
                        errors.add("Отсутствует разделитель GS перед ключем проверки");
                        errors.add("Отсутствует ключ проверки");
                        errors.add("Отсутствует разделитель GS перед кодом проверки");
                        errors.add("Отсутствует код проверки (криптохвост)");
                        //Номер GTIN в этом случае лежит в первых 16 символах
                        if(RawValue29.startsWith("010"))
                        {
                            sb.append("(01)",new BackgroundColorSpan(getColor(R.color.dmGray)));
                            // At least 16 characters must follow "01": 14 for the GTIN plus room
                            // for the serial AI; a bare "01" plus 14 digits reports the GTIN
                            // length error.
                            if (RawValue29.substring(2).length() >= 16)
                            {
                                // substring(2, 16) takes the 14 characters after "01", and token
                                // is everything from index 16, e.g. "0104601234567890" + "21ABC"
                                // gives gtin "04601234567890", token "21ABC" and serial "ABC".
                                gtin=RawValue29.substring(2, 16);
                                sb.append(gtin,new BackgroundColorSpan(getColor(R.color.dmGreen)),new RelativeSizeSpan(0.85f));
                                token = RawValue29.substring(16);
                                if (token.startsWith("21")) {
                                    sb.append("(21)",new BackgroundColorSpan(Color.LTGRAY));
                                    serial = token.substring(2);
                                    sb.append(serial,new BackgroundColorSpan(getColor(R.color.dmOrange)),new RelativeSizeSpan(0.85f));
                                } else {
                                    errors.add("Отсутствует признак серийного номера (21)");
                                }

                            }
                            else {errors.add("Длина GTIN меньше 14 символов");}
                        }
                        else {errors.add("Отстствует признак GTIN (01)"); }
                        sb.appendLine("");
                    }
                    //потом обрабатываем коды с группами между GS
                    else
                    {
                        //Находим первую группу до разделителя GS
                        String firstGroup = RawValue29.substring(0, GS_position29);
                        // The first group, before the GS, must carry the GTIN and the serial in
                        // the same layout as the no-separator case.
                        if (firstGroup.startsWith("010"))
                        {
                            sb.append("(01)",new BackgroundColorSpan(getColor(R.color.dmGray)));
                            if (firstGroup.substring(2).length()>= 16)
                            {
                                gtin=firstGroup.substring(2, 16);
                                sb.append(gtin,new BackgroundColorSpan(getColor(R.color.dmGreen)),new RelativeSizeSpan(0.85f));
                                token = firstGroup.substring(16);
                                //код при исправном кодировании начинается на 21 признак серийного номера
                                if (token.startsWith("21")) {
                                    sb.append("(21)",new BackgroundColorSpan(getColor(R.color.dmGray)));
                                    serial = token.substring(2);
                                    sb.append(serial,new BackgroundColorSpan(getColor(R.color.dmOrange)),new RelativeSizeSpan(0.85f));
                                    sb.append("GS",new ForegroundColorSpan(Color.BLUE),new BackgroundColorSpan(getColor(R.color.dmBlue)));
                                    // Everything after the first GS; it is split again at a second
                                    // GS, if there is one.
                                    secondGroup = RawValue29.substring(GS_position29 + 1);
                                    // ищем второй разделитель GS
                                    int i = 0;
                                    while (i < secondGroup.length() && secondGroup.charAt(i) != '\u001d') {
                                        i++;
                                    }
                                    // Reaching the end means there is no second GS, which -1 marks
                                    // the same way as for the first separator.
                                    if(i==secondGroup.length())i=-1;
                                    GS_position31 = i;
                                    if (GS_position31 == -1) {
                                        // With a single GS the rest is treated as the check code,
                                        // with a leading "93" dropped when present.
                                        if (secondGroup.startsWith("93"))
                                        {
                                            sb.append("(93)", new BackgroundColorSpan (getColor(R.color.dmGray)));
                                            crypto = secondGroup.substring(2);
                                        }
                                        else
                                        {
                                            crypto = secondGroup;
                                        }
                                        sb.appendLine(crypto,new RelativeSizeSpan(0.85f),new BackgroundColorSpan (getColor(R.color.dmYellow)));
                                    }
                                    else
                                    {
                                        // gr2 is the group between the two GS separators; key is
                                        // its value without the AI, which is two characters for
                                        // "91" and "93" and four for "8005"; an unknown prefix
                                        // keeps the whole group.
                                        gr2=secondGroup.substring(0,GS_position31);
                                        if(gr2.startsWith("91"))
                                        {
                                            sb.append("(91)", new BackgroundColorSpan (getColor(R.color.dmGray)));
                                            key = gr2.substring(2);
                                            sb.append(key,new BackgroundColorSpan (getColor(R.color.dmMagenta)),new RelativeSizeSpan(0.85f));
                                        }
                                        else if (gr2.startsWith("8005"))
                                        {
                                            sb.append("(8005)", new BackgroundColorSpan (getColor(R.color.dmGray)));
                                            key = gr2.substring(4);
                                            sb.append(key,new BackgroundColorSpan (getColor(R.color.dmMagenta)),new RelativeSizeSpan(0.85f));
                                        }
                                        else if (gr2.startsWith("93"))
                                        {
                                            sb.append("(93)", new BackgroundColorSpan (getColor(R.color.dmGray)));
                                            key = gr2.substring(2);
                                            sb.appendLine(key,new RelativeSizeSpan(0.85f),new BackgroundColorSpan (getColor(R.color.dmYellow)));
                                        }
                                        else
                                        {
                                            sb.appendLine(gr2,new RelativeSizeSpan(0.85f),new BackgroundColorSpan (getColor(R.color.dmYellow)));
                                            key = gr2;
                                        }
                                        sb.append("GS",new ForegroundColorSpan(Color.BLUE),new BackgroundColorSpan(getColor(R.color.dmBlue)));
                                        thirdGroup = secondGroup.substring(GS_position31 + 1);

                                        if(thirdGroup.startsWith("92"))
                                        {
                                            sb.append("(92)", new BackgroundColorSpan (getColor(R.color.dmGray)));
                                            crypto = thirdGroup.substring(2);
                                            sb.appendLine(crypto,new RelativeSizeSpan(0.85f),new BackgroundColorSpan (getColor(R.color.dmYellow)));
                                        }
                                        else if (thirdGroup.startsWith("93"))
                                        {
                                            sb.append("(93)", new BackgroundColorSpan (getColor(R.color.dmGray)));
                                            crypto = thirdGroup.substring(2);
                                            sb.appendLine(crypto,new RelativeSizeSpan(0.85f),new BackgroundColorSpan (getColor(R.color.dmYellow)));
                                        }
                                        else if (thirdGroup.startsWith("3103"))
                                        {
                                            sb.append("(3103)", new BackgroundColorSpan (getColor(R.color.dmGray)));
                                            crypto = thirdGroup.substring(4);
                                            sb.appendLine(crypto,new RelativeSizeSpan(0.85f),new BackgroundColorSpan (getColor(R.color.dmMagenta)));
                                        }
                                        else
                                        {
                                            sb.appendLine(thirdGroup,new RelativeSizeSpan(0.85f),new BackgroundColorSpan (getColor(R.color.dmYellow)));
                                            crypto=thirdGroup;
                                        }
                                    }
                                }
                                else
                                {
                                    // Parsing stops at a missing serial AI, so secondGroup, gr2
                                    // and thirdGroup stay null and their sections below are
                                    // skipped.
                                    errors.add("Отсутствует признак серийного номера (21)");
                                }
                            }
                            else {errors.add("Длина GTIN меньше 14 символов"); }
                        }
                        else {errors.add("Отстствует признак GTIN (01)"); }
                    }
                    sb.appendLine("");
                    // The length counts GS separators but not the stripped FNC1.
                    sb.appendLine("Длина кода (включая GS) = " + RawValue29.length(),new ForegroundColorSpan(Color.BLUE));
                    sb.appendLine("Возможные товарные группы:");
                    // Each listed length names possible product groups, and some also replace the
                    // type label; e.g. a 31-character code adds the milk_dm line and sets the
                    // milk_title label, while an unlisted length shows the heading with no
                    // entries.
                    switch (RawValue29.length())
                    {
                        case 29:
                        {
                            sb.appendLine("  - Табачная продукция (пачка)");
                        }
                        break;
                        case 31:
                        {
                            sb.appendLine(getString(R.string.milk_dm));
                            typeView.setText(getString(R.string.milk_title));
                        }
                        break;
                        case 38:
                        {
                            sb.appendLine("  - Упакованная вода");
                            sb.appendLine("  - Биологически активные добавки");
                            sb.appendLine("  - Пиво и напитки на его основе");
                            sb.appendLine("  - Антисептики");
                        }
                        break;
                        case 78:
                        {
                            typeView.setText("ВЫ ОТСКАНИРОВАЛИ GS1 DATA_MATRIX\nКОНСЕРВОВ ИЛИ КОРМОВ\n");
                            sb.appendLine("  - Консервы, корма для животных");
                        }
                        break;
                        case 92:
                        {
                            typeView.setText("\nВЫ ОТСКАНИРОВАЛИ GS1 DATA_MATRIX\nФОТОТОВАРОВ\n");
                            sb.appendLine("  - Фототовары");
                        }
                        break;
                        case 85:
                        {
                            sb.appendLine("  - Предметы одежды, белье");
                            sb.appendLine("  - Духи и туалетная вода");
                            sb.appendLine("  - Шины и покрышки");
                            sb.appendLine("  - Лекарства");
                            sb.appendLine("  - Велосипеды и рамы");
                            sb.appendLine("  - Кресла-коляски");
                        }
                        break;
                        case 129:
                        {
                            typeView.setText("ВЫ ОТСКАНИРОВАЛИ GS1 DATA_MATRIX\nОБУВНЫХ ТОВАРОВ\n");
                            sb.appendLine("  - Обувные товары");
                        }
                        break;
                        case 42:
                        {
                            typeView.setText("ВЫ ОТСКАНИРОВАЛИ GS1 DATA_MATRIX\nВЕСОВОЙ МОЛОЧНОЙ ПРОДУКЦИИ\n");
                            sb.appendLine("  - Молочная продукция с весом");
                        }
                        break;
                        case 43:
                        {
                            typeView.setText("ВЫ ОТСКАНИРОВАЛИ GS1 DATA_MATRIX\nБЛОКА ТАБАЧНОЙ ПРОДУКЦИИ\n");
                            sb.appendLine("  - Табачная продукция (блок)");
                        }
                        break;
                    }
                    sb.appendLine("");
                    // The composition section repeats each parsed part on its own line with its AI
                    // and length.
                    sb.appendLine("_____ СОСТАВ DATAMATRIX",new RelativeSizeSpan(1.2f));
                    if(c==29) {sb.append("FNC1",new ForegroundColorSpan(Color.BLUE),new BackgroundColorSpan(getColor(R.color.dmBlue))); sb.appendLine(" - признак кода GS1-128",new ForegroundColorSpan(Color.BLUE),new RelativeSizeSpan(0.7f));}
                    //проверка на GTIN
                    if (RawValue29.startsWith("010")) sb.append("(01)", new BackgroundColorSpan (getColor(R.color.dmGray)));
                    if(gtin!=null && !gtin.isEmpty())
                    {
                        sb.appendLine(gtin,new BackgroundColorSpan (getColor(R.color.dmGreen)));
                        sb.appendLine("(01)+14 цифр. Код продкта (GTIN)",new ForegroundColorSpan(getColor(R.color.colorPrimary)),new RelativeSizeSpan(0.7f));
                    }
                    //проверка на признак серийного номера
                    if(token!=null && (!token.isEmpty() & token.startsWith("21")))
                    {
                        sb.append("(21)", new BackgroundColorSpan (getColor(R.color.dmGray)));
                        if(!serial.isEmpty())
                        {
                            sb.appendLine(serial,new BackgroundColorSpan (getColor(R.color.dmOrange)));
                            sb.appendLine("(21)+"+serial.length()+" символов. Серийный номер",new ForegroundColorSpan(getColor(R.color.braun)),new RelativeSizeSpan(0.7f));
                        }
                    }
                    //проверка на присутствие первого разделителя GS
                    if(GS_position29>-1){sb.append("GS",new ForegroundColorSpan(Color.BLUE),new BackgroundColorSpan(getColor(R.color.dmBlue))); sb.appendLine(" - разделитель групп (GS1-128)",new ForegroundColorSpan(Color.BLUE),new RelativeSizeSpan(0.7f));}
                    //проверка на ключ проверки (91) во второй группе
                    if (gr2!=null && gr2.startsWith("91"))
                    {
                        sb.append("(91)", new BackgroundColorSpan (getColor(R.color.dmGray)));
                        if(!key.isEmpty())
                        {
                            int keyLength = key.length();
                            sb.appendLine(key,new BackgroundColorSpan (getColor(R.color.dmMagenta)));
                            sb.appendLine("(91)+"+keyLength+" символов. Ключ проверки",new ForegroundColorSpan(Color.MAGENTA),new RelativeSizeSpan(0.7f));
                        }
                    }
                    //проверка на сумму МРЦ (8005) во второй группе
                    if (gr2!=null && gr2.startsWith("8005"))
                    {
                        sb.append("(8005)", new BackgroundColorSpan (getColor(R.color.dmGray)));
                        if(!key.isEmpty())
                        {
                            int keyLength = key.length();
                            sb.appendLine(key,new BackgroundColorSpan (getColor(R.color.dmMagenta)));
                            sb.appendLine("(8005)+"+keyLength+" симв. Сумма МРЦ",new ForegroundColorSpan(getColor(R.color.braun)),new RelativeSizeSpan(0.7f));
                        }
                    }

                    //проверка на код проверки (93) во второй группе
                    if (gr2!=null && gr2.startsWith("93"))
                    {
                        sb.append("(93)", new BackgroundColorSpan (getColor(R.color.dmGray)));
                        if(!key.isEmpty())
                        {
                            int keyLength = key.length();
                            sb.appendLine(key,new BackgroundColorSpan (getColor(R.color.dmYellow)));
                            sb.appendLine("(93)+"+keyLength+" символов. Код проверки (криптохвост)",new ForegroundColorSpan(getColor(R.color.braun)),new RelativeSizeSpan(0.7f));
                        }
                    }

                    //Проверка на присутствие второго разделителя GS
                    if(GS_position31>-1) {sb.append("GS",new ForegroundColorSpan(Color.BLUE),new BackgroundColorSpan(getColor(R.color.dmBlue))); sb.appendLine(" - разделитель групп (GS1-128)",new ForegroundColorSpan(Color.BLUE),new RelativeSizeSpan(0.7f));}
                    //проверка на код проверки (93) после единственного GS
                    else if (secondGroup!=null && secondGroup.startsWith("93"))
                    {
                        sb.append("(93)", new BackgroundColorSpan (getColor(R.color.dmGray)));
                        crypto = secondGroup.substring(2);
                        if(!crypto.isEmpty())
                        {
                            int cryptoLength = crypto.length();
                            sb.appendLine(crypto,new BackgroundColorSpan (getColor(R.color.dmYellow)));
                            sb.appendLine("(93)+"+cryptoLength+" симв. Код проверки (криптохвост)",new ForegroundColorSpan(getColor(R.color.braun)),new RelativeSizeSpan(0.7f));
                        }
                    }
                    //проверка на код проверки (92) в третьей группе
                    if(thirdGroup!=null && thirdGroup.startsWith("92"))
                    {
                        sb.append("(92)", new BackgroundColorSpan (getColor(R.color.dmGray)));
                        if (!crypto.isEmpty())
                        {
                            int cryptoLength = crypto.length();
                            sb.appendLine(crypto,new BackgroundColorSpan (getColor(R.color.dmYellow)));
                            sb.appendLine("(92)+"+cryptoLength+" симв. Код проверки (криптохвост)",new ForegroundColorSpan(getColor(R.color.braun)),new RelativeSizeSpan(0.7f));
                        }
                    }

                    //проверка на код проверки (93) в третьей группе
                    if(thirdGroup!=null && thirdGroup.startsWith("93"))
                    {
                        sb.append("(93)", new BackgroundColorSpan (getColor(R.color.dmGray)));
                        if (!crypto.isEmpty())
                        {
                            int cryptoLength = crypto.length();
                            sb.appendLine(crypto,new BackgroundColorSpan (getColor(R.color.dmYellow)));
                            sb.appendLine("(93)+"+cryptoLength+" симв. Код проверки (криптохвост)",new ForegroundColorSpan(getColor(R.color.braun)),new RelativeSizeSpan(0.7f));
                        }
                    }

                    //проверка на массу (3103) в третьей группе
                    if(thirdGroup!=null && thirdGroup.startsWith("3103"))
                    {
                        sb.append("(3103)", new BackgroundColorSpan (getColor(R.color.dmGray)));
                        if(!crypto.isEmpty())
                        {
                            int cryptoLength = crypto.length();
                            sb.appendLine(crypto,new BackgroundColorSpan (getColor(R.color.dmMagenta)));
                            sb.appendLine("(3103)+"+cryptoLength+" цифр. Вес в кг (xxx.xxx)",new ForegroundColorSpan(getColor(R.color.braun)),new RelativeSizeSpan(0.7f));
                        }
                    }

                    // Any error overrides every label set above, including the product-group
                    // titles, with the error text and color.
                    if(errors.size()>0)
                    {
                        sb.appendLine("");
                        sb.appendLine("_____ СПИСОК ОШИБОК",new ForegroundColorSpan(Color.RED),new RelativeSizeSpan(1.2f));
                        for(int i=0;i<errors.size();i++){
                            sb.appendLine(errors.get(i),new ForegroundColorSpan(Color.RED),new RelativeSizeSpan(0.7f));
                        }
                        typeView.setText("ОТСКАНИРОВАННЫЙ DATAMATRIX\nне может использоваться\nдля маркировки");
                        typeView.setBackgroundColor(getColor(R.color.Error));
                    }
                    sb.appendLine("");
                    // The breakdown replaces the raw text that onActivityResult showed.
                    resultView.setText(sb.build());
                }
                else
                {
                    // Without a serial, only a 29-character code is still stored and enabled for
                    // the marking check; no breakdown is drawn.
                    if(RawValue29.length()==29)
                    {
                        //Активируем кнопку проверки кода маркировки в Честном знаке
                        czButton.setEnabled(true);
                        czButton.setBackgroundResource(R.drawable.logo_cz);
                        //сохранение кода в базу данных
                        resultView.setGravity(2);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("skan",RawValue29);
                        contentValues.put("tipcode","DATAMATRIX");
                        SQLiteDatabase database = dbHelper.getWritableDatabase();
                        database.insert("mytable", null, contentValues);
                        dbHelper.close();
                    }
                }
            }
            if(BarcodeType==128)
            {
                if(!ConnectMark)
                {
                    typeView.setText("\nВЫ ОТСКАНИРОВАЛИ ITF\n");
                    typeView.setBackgroundColor(getColor( R.color.colorPrimary));
                }
                else
                {
                    typeView.setText("ВЫ ОТСКАНИРОВАЛИ НЕ \nDATAMATRIX \nЭТО ITF");
                    typeView.setBackgroundColor(getColor( R.color.Error));
                }
            }

            if(BarcodeType==256)
            {
                if(!ConnectMark)
                {
                    typeView.setText("\nВЫ ОТСКАНИРОВАЛИ QR_CODE\n");
                    typeView.setBackgroundColor(getColor( R.color.colorPrimary));
                }
                else
                {
                    typeView.setText("ВЫ ОТСКАНИРОВАЛИ НЕ \nDATAMATRIX \nЭТО QR_CODE");
                    typeView.setBackgroundColor(getColor( R.color.Error));
                }
                // A receipt QR is recognised by text starting with "t=" and containing "&fn="; it
                // enables the tax button and overrides the label.
                if(data.startsWith("t=")&data.contains("&fn="))
                {
                    typeView.setText("\nВЫ ОТСКАНИРОВАЛИ QR_CODE\nКАССОВОГО ЧЕКА\n");
                    fnsButton.setEnabled(true);
                    fnsButton.setBackgroundResource(R.drawable.fnc);
                }

                // A configuration code needs both valueFormat 7 and the ten-character prefix
                // "_ACS_CFG_ ".
                if(ConfigType==7)
                {
                    if(data.startsWith("_ACS_CFG_ "))
                    {
                        try {
                            // After splitting on commas, the first field minus the prefix is the
                            // port and the third is the host, e.g. "_ACS_CFG_ 5000,x,host" gives
                            // port 5000 and ip "host"; fewer than three fields or a non-numeric
                            // port throws, the message is shown as a toast, and nothing is saved.
                            String[] dataset = data.split(",") ;
                            ip = dataset[2];
                            port = Integer.parseInt(dataset[0].substring(10));

                            // Saved before sending because connectSocket reads the address from
                            // preferences, so the configuration text itself goes to the new
                            // server; this send does not depend on ConnectMark.
                            saveConnectionSettings();

                            ArrayList<String> data2 = new ArrayList<>();
                            data2.add(data);
                            sendCodes(data2);
                        }
                        catch (Exception e)
                        {
                            String message = e.getMessage();
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

                // The remaining formats follow the same two-label pattern and enable no buttons.
                if(BarcodeType==512)
                {
                    if(!ConnectMark)
                    {
                        typeView.setText("\nВЫ ОТСКАНИРОВАЛИ UPC_A\n");
                        typeView.setBackgroundColor(getColor( R.color.colorPrimary));
                    }
                    else
                    {
                        typeView.setText("ВЫ ОТСКАНИРОВАЛИ НЕ \nDATAMATRIX \nЭТО UPC_A");
                        typeView.setBackgroundColor(getColor( R.color.Error));
                    }
                }

                if(BarcodeType==1024)
                {
                    if(!ConnectMark)
                    {
                        typeView.setText("\nВЫ ОТСКАНИРОВАЛИ UPC_E\n");
                        typeView.setBackgroundColor(getColor( R.color.colorPrimary));
                    }
                    else
                    {
                        typeView.setText("ВЫ ОТСКАНИРОВАЛИ НЕ \nDATAMATRIX \nЭТО UPC_E");
                        typeView.setBackgroundColor(getColor( R.color.Error));
                    }
                }

                if(BarcodeType==2048)
                {
                    if(!ConnectMark)
                    {
                        typeView.setText("\nВЫ ОТСКАНИРОВАЛИ PDF417\n");
                        typeView.setBackgroundColor(getColor( R.color.colorPrimary));
                    }
                    else
                    {
                        typeView.setText("ВЫ ОТСКАНИРОВАЛИ НЕ \nDATAMATRIX \nЭТО PDF417");
                        typeView.setBackgroundColor(getColor( R.color.Error));
                    }
                }

                if(BarcodeType==4096)
                {
                    if(!ConnectMark)
                    {
                        typeView.setText("\nВЫ ОТСКАНИРОВАЛИ AZTEC\n");
                        typeView.setBackgroundColor(getColor( R.color.colorPrimary));
                    }
                    else
                    {
                        typeView.setText("ВЫ ОТСКАНИРОВАЛИ НЕ \nDATAMATRIX \nЭТО AZTEC");
                        typeView.setBackgroundColor(getColor( R.color.Error));
                    }
                }

        }
    }
    /**
     * Stores ip and port under the "IP" and "Port" keys that connectSocket reads; the port is
     * written as text because connectSocket parses it back from a string.
     */
    public final void saveConnectionSettings()
    {
        SharedPreferences preferences; //Хранилище данных в операционной системе андроид
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("IP", ip);
        editor.putString("Port", String.valueOf(port));
        editor.apply();
        Toast.makeText(this,"Настройки подключения сохранены", Toast.LENGTH_LONG).show();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // Always returns true so the inflated menu is shown.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // History and settings open their own screens; any other item falls back to the default
        // handling.
        int itemId = item.getItemId();
        if(itemId == R.id.action_history)
        {
            startActivity(new Intent(this, HistoryActivity.class));
            return true;
        }
        if(itemId == R.id.action_setting)
        {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
