/*
 * Stand-in for the scanner library's barcode: a decoded code's format, the kind of its content
 * and its raw value, passed between activities.
 */
package barcode;

import android.os.Parcel;
import android.os.Parcelable;

public class BarcodeData implements Parcelable {
    // 1 CODE_128, 2 CODE_39, 4 CODE_93, 8 CODABAR, 16 DATA_MATRIX, 32 EAN_13, 64 EAN_8, 128 ITF,
    // 256 QR_CODE, 512 UPC_A, 1024 UPC_E, 2048 PDF417, 4096 AZTEC; 0 any other.
    public final int format;
    // 1 contact, 2 e-mail, 3 ISBN, 4 phone, 5 product, 6 SMS, 7 plain text, 8 URL, 9 Wi-Fi,
    // 10 geo point, 11 calendar event; 0 any other.
    public final int valueFormat;
    public final String rawValue;

    public BarcodeData(int format, int valueFormat, String rawValue) {
        this.format = format;
        this.valueFormat = valueFormat;
        this.rawValue = rawValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(format);
        dest.writeInt(valueFormat);
        dest.writeString(rawValue);
    }

    public static final Creator<BarcodeData> CREATOR = new Creator<BarcodeData>() {
        @Override
        public BarcodeData createFromParcel(Parcel source) {
            return new BarcodeData(source.readInt(), source.readInt(), source.readString());
        }

        @Override
        public BarcodeData[] newArray(int size) {
            return new BarcodeData[size];
        }
    };
}
