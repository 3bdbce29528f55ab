/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * Only the members the app calls, on a plain map without tiles.
 */
package com.google.android.maps;

/** Moves and zooms its map. */
public class MapController {

    private final MapView map;

    MapController(MapView map) {
        this.map = map;
    }

    /**
     * Jumps at once in this stub; the real MapController animates the pan.
     */
    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void setCenter(GeoPoint point) {
        map.center = point;
        map.invalidate();
    }

    public int setZoom(int zoomLevel) {
        map.zoom = Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel));
        map.invalidate();
        return map.zoom;
    }

    /** The closest zoom at which the span fits into the map. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int width = map.getWidth() > 0 ? map.getWidth() : 256, height = map.getHeight() > 0 ? map.getHeight() : 256;
        int zoom = MapView.MAX_ZOOM;
        while (zoom > 1 && (lonSpanE6 / 1E6 / 360 * (256 << zoom) > width || latSpanE6 / 1E6 / 180 * (256 << zoom) > height))
            zoom--;
        setZoom(zoom);
    }
}
