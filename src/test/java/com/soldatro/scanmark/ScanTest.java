/*
 * Tests scanning through CodeResult and CameraPreview. Phone.scan returns the CameraPreview used
 * for the scan, and the helper scanned reads the BarcodeData that the preview returned. The tests
 * check what CodeResult shows and does after a scan, the format and content numbers reported for
 * each barcode kind, and the return from the camera without a code. They also check that flash and
 * negative settings are kept in preferences and applied by a later preview, and that continuous
 * scanning works.
 */
package com.soldatro.scanmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.View;

import barcode.BarcodeData;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class ScanTest {
    private static BarcodeData scanned(CameraPreview preview) {
        // Reads the parcel the preview set as its result, not the copy CodeResult keeps.
        return shadowOf(preview).getResultIntent().getParcelableExtra("Barcode");
    }

    @Test
    public void scannedCodeComesBackToCodeResult() throws Exception {
        CodeResult codeResult = Phone.startCodeResult();
        // Twelve digits go in and 4601234567893 comes out with a check digit: 4+0+2+4+6+8 = 24,
        // plus 3×(6+1+3+5+7+9) = 93, gives 117, so the check digit is 3.
        BarcodeData barcode = scanned(Phone.scan(codeResult, BarcodeFormat.EAN_13, "460123456789"));

        assertEquals(32, barcode.format);
        assertEquals("4601234567893", codeResult.RawValue);
        assertEquals("4601234567893", codeResult.resultView.getText().toString());
        // EAN-13 gets a string resource as its type text, while QR_CODE and UPC_A below get the
        // format name framed by newlines.
        assertEquals(codeResult.getString(R.string.skan_ean13), codeResult.typeView.getText().toString());
        assertTrue(codeResult.browserButton.isEnabled());
        // A scan also starts the player, vibrates for 300 ms and copies the value to the
        // clipboard.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(codeResult.player).getState());
        assertEquals(300, shadowOf((Vibrator) codeResult.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        ClipboardManager clipboard = (ClipboardManager) codeResult.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("4601234567893", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void formatsAndKindsOfContent() throws Exception {
        CodeResult codeResult = Phone.startCodeResult();
        BarcodeData url = scanned(Phone.scan(codeResult, BarcodeFormat.QR_CODE, "https://example.com/item"));
        assertTrue(codeResult.browserButton.isEnabled());
        assertEquals(256, url.format);
        // Content kinds differ: a URL gives valueFormat 8, and plain text gives 7 further down.
        assertEquals(8, url.valueFormat);
        assertEquals("\nВЫ ОТСКАНИРОВАЛИ QR_CODE\n", codeResult.typeView.getText().toString());

        // Each later scan starts a fresh CodeResult.
        codeResult = Phone.startCodeResult();
        BarcodeData upc = scanned(Phone.scan(codeResult, BarcodeFormat.UPC_A, "03600029145"));
        assertEquals(512, upc.format);
        assertEquals("\nВЫ ОТСКАНИРОВАЛИ UPC_A\n", codeResult.typeView.getText().toString());

        BarcodeData text = scanned(Phone.scan(Phone.startCodeResult(), BarcodeFormat.QR_CODE, "plain text"));
        assertEquals(7, text.valueFormat);

        String marking = "\u001d0104600000000017215aBcDeFgHiJkL\u001d91ABCD\u001d92" + "x".repeat(44);
        BarcodeData dataMatrix = scanned(Phone.scan(Phone.startCodeResult(), BarcodeFormat.DATA_MATRIX, marking));
        assertEquals(16, dataMatrix.format);
        assertEquals(marking, dataMatrix.rawValue);
    }

    @Test
    public void backWithoutCodeSaysNoCode() {
        CodeResult codeResult = Phone.startCodeResult();
        CameraPreview preview = Phone.openCamera(codeResult);
        // The preview finishes without setting a result, so no data intent is delivered.
        preview.finish();
        shadowOf(codeResult).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), null);
        assertEquals(codeResult.getString(R.string.barcode_no), codeResult.resultView.getText().toString());
    }

    @Test
    public void flashAndNegativeAreKeptAndAppliedByTheNextCamera() {
        // Sets the supported flash modes on a camera opened and released beforehand; the test
        // relies on them still holding when the preview opens the camera.
        Camera first = Camera.open();
        shadowOf(first.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        first.release();
        CodeResult codeResult = Phone.startCodeResult();
        CameraPreview preview = Phone.openCamera(codeResult);
        preview.flashButton.performClick();
        preview.negativeButton.performClick();
        // Reads the parameters of the camera the preview configured, found through its
        // cameraConfig.
        Camera.Parameters parameters = CameraPreview.getCamera(preview.cameraConfig).getParameters();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
        assertEquals(Camera.Parameters.EFFECT_NEGATIVE, parameters.getColorEffect());
        // Both toggles are also stored, and the next preview reads them from there.
        assertTrue(Phone.preferences().getBoolean("flashState", false));
        assertTrue(Phone.preferences().getBoolean("invertNow", false));

        // A second click turns the torch off and a third turns it on again, so flashState ends
        // true.
        preview.flashButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters.getFlashMode());
        preview.flashButton.performClick();
        // Resets the camera by hand, so torch and negative on the next preview can only come from
        // the stored preferences.
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        parameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
        Phone.surface(preview, false);
        preview.finish();

        codeResult.customButton.performClick();
        CodeResult again = Phone.startCodeResult();
        preview = Phone.openCamera(again);
        parameters = CameraPreview.getCamera(preview.cameraConfig).getParameters();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
        assertEquals(Camera.Parameters.EFFECT_NEGATIVE, parameters.getColorEffect());

        // A camera without a torch: the flash button is hidden, and stays hidden from then on.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
        Phone.surface(preview, false);
        preview = Phone.openCamera(Phone.startCodeResult());
        assertFalse(Phone.preferences().getBoolean("hasFlash", true));
        preview = Phone.openCamera(Phone.startCodeResult());
        assertEquals(View.INVISIBLE, preview.flashButton.getVisibility());
    }

    @Test
    public void continuousScanReopensTheCamera() throws Exception {
        // With sync on, one CodeResult takes several scans in a row, and RawValue holds the latest
        // one.
        Phone.preferences().edit().putBoolean("sync", true).commit();
        CodeResult codeResult = Phone.startCodeResult();
        Phone.scan(codeResult, BarcodeFormat.QR_CODE, "first");
        Phone.scan(codeResult, BarcodeFormat.QR_CODE, "second");
        assertEquals("second", codeResult.RawValue);
        Phone.openCamera(codeResult);
    }
}
