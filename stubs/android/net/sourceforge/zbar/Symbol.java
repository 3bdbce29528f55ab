/*
 * Replacement for the ZBar barcode reader (net.sourceforge.zbar), which no registry serves: only
 * the members the app calls, with QR decoding handed to the served package com.google.zxing:core.
 */
package net.sourceforge.zbar;

/** One decoded barcode. */
public class Symbol {
    public static final int QRCODE = 64;

    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
