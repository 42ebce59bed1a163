package com.u6u.merchant.bargain.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.domain.LocationInfo;
import com.u6u.merchant.bargain.utils.LogUtils;

import java.util.List;
import java.util.Locale;

/**
 * 位置监听服务：把定位结果保存为 BargainApplication.currentLocation（启动页启动）
 *
 */
public class LocationService extends Service implements LocationListener {

	private static final String TAG = LocationService.class.getSimpleName();

	private LocationManager locationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			try {
				for (String provider : locationManager.getProviders(true)) {
					Location last = locationManager.getLastKnownLocation(provider);
					if (last != null) {
						onLocationChanged(last);
					}
					locationManager.requestLocationUpdates(provider, 60000L, 100f, this);
				}
			} catch (SecurityException e) {
				LogUtils.error(TAG, "no location permission", e);
			}
		}
		return START_STICKY;
	}

	@Override
	public void onLocationChanged(Location location) {
		String name = null;
		try {
			List<Address> addresses = new Geocoder(this, Locale.getDefault())
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				name = addresses.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			LogUtils.error(TAG, "geocoder", e);
		}
		BargainApplication.getInstance().currentLocation =
				new LocationInfo(location.getLatitude(), location.getLongitude(), name);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onDestroy() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		super.onDestroy();
	}
}
