package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;

/**
 * Stand-in for the map SDK's TencentMap: the map of a MapView, holding its centre. Moving the
 * map by hand (dragging the MapView) reports onCameraChange while it moves and
 * onCameraChangeFinish when the finger is lifted; setCenter moves it without a report.
 */
public class TencentMap {
	public interface OnMapCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	private LatLng center = new LatLng(0, 0);
	private OnMapCameraChangeListener cameraChangeListener;

	public void setOnMapCameraChangeListener(OnMapCameraChangeListener listener) {
		this.cameraChangeListener = listener;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public LatLng getMapCenter() {
		return center;
	}

	/** A move by hand to center; finished tells whether the finger was lifted. */
	void moveByUser(LatLng center, boolean finished) {
		this.center = center;
		if (cameraChangeListener != null) {
			if (finished) {
				cameraChangeListener.onCameraChangeFinish(new CameraPosition(center));
			} else {
				cameraChangeListener.onCameraChange(new CameraPosition(center));
			}
		}
	}
}
