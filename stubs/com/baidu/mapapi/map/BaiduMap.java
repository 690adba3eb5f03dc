// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status; markers and the info window are child views of its MapView.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<Marker>();
    private MapStatus mapStatus;
    private OnMarkerClickListener markerClickListener;
    private View infoWindowView;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
    }

    /** The status last set by setMapStatus (null before any). */
    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /** Adds a marker view (an ImageView of the icon) after the earlier markers, before any info window. */
    public Overlay addOverlay(OverlayOptions options) {
        MarkerOptions mo = (MarkerOptions) options;
        final Marker marker = new Marker(mo.position, mo.zIndex);
        ImageView view = new ImageView(mapView.getContext());
        if (mo.icon != null && mo.icon.resourceId != 0) {
            view.setImageResource(mo.icon.resourceId);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        mapView.addView(view, markers.size());
        markers.add(marker);
        return marker;
    }

    public void clear() {
        mapView.removeAllViews();
        markers.clear();
        infoWindowView = null;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Shows the window's view as the last child of the MapView, replacing any window shown before. */
    public void showInfoWindow(final InfoWindow window) {
        hideInfoWindow();
        View view = window.bitmap.view;
        if (view == null) {
            ImageView image = new ImageView(mapView.getContext());
            image.setImageResource(window.bitmap.resourceId);
            view = image;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window.listener != null) {
                    window.listener.onInfoWindowClick();
                }
            }
        });
        mapView.addView(view);
        infoWindowView = view;
    }

    public void hideInfoWindow() {
        if (infoWindowView != null) {
            mapView.removeView(infoWindowView);
            infoWindowView = null;
        }
    }
}
