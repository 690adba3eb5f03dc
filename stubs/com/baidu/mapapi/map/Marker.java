// Stand-in for the Baidu map SDK's Marker: its position and z-index.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final LatLng position;
    private final int zIndex;

    Marker(LatLng position, int zIndex) {
        this.position = position;
        this.zIndex = zIndex;
    }

    public int getZIndex() {
        return zIndex;
    }

    public LatLng getPosition() {
        return position;
    }
}
