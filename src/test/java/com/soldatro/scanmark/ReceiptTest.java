/*
 * Checks receipt verification against a local FNS service. The class setup starts FnsServer once
 * for all tests and publishes its address in a system property before any activity is built; the
 * class teardown stops it after the last test. logIn drives the NameFnc form that CodeResult
 * starts for a result, then hands that form's result back to CodeResult. receipt clicks the FNS
 * button and builds the receipt screen from the intent it starts, returning the text shown. The
 * tests cover login, a session refresh, a refused query, the receipt screen's switch and buttons,
 * and its handling of unusual JSON.
 */
package com.soldatro.scanmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import barcode.BarcodeData;

import com.google.zxing.BarcodeFormat;
import com.sun.net.httpserver.HttpServer;

import fns.FnsServer;

import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {
    /**
     * The s, fn, i and fp values reappear in the shown receipt, for example s=189.90 as ИТОГ:
     * 189,90, and fn, i and fp as the ФН, ФД and ФП lines.
     */
    static final String QR = "t=20261201T1230&s=189.90&fn=9960440300123456&i=1021&fp=3829463015&n=1";
    static final String RECEIPT = "{\"status\":2,\"ticket\":{\"document\":{\"receipt\":{\"user\":\"ООО Тест\",\"totalSum\":12345,"
            + "\"items\":[{\"name\":\"Чай\",\"price\":5000,\"quantity\":1,\"sum\":5000}]}}}}";
    private static HttpServer service;

    @BeforeClass
    public static void startService() throws Exception {
        // Port 0 lets the system pick a free port; the port actually bound is read back from the
        // server's address on the next line.
        service = FnsServer.start(0, Paths.get("stubs/servers/fns/fns-data.txt"), 2);
        // Set in the class setup, so it is in place before any test builds CodeResult.
        System.setProperty("scanmark.fns.url", "http://127.0.0.1:" + service.getAddress().getPort());
    }

    @AfterClass
    public static void stopService() {
        // A delay of 0 stops the server without waiting for open exchanges.
        service.stop(0);
    }

    // Fills NameFnc, opened by the FNS button, and hands its answer back to CodeResult.
    private static void logIn(CodeResult codeResult, String name, String password) {
        codeResult.fnsButton.performClick();
        // Taking the started-for-result intent consumes it, so a later getNextStartedActivity sees
        // only what starts after it.
        ShadowActivity.IntentForResult ask = shadowOf(codeResult).getNextStartedActivityForResult();
        assertEquals(16, ask.requestCode);
        NameFnc form = Robolectric.buildActivity(NameFnc.class, ask.intent).setup().get();
        form.nameInput.setText(name);
        form.passwordInput.setText(password);
        form.findViewById(R.id.btnOK).performClick();
        // Robolectric routes this to CodeResult's onActivityResult with the form's own result code
        // and intent, as if the form had finished.
        shadowOf(codeResult).receiveResult(ask.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    private static String receipt(CodeResult codeResult) throws InterruptedException {
        codeResult.fnsButton.performClick();
        // Once a login is stored, the button starts the receipt screen instead of the login form,
        // and its intent must mark ifns as the initiator.
        Intent intent = shadowOf(codeResult).getNextStartedActivity();
        assertEquals("ifns", intent.getStringExtra("initiator"));
        return Phone.info(intent).resultView.getText().toString();
    }

    @Test
    public void receiptIsCheckedAtFns() throws Exception {
        CodeResult codeResult = Phone.startCodeResult();
        Phone.scan(codeResult, BarcodeFormat.QR_CODE, QR);
        assertTrue(codeResult.fnsButton.isEnabled());
        logIn(codeResult, "7700000001", "parol1");
        assertEquals("7700000001", Phone.preferences().getString("loginFnc", ""));

        String shown = receipt(codeResult);
        assertTrue(shown, shown.contains("ПРОДАВЕЦ:\nООО \"Ромашка\", ИНН: 7700000002"));
        assertTrue(shown, shown.contains("Хлеб пшеничный\n2 x 50,00 = 100,00"));
        assertTrue(shown, shown.contains("ИТОГ: 189,90"));
        assertTrue(shown, shown.contains("ФН: 9960440300123456\nФД: 1021\nФП: 3829463015"));

        // The session expires: it is refreshed and the receipt still shows.
        String session = Phone.preferences().getString("sessionId", "");
        Thread.sleep(2100);
        assertTrue(receipt(codeResult).contains("ИТОГ: 189,90"));
        // A changed sessionId shows that the refresh stored a new session instead of reusing the
        // expired one.
        assertNotEquals(session, Phone.preferences().getString("sessionId", ""));

        // A next receipt QR that the service refuses shows the error, not the receipt before it.
        String refused = "t=20261201T1230&s=189.90&fn=9960440300123456";
        // Delivers a scan result with request code 8, carrying the Barcode parcel and the Raw
        // Value extra, without opening the camera.
        codeResult.onActivityResult(8, Activity.RESULT_OK, new Intent()
                .putExtra("Barcode", new BarcodeData(256, 7, refused)).putExtra("Raw Value", refused));
        // The whole text must be the error and the 404 code, so nothing from the earlier receipt
        // may remain.
        assertEquals("Ошибка в запросе\n404", receipt(codeResult));
    }

    @Test
    public void emptyFieldAndWrongPasswordClearTheLogin() {
        CodeResult codeResult = Phone.startCodeResult();
        codeResult.showScanResult(QR, new BarcodeData(256, 7, QR));
        logIn(codeResult, "7700000001", "");
        // The default of null distinguishes a cleared login, stored as an empty string, from one
        // that was never stored.
        assertEquals("", Phone.preferences().getString("loginFnc", null));
        assertFalse(codeResult.fnsButton.isEnabled());

        // Stores a bad password directly, so the next click goes to the service without showing
        // the form.
        Phone.preferences().edit().putString("loginFnc", "7700000001").putString("passwordFnc", "wrong").commit();
        codeResult.fnsButton.performClick();
        assertEquals("Не верный логин или пароль от ЛК ФНС", ShadowToast.getTextOfLatestToast());
        assertEquals("", Phone.preferences().getString("loginFnc", null));
    }

    @Test
    public void infoCrptSwitchesSharesMailsAndCloses() throws Exception {
        // Builds the receipt screen straight from a JSON string, with no request to the service.
        InfoCRPT info = Phone.info(RECEIPT, "ifns");
        String text = info.resultView.getText().toString();
        assertTrue(text, text.contains("Чай\n1 x 50,00 = 50,00"));
        info.jsonSwitch.setChecked(true);
        // With the switch on, the raw JSON is shown unchanged and the switch label changes.
        assertEquals(RECEIPT, info.resultView.getText().toString());
        assertEquals("Показать ТЕКСТ", info.jsonSwitch.getText().toString());
        info.jsonSwitch.setChecked(false);
        // Switching back must give exactly the formatted text that was shown first.
        assertEquals(text, info.resultView.getText().toString());

        info.shareButton.performClick();
        Intent share = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing sends the formatted text, because the switch is off at this point.
        assertEquals(text, share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        info.emailButton.performClick();
        Intent mail = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent carries a bare mailto: with no recipient.
        assertEquals("mailto:", mail.getDataString());
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
        Activity other = Phone.info(RECEIPT, "ifns");
        // The camera button on a second instance also closes the screen.
        other.findViewById(R.id.cambutton).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void receiptRules() throws Exception {
        String unknown = "{\"status\":3,\"id\":\"1\"}";
        InfoCRPT info = Robolectric.buildActivity(InfoCRPT.class, new Intent()
                .putExtra("json", unknown).putExtra("initiator", "ifns")).setup().get();
        // A status other than 2 is shown as raw JSON, under the generic heading.
        assertEquals(unknown, info.resultView.getText().toString());
        assertEquals("Результат проверки", info.statusView.getText().toString());

        String broken = "{\"status\":2,\"ticket\":\"broken\"}";
        // Status 2 with a ticket that is not an object gives the error line followed by the JSON.
        assertEquals("Ошибка в параметре ticket\n" + broken, Phone.info(broken, "ifns").resultView.getText().toString());
    }
}
