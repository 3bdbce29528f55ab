/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * Only the members the app calls, on a plain map without tiles.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** A plain map: keeps its centre, zoom and overlays, projects with Mercator and draws the overlays. */
public class MapView extends ViewGroup {

    static final int MAX_ZOOM = 19;

    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);

    /**
     * The API key is ignored here; the real MapView needs a valid key before it fetches any map
     * tiles.
     */
    public MapView(Context context, String apiKey) {
        super(context);
        setWillNotDraw(false);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public int getZoomLevel() {
        return zoom;
    }

    public Projection getProjection() {
        return new Projection() {
            public Point toPixels(GeoPoint in, Point out) {
                Point p = out != null ? out : new Point();
                double size = 256 << zoom;
                p.set((int) Math.round(x(in) * size - x(center) * size) + getWidth() / 2,
                        (int) Math.round(y(in) * size - y(center) * size) + getHeight() / 2);
                return p;
            }
        };
    }

    private static double x(GeoPoint p) {
        return (p.getLongitudeE6() / 1E6 + 180) / 360;
    }

    private static double y(GeoPoint p) {
        double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A flat colour stands where the real MapView draws map tiles.
        canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, true);
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches only reach the overlays; unlike the real MapView, a drag never pans the map.
        for (Overlay overlay : new ArrayList<Overlay>(overlays))
            if (overlay.onTouchEvent(event, this))
                return true;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (Overlay overlay : new ArrayList<Overlay>(overlays))
                if (overlay.onTap((int) event.getX(), (int) event.getY(), this))
                    return true;
        }
        return isClickable();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
