// Stand-in for ZBar's ImageScanner (not served on Maven Central, native code): hands the decoding to the ZXing core.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageScanner {

    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    /** ZXing picks its own scan density: the settings do not change the decoding. */
    public void setConfig(int symbology, int config, int value) {
    }

    /** Decodes the grey plane of the image and returns the number of barcodes found. */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<>();
        byte[] data = image.getData();
        int w = image.getWidth();
        int h = image.getHeight();
        if (data != null && data.length >= w * h && w > 0 && h > 0) {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false);
            try {
                // ZXing's decode gives one result at most, so the count is 0 or 1, where ZBar
                // counts every symbol it finds in the frame.
                Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
                found.add(new Symbol(result.getText()));
            } catch (NotFoundException e) {
                // nothing in this frame
            } finally {
                reader.reset();
            }
        }
        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
