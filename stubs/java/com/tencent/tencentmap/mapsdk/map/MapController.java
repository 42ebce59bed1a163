package com.tencent.tencentmap.mapsdk.map;

/**
 * Stand-in for the map SDK's map controller: the zoom level of a MapView (3 to 19), which sets
 * how far a drag moves the map's centre.
 */
public class MapController {
	private int zoom = 10;

	public void setZoom(int zoom) {
		this.zoom = Math.max(3, Math.min(19, zoom));
	}

	public int getZoom() {
		return zoom;
	}
}
