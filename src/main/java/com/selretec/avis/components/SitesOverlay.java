/*
 * A map overlay that keeps markers and their stations in two parallel lists. addOverlay appends to
 * both lists and repopulates. createItem serves markers back by position, and onTap uses the same
 * index to pick the station, so the lists must stay in step. Tapping a marker shows a popup with
 * its title and snippet; clicking that popup hands the station to the listener. Any touch on the
 * map hides the open popup, and a new tap replaces it.
 */
package com.selretec.avis.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorviren.android.ru.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.selretec.avis.model.Station;

import java.util.ArrayList;
import java.util.List;

public class SitesOverlay extends ItemizedOverlay<OverlayItem> {
    
	
    private List<OverlayItem> items;
    private List<Station> stations;
    private Context context;
    private PopupPanel popupPanel;
    private MapView mapView;
    private PopupClickListener clickListener;
    
    public SitesOverlay(Context context, MapView mapView, Drawable marker) {
        // boundCenterBottom sets the marker bounds so its bottom center sits on the geographic
        // point.
        super(boundCenterBottom(marker));
        this.context = context;
        this.mapView = mapView;
        this.stations = new ArrayList<Station>();
        this.items = new ArrayList<OverlayItem>();        
        this.clickListener = null;
    }
    
    @Override
    protected OverlayItem createItem(int pos) {
	    return items.get(pos);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	    // The shadow pass is skipped, so markers are drawn without shadows.
	    if (!shadow) {
		    super.draw(canvas, mapView, shadow);
	    }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event, final MapView mapView) {
        if (popupPanel != null) {
            popupPanel.hide();
        }
        // Returning false leaves the event to the map and other overlays, so panning still works
        // after the popup is hidden.
        return false;
    }

    @Override
    public boolean onTap(int index) {
        final OverlayItem item = getItem(index);        
        final GeoPoint geo = item.getPoint();
        // Pixel position of the marker under the current projection, used both to place the popup
        // and as the animation pivot.
        final Point pt = mapView.getProjection().toPixels(geo, null);

        if (popupPanel != null) {
            popupPanel.hide();
        }
        // The tapped index also selects the station, which matches because addOverlay adds to both
        // lists together.
        popupPanel = new PopupPanel(context,R.layout.map_popup, stations.get(index), clickListener);
        View v = popupPanel.getView();
        ((TextView)v.findViewById(R.id.map_popup_line1)).setText(item.getTitle());
        ((TextView)v.findViewById(R.id.map_popup_line2)).setText(item.getSnippet());

        popupPanel.show(pt);
        return true;
    }

    public int size() {
	    return items.size();
    }
    
    public void addOverlay(OverlayItem overlay, Station station) {
        items.add(overlay);
        this.stations.add(station);
        // Resetting the focused index and calling populate after each add makes the overlay read
        // the items again through createItem.
        setLastFocusedIndex(-1);
        populate();
    }
    
    public void setOnClickListener(PopupClickListener listener) {
    	this.clickListener = listener;
    }
    
    public interface PopupClickListener {
        void onClick(Station station);
    }
    
    private class PopupPanel {
        View popup;
        /**
         * Tracks whether the popup is attached, so hide removes it only once and is harmless when
         * it is already hidden.
         */
        private boolean isVisible = false;

        PopupPanel(Context context, int layout, final Station station, final PopupClickListener onClickListener) {
            // The parent is passed only for layout parameters; attachToRoot is false, and show
            // does the actual attaching.
            ViewGroup parent = (ViewGroup) mapView.getParent();
            popup = ((LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, parent, false);
            popup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.onClick(station);
                    }
                }
            });
        }

        View getView() {
            return popup;
        }

        void show(Point point) {
            hide();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The margins put the popup above and to the left of the point; near the top or left
            // edge (y below 200, x below 50) that margin stays 0. A point at (300, 500) gives
            // leftMargin 260 and topMargin 320.
            if (point.y >= 200) params.topMargin = point.y-180;
            if (point.x >= 50) params.leftMargin = point.x-40;

            ((ViewGroup) mapView.getParent()).addView(popup, params);
            
            // Scales width from 0 to 1 and height from 0.75 to 1 around the marker's pixel, over
            // 250 ms, with an overshooting interpolator.
            Animation anim = new ScaleAnimation(0.0f, 1.0f, 0.75f, 1.0f, Animation.ABSOLUTE, point.x, Animation.ABSOLUTE, point.y);
			anim.setDuration(250);
			anim.setInterpolator(new AnticipateOvershootInterpolator());
			popup.startAnimation (anim);
            isVisible = true;
        }

        void hide() {
            if (isVisible) {
                isVisible = false;
                ((ViewGroup) popup.getParent()).removeView(popup);
            }
        }
    }
}
