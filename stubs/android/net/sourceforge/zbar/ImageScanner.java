/*
 * Replacement for the ZBar barcode reader (net.sourceforge.zbar), which no registry serves: only
 * the members the app calls, with QR decoding handed to the served package com.google.zxing:core.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/** Finds the QR code in a Y800 frame. */
public class ImageScanner {

    private boolean qrEnabled;
    private SymbolSet results = new SymbolSet();

    /** Symbol 0 stands for every symbol; the density settings have no counterpart here and are ignored. */
    public void setConfig(int symbol, int config, int value) {
        if ((symbol == 0 || symbol == Symbol.QRCODE) && config == Config.ENABLE)
            qrEnabled = value != 0;
    }

    /** The number of barcodes found. */
    public int scanImage(Image image) {
        results = new SymbolSet();
        if (!qrEnabled || !"Y800".equals(image.format) || image.data == null)
            return 0;
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    image.data, image.width, image.height, 0, 0, image.width, image.height, false)));
            // Finds one QR code per frame here; ZBar reports every symbol found.
            results.add(new QRCodeReader().decode(bitmap).getText());
        } catch (ReaderException e) {
            return 0;
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }

    public void destroy() {
        results = new SymbolSet();
    }
}
