/*
 * Checks marking codes end to end against a local stub of the marking check service. A stub HTTP
 * server, started once for the class, serves answers from a data file, and a system property
 * points NalogApiClient at it. Each case opens CodeResult, presses its CZ button and reads what
 * the opened InfoCRPT shows. productInfoRules instead feeds InfoCRPT ready-made JSON to pin how
 * fields are chosen.
 */
package com.soldatro.scanmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import barcode.BarcodeData;

import com.google.zxing.BarcodeFormat;
import com.sun.net.httpserver.HttpServer;

import crpt.CrptServer;

import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarkCheckTest {
    private static HttpServer service;

    @BeforeClass
    public static void startService() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        service = CrptServer.start(0, Paths.get("stubs/servers/crpt/crpt-data.txt"));
        // Set before any test runs; checkMark reads the property on each call.
        System.setProperty("scanmark.crpt.url", "http://127.0.0.1:" + service.getAddress().getPort());
    }

    @AfterClass
    public static void stopService() {
        service.stop(0);
    }

    // The CZ button of CodeResult, and the InfoCRPT it opens.
    private static InfoCRPT check(CodeResult codeResult) throws InterruptedException {
        assertTrue(codeResult.czButton.isEnabled());
        // Clearing first ensures the activity found below is the one this click started.
        shadowOf(codeResult).clearNextStartedActivities();
        codeResult.czButton.performClick();
        // The start is not immediate, so the test polls, idling the main looper, until it is
        // recorded.
        Phone.waitFor(() -> shadowOf(codeResult).peekNextStartedActivity() != null);
        Intent intent = shadowOf(codeResult).getNextStartedActivity();
        assertEquals(InfoCRPT.class.getName(), intent.getComponent().getClassName());
        // A check started from the CZ button must not carry the "ifns" initiator.
        assertNotEquals("ifns", intent.getStringExtra("initiator"));
        return Phone.info(intent);
    }

    private static String shown(InfoCRPT info) {
        return info.statusView.getText() + "\n" + info.resultView.getText();
    }

    private static String checked(String code) throws InterruptedException {
        CodeResult codeResult = Phone.startCodeResult();
        // Bypasses the camera and feeds the text straight into the result screen.
        codeResult.showScanResult(code, new BarcodeData(16, 7, code));
        return shown(check(codeResult));
    }

    @Test
    public void markingCodeIsCheckedAtTheService() throws Exception {
        CodeResult codeResult = Phone.startCodeResult();
        // Goes through the simulated camera, so the path from frame to service is covered.
        Phone.scan(codeResult, BarcodeFormat.DATA_MATRIX, MarkingTest.MARKING);
        String shown = shown(check(codeResult));
        assertTrue(shown, shown.startsWith("Результат проверки\n ПОЛОЖИТЕЛЬНЫЙ \n Товар может быть в продаже"));
        assertTrue(shown, shown.contains("Наименование: Футболка мужская хлопковая\nТоварный знак: Ромашка\n"
                + "Товарная группа: Товары лёгкой промышленности\nПроизводитель: ООО \"Швейная фабрика\", ИНН: 7700000010\n"));
        assertTrue(shown, shown.contains("Дата производства: "));
        assertTrue(shown, shown.contains("Статус: В ОБОРОТЕ\n"));

        // Same GTIN with another serial; the screen is expected to lead with the sale ban.
        String sold = checked("\u001d0104600000000017215nOpQrStUvWxY\u001d91AbCd\u001d92" + "Xy0+".repeat(11));
        assertTrue(sold, sold.startsWith("ТОВАР НЕ МОЖЕТ БЫТЬ В ПРОДАЖЕ\nОн продан (выбыл) "));

        // Serial zzzzzzzzzzzz is expected to come back with the negative result.
        String unknown = checked("\u001d0104600000000017215zzzzzzzzzzzz\u001d91AbCd\u001d92" + "Xy0+".repeat(11));
        assertTrue(unknown, unknown.startsWith("Результат проверки\n ОТРИЦАТЕЛЬНЫЙ\n"));
    }

    @Test
    public void productInfoRules() throws Exception {
        String shown = shown(Phone.info("{\"checkResult\":true,\"producerName\":\"Верхний\",\"category\":\"milk\","
                + "\"milkData\":{\"producerName\":\"Из группы\",\"gtin\":\"111\",\"codeData\":{\"gtin\":\"222\"}}}", "crpt"));
        // For the milk category the producer comes from milkData, not the top level. The GTIN from
        // its codeData (222) wins over milkData's own (111).
        assertTrue(shown, shown.contains("Товарная группа: Молочная продукция\nПроизводитель: Из группы\n"));
        assertTrue(shown, shown.contains("GTIN: 222\n"));
        assertFalse(shown, shown.contains("Верхний"));

        // An empty object is valid JSON but has nothing to show. Text that isn't JSON is echoed
        // below the error line.
        assertTrue(shown(Phone.info("{}", "crpt")).contains("Не удалось разобрать ответ"));
        assertTrue(shown(Phone.info("не json", "crpt")).contains("Ошибка в запросе\nне json"));
    }
}
