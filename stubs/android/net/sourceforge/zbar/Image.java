/*
 * Replacement for the ZBar barcode reader (net.sourceforge.zbar), which no registry serves: only
 * the members the app calls, with QR decoding handed to the served package com.google.zxing:core.
 */
package net.sourceforge.zbar;

/** A camera frame; Y800 is the 8-bit grey plane that leads a preview frame. */
public class Image {

    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
