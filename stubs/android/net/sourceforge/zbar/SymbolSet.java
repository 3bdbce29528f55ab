/*
 * Replacement for the ZBar barcode reader (net.sourceforge.zbar), which no registry serves: only
 * the members the app calls, with QR decoding handed to the served package com.google.zxing:core.
 */
package net.sourceforge.zbar;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The barcodes found in the last scanned image. */
public class SymbolSet extends AbstractCollection<Symbol> {

    private final List<Symbol> symbols = new ArrayList<Symbol>();

    void add(String data) {
        symbols.add(new Symbol(data));
    }

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }

    @Override
    public int size() {
        return symbols.size();
    }
}
