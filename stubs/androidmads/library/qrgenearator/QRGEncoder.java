// Stand-in for QRGEncoder (androidmads QRGenerator), used because that library is not served here.
// It hands the encoding on to zxing core.
package androidmads.library.qrgenearator;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRGEncoder {
    /** The only content type the project uses: the data is encoded as plain text. */
    private static final String TEXT_TYPE = "TEXT_TYPE";

    private final String data;
    private final int dimension;

    /** The bundle is only meaningful for contact types, which this stand-in does not offer. */
    public QRGEncoder(String data, Bundle bundle, String type, int dimension) {
        // Any type other than TEXT_TYPE throws here, unlike the androidmads library, whose
        // QRGEncoder also encodes contact, email, phone, SMS and location types.
        if (!TEXT_TYPE.equals(type)) {
            throw new IllegalArgumentException("Only " + TEXT_TYPE + " is supported, not " + type);
        }
        this.data = data;
        this.dimension = dimension;
    }

    /** A dimension x dimension bitmap of the QR code, black on white. */
    public Bitmap getBitmap() throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, dimension, dimension);
        int[] pixels = new int[dimension * dimension];
        for (int y = 0; y < dimension; y++) {
            int row = y * matrix.getHeight() / dimension;
            for (int x = 0; x < dimension; x++) {
                int column = x * matrix.getWidth() / dimension;
                pixels[y * dimension + x] = matrix.get(column, row) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, dimension, 0, 0, dimension, dimension);
        return bitmap;
    }
}
