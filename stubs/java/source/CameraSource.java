/*
 * Stand-in for the scanner library's detector: each frame is decoded by its controller, and a
 * found code is handed to resultListener.
 */
package source;

import barcode.BarcodeData;

import camera.FrameCallback;

import controller.CameraController;

public class CameraSource extends FrameCallback {
    private final CameraController controller;

    public CameraSource(CameraController controller) {
        this.controller = controller;
    }

    @Override
    public void receiveFrame(byte[] data, int width, int height) {
        BarcodeData barcode = controller.decode(data, width, height);
        if (barcode == null) {
            return;
        }
        synchronized (lock) {
            if (resultListener != null) {
                resultListener.accept(barcode);
            }
        }
    }
}
