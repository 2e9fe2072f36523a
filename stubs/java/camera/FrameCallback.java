/*
 * Stand-in for the scanner library's detector base: frames go in, and a code found in one goes
 * to resultListener.
 */
package camera;

import barcode.BarcodeData;

import java.util.function.Consumer;

public abstract class FrameCallback {
    public final Object lock = new Object();
    public Consumer<BarcodeData> resultListener;

    public abstract void receiveFrame(byte[] data, int width, int height);
}
