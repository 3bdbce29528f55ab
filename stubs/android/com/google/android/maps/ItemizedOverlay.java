/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * Only the members the app calls, on a plain map without tiles.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** Draws a marker at each item and hands a tap on a marker to onTap(index). */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable marker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        marker = defaultMarker;
    }

    /** Places the drawable's bottom centre on the point. */
    protected static Drawable boundCenterBottom(Drawable d) {
        int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        d.setBounds(-w / 2, -h, w - w / 2, 0);
        return d;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++)
            items.add(createItem(i));
    }

    public final Item getItem(int position) {
        return items.get(position);
    }

    /** This map draws no focus, so there is nothing to change. */
    protected void setLastFocusedIndex(int index) {
    }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow flag is ignored, so each pass paints the plain marker. The add-on draws a
        // shadow when it is true.
        Point p = new Point();
        for (Item item : items) {
            mapView.getProjection().toPixels(item.getPoint(), p);
            canvas.save();
            canvas.translate(p.x, p.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    boolean onTap(int x, int y, MapView mapView) {
        Point p = new Point();
        for (int i = items.size() - 1; i >= 0; i--) {
            mapView.getProjection().toPixels(items.get(i).getPoint(), p);
            Rect hit = new Rect(marker.getBounds());
            hit.offset(p.x, p.y);
            if (hit.contains(x, y)) {
                return onTap(i);
            }
        }
        return false;
    }

    public GeoPoint getCenter() {
        int[] span = span();
        return new GeoPoint((span[0] + span[1]) / 2, (span[2] + span[3]) / 2);
    }

    public int getLatSpanE6() {
        int[] span = span();
        return span[1] - span[0];
    }

    public int getLonSpanE6() {
        int[] span = span();
        return span[3] - span[2];
    }

    /** Smallest and largest latitude, then longitude, of the items. */
    private int[] span() {
        int[] span = { Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE };
        for (Item item : items) {
            span[0] = Math.min(span[0], item.getPoint().getLatitudeE6());
            span[1] = Math.max(span[1], item.getPoint().getLatitudeE6());
            span[2] = Math.min(span[2], item.getPoint().getLongitudeE6());
            span[3] = Math.max(span[3], item.getPoint().getLongitudeE6());
        }
        return items.isEmpty() ? new int[4] : span;
    }
}
