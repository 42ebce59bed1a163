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
 * centre. Dragging it moves the centre by DEGREES_PER_PIXEL a pixel and reports the move to the
 * map's listener.
 */
public class MapView extends View {
	/** About a metre a pixel, as a street map shows it. */
	private static final double DEGREES_PER_PIXEL = 0.00001;

	private final TencentMap map = new TencentMap();
	private final MapController controller = new MapController();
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

	/**
	 * onResume, onPause and onStop do nothing in this stub, whereas the SDK's MapView uses them to
	 * pass the activity's lifecycle to the map.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
		map.setOnMapCameraChangeListener(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE4, 0xEC, 0xD8));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			LatLng center = map.getMapCenter();
			double latitude = center.getLatitude() + (event.getY() - lastY) * DEGREES_PER_PIXEL;
			double longitude = center.getLongitude() - (event.getX() - lastX) * DEGREES_PER_PIXEL;
			lastX = event.getX();
			lastY = event.getY();
			map.moveByUser(new LatLng(latitude, longitude), event.getActionMasked() == MotionEvent.ACTION_UP);
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
