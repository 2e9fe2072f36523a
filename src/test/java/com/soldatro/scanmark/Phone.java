/*
 * Drives the app under Robolectric as a device and its user would. startCodeResult and openCamera
 * build the activities, and surface fires the preview surface callbacks so the shadow camera
 * starts or stops. scan renders a code into an NV21 frame, feeds it to the preview callback and
 * passes the preview's result back to CodeResult. waitFor is the shared loop for anything that
 * happens later: it idles the main looper between checks, so tasks posted to the UI thread run.
 * receive reads what the app sends to a local ServerSocket.
 */
package com.soldatro.scanmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import androidx.preference.PreferenceManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** What the tests do as the phone and its user: the camera's frames, the user's taps, waiting. */
final class Phone {
    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    // CodeResult, started as the launcher starts it; the shadow media player knows the beep.
    static CodeResult startCodeResult() {
        // Each media source gets a 200 ms duration and no preparation delay, so the shadow player
        // accepts the beep's source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // setup runs create, start and resume, as a launch would.
        return Robolectric.buildActivity(CodeResult.class).setup().get();
    }

    // The CameraPreview that the caller asked for with request 8, its surface created.
    static CameraPreview openCamera(Activity caller) {
        // The caller must have used startActivityForResult with request code 8. The same intent is
        // also popped from the plain start queue, so later checks see only new starts.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(CameraPreview.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(8, request.requestCode);
        assertEquals(request.intent, shadowOf(caller).getNextStartedActivity());
        CameraPreview preview = Robolectric.buildActivity(CameraPreview.class, request.intent).setup().get();
        // The surface callbacks are fired by hand; without this the camera is never started.
        surface(preview, true);
        return preview;
    }

    // The preview's surface is created (the camera starts) or destroyed (it stops).
    static void surface(CameraPreview preview, boolean created) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview.cameraView).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes callbacks cannot disturb the
        // loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    // Shows the code to the camera and hands what CameraPreview returns to CodeResult. A DataMatrix
    // text that starts with GS is made as GS1 (FNC1 first).
    static CameraPreview scan(CodeResult codeResult, BarcodeFormat format, String text) throws Exception {
        CameraPreview preview = openCamera(codeResult);
        Camera camera = CameraPreview.getCamera(preview.cameraConfig);
        // The frame is drawn at the camera's preview size, so the decoder reads it with the
        // dimensions it expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One frame is delivered; the preview decodes it and finishes with the result.
        shadowOf(camera).invokePreviewCallback(frame(format, text, size.width, size.height));
        // Polls until the first decoded code has finished the preview.
        waitFor(preview::isFinishing);
        // Destroying the surface stops the camera, as leaving the screen would.
        surface(preview, false);
        // receiveResult matches the preview's start intent to its request and delivers the result
        // code and data to CodeResult.
        shadowOf(codeResult).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(),
                shadowOf(preview).getResultIntent());
        return preview;
    }

    // An NV21 frame with the code drawn black on white in its middle.
    static byte[] frame(BarcodeFormat format, String text, int width, int height) throws Exception {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // A leading GS is stripped and GS1_FORMAT set instead, so the writer puts FNC1 first.
        // DATA_MATRIX_COMPACT selects the writer's compact encoding.
        if (text.startsWith("\u001d")) {
            hints.put(EncodeHintType.GS1_FORMAT, true);
            hints.put(EncodeHintType.DATA_MATRIX_COMPACT, true);
            text = text.substring(1);
        }
        boolean square = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.DATA_MATRIX;
        // Square codes take the shorter side less 60 pixels, e.g. 420 for 640×480. Linear codes
        // take the width less 60 and a height of 120, leaving a white margin.
        int side = Math.min(width, height) - 60;
        BitMatrix code = new MultiFormatWriter().encode(text, format, square ? side : width - 60, square ? side : 120, hints);
        // NV21 holds a full-size luminance plane followed by interleaved chroma at quarter
        // resolution, so width·height·3/2 bytes; 640×480 gives 307200 + 153600 = 460800.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, which keeps the frame grey-scale. The luminance plane is then
        // overwritten pixel by pixel.
        Arrays.fill(nv21, (byte) 128);
        // The code is centred; pixels outside it stay white.
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean black = x >= left && y >= top && x < left + code.getWidth() && y < top + code.getHeight()
                        && code.get(x - left, y - top);
                // Only luminance bytes are written: 0 for a set module, 255 for background.
                nv21[y * width + x] = black ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    // InfoCRPT as CodeResult opens it, once it has shown the answer.
    static InfoCRPT info(Intent intent) throws InterruptedException {
        InfoCRPT info = Robolectric.buildActivity(InfoCRPT.class, intent).setup().get();
        // Done once the status differs from the bare heading or the result differs from jsonText.
        waitFor(() -> !info.statusView.getText().toString().equals("Результат проверки")
                || !info.resultView.getText().toString().equals(info.jsonText));
        return info;
    }

    static InfoCRPT info(String json, String initiator) throws InterruptedException {
        // Feeds InfoCRPT a ready-made answer through its json and initiator extras.
        return info(new Intent(RuntimeEnvironment.getApplication(), InfoCRPT.class)
                .putExtra("json", json).putExtra("initiator", initiator));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 tries with 10 ms sleeps bound the wait to roughly ten seconds plus looper work; on
        // timeout the test fails.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    // The first lines sent to a listener on this machine, once the sending task has ended.
    static List<String> receive(ServerSocket server, int count) throws Exception {
        // The accept and each read give up after 15 seconds, so a missing connection fails the
        // test instead of hanging it.
        server.setSoTimeout(15000);
        List<String> lines = new ArrayList<>();
        try (Socket socket = server.accept()) {
            socket.setSoTimeout(15000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            while (lines.size() < count) {
                // readLine returns null if the app closes the connection early, and that null then
                // fails the comparison.
                lines.add(in.readLine());
            }
        }
        // Returns only after the latest dialog has closed, so the next step starts once sending
        // has ended.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return lines;
    }
}
