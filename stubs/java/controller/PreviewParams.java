/*
 * Stand-in for the scanner library's decoder options, as ZXing hints: by default every format.
 */
package controller;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class PreviewParams {
    public final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    public PreviewParams() {
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.allOf(BarcodeFormat.class));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }
}
