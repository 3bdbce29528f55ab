/*
 * Replacement for the ZBar barcode reader (net.sourceforge.zbar), which no registry serves: only
 * the members the app calls, with QR decoding handed to the served package com.google.zxing:core.
 */
package net.sourceforge.zbar;

/** Scanner settings. */
public class Config {
    public static final int ENABLE = 0;
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
