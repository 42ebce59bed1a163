package com.tencent.mapsdk.raster.model;

/**
 * Stand-in for the map SDK's CameraPosition: where the map looks, reported to
 * TencentMap.OnMapCameraChangeListener.
 */
public class CameraPosition {
	private final LatLng target;

	public CameraPosition(LatLng target) {
		this.target = target;
	}

	/** The map's centre. */
	public LatLng getTarget() {
		return target;
	}
}
