/*
 * Turns the stream of decoded barcodes into one activity result: the first code wins, and the
 * result is set and the preview finished on the UI thread.
 */
package app.scanner;

import android.app.Activity;
import android.content.Intent;

import barcode.BarcodeData;

import com.soldatro.scanmark.CameraPreview;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/*
 * Возвращает первый найденный код вызвавшей активити (extras "Barcode" и "Raw Value") и закрывает
 * CameraPreview.
 */
public class BarcodeResultListener implements Consumer<BarcodeData> {
    public final CameraPreview activity;
    private final AtomicBoolean found = new AtomicBoolean();

    public BarcodeResultListener(CameraPreview activity) {
        this.activity = activity;
    }

    @Override
    public void accept(BarcodeData barcode) {
        // compareAndSet lets exactly one call through even if decodes arrive from several threads
        // at once. The flag is never reset, so each listener serves a single preview.
        if (!found.compareAndSet(false, true)) {
            return;
        }
        // setResult and finish are posted to the UI thread because accept is not assumed to run
        // there.
        activity.runOnUiThread(() -> {
            Intent data = new Intent();
            data.putExtra("Barcode", barcode);
            data.putExtra("Raw Value", barcode.rawValue);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        });
    }
}
