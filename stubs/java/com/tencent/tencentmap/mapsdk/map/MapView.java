package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mapsdk.raster.model.LatLng;

/**
 * Stand-in for the map SDK's MapView: no tiles, a plain solid placeholder that holds its map's
 * centre. Dragging it moves the centre the way a map would at the controller's zoom (256 px per
 * 360 degrees at zoom 0, doubling with each level) and reports the move to the map's listener.
 * While paused or stopped (or after onDestroy) it takes no drags.
 */
public class MapView extends View {
	private final TencentMap map = new TencentMap();
	private final MapController controller = new MapController();
	private boolean active = true;
	private float lastX;
	private float lastY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TencentMap getMap() {
		return map;
	}

	public MapController getMapController() {
		return controller;
	}

	public void onResume() {
		active = true;
	}

	public void onPause() {
		active = false;
	}

	public void onStop() {
		active = false;
	}

	public void onDestroy() {
		active = false;
		map.setOnMapCameraChangeListener(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE4, 0xEC, 0xD8));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!active) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			double degreesPerPixel = 360.0 / (256.0 * Math.pow(2, controller.getZoom()));
			LatLng center = map.getMapCenter();
			double latitude = Math.max(-85, Math.min(85, center.getLatitude() + (event.getY() - lastY) * degreesPerPixel));
			double longitude = center.getLongitude() - (event.getX() - lastX) * degreesPerPixel;
			lastX = event.getX();
			lastY = event.getY();
			map.moveByUser(new LatLng(latitude, longitude), event.getActionMasked() == MotionEvent.ACTION_UP);
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
