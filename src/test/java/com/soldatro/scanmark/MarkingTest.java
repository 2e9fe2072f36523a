/*
 * Exercises the scan result screen without any HTTP service. It covers how DataMatrix marking
 * codes are parsed, coloured and listed with their errors, and how every scan lands in the history
 * table. It also covers how codes go to a TCP listener on this machine and how the history and
 * result buttons behave. Codes reach CodeResult either through the simulated camera in Phone.scan
 * or directly through showScanResult. Sending is checked with a real ServerSocket on the loopback
 * address, whose port goes into the preferences the app reads.
 */
package com.soldatro.scanmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.ListView;

import app.scanner.ScanDatabaseHelper;

import barcode.BarcodeData;

import com.google.zxing.BarcodeFormat;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarkingTest {
    // 85 characters after the leading GS: 01, GTIN, 21, serial, GS, 91 key, GS, 92 crypto tail.
    static final String MARKING = "\u001d0104600000000017215aBcDeFgHiJkL\u001d91AbCd\u001d92" + "Xy0+".repeat(11);

    /**
     * Skips the camera: the text goes straight to showScanResult, which shows and saves it as
     * after a scan.
     */
    private static CodeResult analysed(String code) {
        CodeResult codeResult = Phone.startCodeResult();
        codeResult.showScanResult(code, new BarcodeData(16, 7, code));
        return codeResult;
    }

    private static String shown(CodeResult codeResult) {
        // Joins the type line and the body with a newline, so assertions can look across both.
        return codeResult.typeView.getText() + "\n" + codeResult.resultView.getText();
    }

    private static int rows() {
        // A fresh helper on the application context sees the same database file the activities
        // write.
        ScanDatabaseHelper helper = new ScanDatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication());
        // Null arguments select every column and row; only the count is used. finally closes the
        // helper even if the query fails.
        try (Cursor cursor = helper.getReadableDatabase().query("mytable", null, null, null, null, null, null)) {
            return cursor.getCount();
        } finally {
            helper.close();
        }
    }

    private static ServerSocket listener() throws Exception {
        // Port 0 picks a free port and backlog 5 queues pending connections; binding to loopback
        // keeps the socket local.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // commit writes synchronously, so the address is stored before the app reads it for
        // sending.
        Phone.preferences().edit().putString("IP", "127.0.0.1").putString("Port", String.valueOf(server.getLocalPort())).commit();
        return server;
    }

    @Test
    public void markingCodeIsAnalysedAndSaved() throws Exception {
        CodeResult codeResult = Phone.startCodeResult();
        Phone.scan(codeResult, BarcodeFormat.DATA_MATRIX, MARKING);
        String shown = shown(codeResult);
        // The header names the code as GS1 because the frame was encoded with FNC1 first.
        assertTrue(shown, shown.contains("\nВЫ ОТСКАНИРОВАЛИ GS1 DATA_MATRIX\n"));
        // The breakdown spells out the leading FNC1 and the GS separators, with each application
        // identifier in brackets.
        assertTrue(shown, shown.contains("FNC1(01)04600000000017(21)5aBcDeFgHiJkLGS(91)AbCdGS(92)Xy0+"));
        assertTrue(shown, shown.contains("Возможные товарные группы:\n  - Предметы одежды, белье\n"));
        assertTrue(shown, shown.contains("(91)+4 символов. Ключ проверки"));
        assertFalse(shown, shown.contains("СПИСОК ОШИБОК"));
        Spanned text = (Spanned) codeResult.resultView.getText();
        int gtin = text.toString().indexOf("04600000000017");
        // The 14 GTIN digits carry a dmGreen background span; the first span over that range is
        // checked.
        assertEquals(codeResult.getColor(R.color.dmGreen), text.getSpans(gtin, gtin + 14, BackgroundColorSpan.class)[0].getBackgroundColor());
        // A valid marking code enables the CZ check button.
        assertTrue(codeResult.czButton.isEnabled());

        ScanDatabaseHelper helper = new ScanDatabaseHelper(codeResult);
        try (Cursor cursor = helper.getReadableDatabase().query("mytable", null, null, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The row holds the code without its leading GS, that is MARKING from its second
            // character on, and tipcode holds the word DATAMATRIX.
            assertEquals(MARKING.substring(1), cursor.getString(cursor.getColumnIndex("skan")));
            assertEquals("DATAMATRIX", cursor.getString(cursor.getColumnIndex("tipcode")));
        }
        helper.close();
    }

    @Test
    public void dataMatrixRules() {
        // This code has no leading GS, and 22 stands where 21 should follow the GTIN. It is
        // therefore reported as unusable, with exactly these two errors first.
        String broken = shown(analysed("0104600000000017225aBcDeFgHiJkL\u001d91AbCd\u001d9221" + "Xy0+".repeat(10) + "Xy"));
        assertTrue(broken, broken.contains("ОТСКАНИРОВАННЫЙ DATAMATRIX\nне может использоваться"));
        assertTrue(broken, broken.contains("_____ СПИСОК ОШИБОК\nОтстствует лидирующий символ FNC1\nОтсутствует признак серийного номера (21)\n"));

        // The code ends after the serial, so both the separator and the key are reported missing.
        // This short form is also offered as possibly dairy.
        String noSeparator = shown(analysed("\u001d0104600000000017215aBcDeFgHiJkL"));
        assertTrue(noSeparator, noSeparator.contains("Отсутствует разделитель GS перед ключем проверки\nОтсутствует ключ проверки\n"));
        assertTrue(noSeparator, noSeparator.contains("  - Молочная продукция\n"));

        // A six-character serial followed by (93) and four characters is read as dairy marking and
        // raises no errors.
        String milk = shown(analysed("\u001d0104600000000017215aBcDe\u001d93AbCd"));
        assertTrue(milk, milk.startsWith("\nВЫ ОТСКАНИРОВАЛИ GS1 DATA_MATRIX\nМОЛОЧНОЙ ПРОДУКЦИИ\n"));
        assertTrue(milk, milk.contains("(93)+4 симв. Код проверки (криптохвост)"));
        assertFalse(milk, milk.contains("СПИСОК ОШИБОК"));

        // A (8005) block of six characters may sit between the serial and (93).
        String price = shown(analysed("\u001d0104600000000017215aBcDeFgHiJkL\u001d8005123000\u001d93AbCd"));
        assertTrue(price, price.contains("(8005)+6 симв. Сумма МРЦ"));
        assertTrue(price, price.contains("(93)+4 симв. Код проверки (криптохвост)"));

        // A trailing (3103) weight block turns the dairy heading into its weighted form.
        String weight = shown(analysed("\u001d0104600000000017215aBcDe\u001d93AbCd\u001d3103000350"));
        assertTrue(weight, weight.contains("ВЕСОВОЙ МОЛОЧНОЙ ПРОДУКЦИИ"));
        assertTrue(weight, weight.contains("(93)+4 символов. Код проверки (криптохвост)"));
        assertTrue(weight, weight.contains("(3103)+6 цифр. Вес в кг (xxx.xxx)"));
        // Five analysed codes leave five rows, so every shown code is saved, broken ones included.
        // The count also relies on each test starting with an empty table.
        assertEquals(5, rows());
    }

    @Test
    public void configCodeSavesTheServerAndIsSentToIt() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // After the _ACS_CFG_ prefix come the port, x and the host, separated by commas.
            String config = "_ACS_CFG_ " + server.getLocalPort() + ",x,127.0.0.1";
            Phone.scan(Phone.startCodeResult(), BarcodeFormat.QR_CODE, config);
            assertEquals("127.0.0.1", Phone.preferences().getString("IP", ""));
            assertEquals(String.valueOf(server.getLocalPort()), Phone.preferences().getString("Port", ""));
            // Scanning a config code both stores the server and sends the config text itself as
            // one line.
            assertEquals(List.of(config), Phone.receive(server, 1));
            // The config code also switches ConnectMark on.
            assertTrue(Phone.preferences().getBoolean("ConnectMark", false));
        }
    }

    @Test
    public void markingCodesAndWithDmatrixEveryCodeAreSent() throws Exception {
        try (ServerSocket server = listener()) {
            // With ConnectMark on, a marking code is sent exactly as scanned, leading GS included.
            Phone.preferences().edit().putBoolean("ConnectMark", true).commit();
            Phone.scan(Phone.startCodeResult(), BarcodeFormat.DATA_MATRIX, MARKING);
            assertEquals(List.of(MARKING), Phone.receive(server, 1));

            // Turning dmatrix on makes every code go out, not only marking codes.
            Phone.preferences().edit().putBoolean("dmatrix", true).commit();
            Phone.scan(Phone.startCodeResult(), BarcodeFormat.EAN_13, "460123456789");
            // The EAN-13 writer adds the check digit. Weights 1 and 3 over 460123456789 give 24 +
            // 3×31 = 117, and 10 − 7 = 3, so 4601234567893 is scanned and sent.
            assertEquals(List.of("4601234567893"), Phone.receive(server, 1));
        }
    }

    @Test
    public void historyListsSendsAndClearsTheCodes() throws Exception {
        // A second marking code with another serial, so the history holds two distinct rows.
        String second = "\u001d0104600000000017215nOpQrStUvWxY\u001d91AbCd\u001d92" + "Xy0+".repeat(11);
        CodeResult codeResult = analysed(MARKING);
        codeResult.showScanResult(second, new BarcodeData(16, 7, second));
        shadowOf(codeResult).clickMenuItem(R.id.action_history);
        // The history screen is built from the intent the menu item started, as the system would
        // do.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, shadowOf(codeResult).getNextStartedActivity()).setup().get();
        ListView list = history.findViewById(R.id.lvMain);
        assertEquals(2, list.getAdapter().getCount());
        // Each list item is "ID = ", the row id, three spaces, the type, a newline and the code.
        // Ids start at 1.
        assertEquals("ID = 1   DATAMATRIX\n" + MARKING.substring(1), list.getAdapter().getItem(0));

        try (ServerSocket server = listener()) {
            history.findViewById(R.id.sendbutton).performClick();
            // Sending wraps the codes in a header carrying their count, here TASK_KM_2, and a
            // closing TASK_KM_END, with the codes in the order they were saved.
            assertEquals(List.of("TASK_KM_2", MARKING.substring(1), second.substring(1), "TASK_KM_END"), Phone.receive(server, 4));
        }

        history.findViewById(R.id.clearbutton).performClick();
        // The negative button only dismisses the dialog, so the table keeps both rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the dialog's queued click handling before the table is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows());
        history.findViewById(R.id.clearbutton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming runs ClearHistoryListener: the table is emptied and the list loses its
        // adapter.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows());
        assertNull(list.getAdapter());

        // The camera button closes the history screen.
        history.findViewById(R.id.cambutton).performClick();
        assertTrue(history.isFinishing());
        // Opening history again with an empty table shows the history_no toast.
        Robolectric.buildActivity(HistoryActivity.class).setup();
        assertEquals(history.getString(R.string.history_no), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultActions() throws Exception {
        CodeResult codeResult = Phone.startCodeResult();
        Phone.scan(codeResult, BarcodeFormat.EAN_13, "460123456789");
        // Share sends the decoded text, check digit included, as EXTRA_TEXT.
        codeResult.shareButton.performClick();
        Intent share = shadowOf(codeResult).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("4601234567893", share.getStringExtra(Intent.EXTRA_TEXT));
        codeResult.browserButton.performClick();
        Intent browser = shadowOf(codeResult).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser button opens a web search for the same text.
        assertEquals("http://www.google.com/search?q=4601234567893", browser.getDataString());

        shadowOf(codeResult).clickMenuItem(R.id.action_history);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, shadowOf(codeResult).getNextStartedActivity()).setup().get();
        // The up arrow in the action bar finishes the history screen.
        shadowOf(history).clickMenuItem(android.R.id.home);
        assertTrue(history.isFinishing());
        CameraPreview camera = Phone.openCamera(Phone.startCodeResult());
        // CameraPreview also shows the up arrow and finishes on it.
        assertTrue((camera.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(camera).clickMenuItem(android.R.id.home);
        assertTrue(camera.isFinishing());

        // The custom button starts a new CodeResult and finishes the current one.
        codeResult.customButton.performClick();
        assertEquals(CodeResult.class.getName(), shadowOf(codeResult).getNextStartedActivity().getComponent().getClassName());
        assertTrue(codeResult.isFinishing());
    }
}
