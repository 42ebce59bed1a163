package com.tencent.tencentmap.mapsdk.map;

/**
 * Stand-in for the map SDK's map controller: the placeholder MapView draws no tiles, so the zoom
 * level changes nothing.
 */
public class MapController {
	public void setZoom(int zoom) {
	}
}
