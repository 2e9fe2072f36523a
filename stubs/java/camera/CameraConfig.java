/*
 * Stand-in for the scanner library's camera setup: android.hardware.Camera shows the preview on a
 * SurfaceHolder and hands every frame to frameProcessor.
 */
package camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("deprecation")
public class CameraConfig {
    public Context context;
    public boolean autoFocus;
    // The preview size asked for; the camera's nearest one is taken.
    public int width;
    public int height;
    public FrameProcessor frameProcessor;
    private Camera camera;
    private int frameWidth;
    private int frameHeight;

    public void start(SurfaceHolder holder) throws IOException {
        camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size nearest = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (nearest == null || distance(size) < distance(nearest)) {
                    nearest = size;
                }
            }
        }
        if (nearest != null) {
            parameters.setPreviewSize(nearest.width, nearest.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (autoFocus && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        Camera.Size size = camera.getParameters().getPreviewSize();
        frameWidth = size.width;
        frameHeight = size.height;
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(frameProcessor);
        camera.startPreview();
    }

    public void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private int distance(Camera.Size size) {
        return Math.abs(size.width - width) + Math.abs(size.height - height);
    }

    // Decodes the camera's frames on a worker thread; a frame that comes while the last one is
    // still being decoded is dropped.
    public class FrameProcessor implements Camera.PreviewCallback {
        private final FrameCallback callback;
        private final AtomicBoolean busy = new AtomicBoolean();
        private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "frames");
            thread.setDaemon(true);
            return thread;
        });

        public FrameProcessor(FrameCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (data == null || !busy.compareAndSet(false, true)) {
                return;
            }
            int width = frameWidth;
            int height = frameHeight;
            worker.execute(() -> {
                try {
                    callback.receiveFrame(data, width, height);
                } finally {
                    busy.set(false);
                }
            });
        }
    }
}
