/*
 * Lets the merchant pick the hotel's address on a Tencent map and save it. The map opens at the
 * stored hotel coordinates, or else the current location, or else fixed defaults. Each time
 * panning stops, the map centre is reverse-geocoded, and the latitude, longitude, address fields
 * and the address text are replaced. Saving copies those fields, sends them from a worker thread,
 * and on a status-1 reply writes them into the shared hotel info and closes the screen. The
 * activity forwards its lifecycle calls to the map view.
 */
package com.u6u.merchant.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.HotelInfo;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.utils.LogUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import org.apache.http.Header;

/**
 * 编辑地址的界面
 */
public class AddressActivity extends BaseActivity {
	// 最后一次点击的时间
	private long lastClickTime = 0;

	private MapView mapView = null;
	/**
	 * Defaults used when neither hotel coordinates nor a current location exist; initTencentMap
	 * and each successful reverse lookup overwrite these three fields, and saving reads them.
	 */
	float latitude = 30.67f;
	float longitude = 104.06f;
	String address = "成都市";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TAG is set before any logging, so the log call in the map callback carries this class
		// name.
		TAG = AddressActivity.class.getSimpleName();
		setContentView(R.layout.activity_address);
		initTitleBar();
		initContent();
		// Must follow setContentView because it looks up views; it also assigns mapView, which
		// every lifecycle override below dereferences.
		initTencentMap();
	}

	@Override
	public void onDestroy() {
		// mapView is only assigned during onCreate, so these forwarding calls depend on onCreate
		// having run first.
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onStop() {
		mapView.onStop();
		super.onStop();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar titleBar = (TopMenuBar)findViewById(R.id.top_title_bar);
		titleBar.setTitle("编辑地址");
		Button titleLeftButton = titleBar.getLeftButton();
		Drawable leftBackDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
		leftBackDrawable.setBounds(0, 0, leftBackDrawable.getIntrinsicWidth(), leftBackDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(leftBackDrawable, null, null, null);
		// Both title buttons share this activity's onClick, which tells them apart by view id.
		titleLeftButton.setOnClickListener(this);
		titleBar.getRightButton().setText("保存");
		titleBar.getRightButton().setOnClickListener(this);
	}

	private void initContent() {
	}

	private void initTencentMap() {
		HotelInfo hotelInfo = BargainApplication.instance.myHotelInfo;
		// Hotel coordinates are used only when both strings are non-null and non-empty; any other
		// non-numeric text makes Float.valueOf throw NumberFormatException.
		if (hotelInfo.lat != null && hotelInfo.lng != null && !hotelInfo.lat.equals("") && !hotelInfo.lng.equals("")) {
			latitude = Float.valueOf(hotelInfo.lat);
			longitude = Float.valueOf(hotelInfo.lng);
			address = hotelInfo.address;
		} else if (BargainApplication.instance.currentLocation != null) {
			// The location's double coordinates are narrowed to float here, so some precision is
			// lost.
			latitude = (float)BargainApplication.instance.currentLocation.getLat();
			longitude = (float)BargainApplication.instance.currentLocation.getLon();
			address = BargainApplication.instance.currentLocation.getName();
		}
		TextView areaView = (TextView)findViewById(R.id.area);
		// Only the first locationName entry is shown; a null or empty array leaves the label
		// blank.
		areaView.setText(hotelInfo.locationName != null && hotelInfo.locationName.length != 0 ? hotelInfo.locationName[0] : "");
		final TextView addressView = (TextView)findViewById(R.id.address);
		addressView.setText(address);
		mapView = (MapView)findViewById(R.id.map_view);
		mapView.getMap().setOnMapCameraChangeListener(new TencentMap.OnMapCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
			}

			@Override
			public void onCameraChangeFinish(final CameraPosition position) {
				// 地图移动结束后，根据地图中心点反查地址
				TencentSearch searchApi = new TencentSearch(context);
				Geo2AddressParam param = new Geo2AddressParam().location(new Location()
						.lat((float)position.getTarget().getLatitude()).lng((float)position.getTarget().getLongitude()));
				searchApi.geo2address(param, new HttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, BaseObject object) {
						if (object != null) {
							Geo2AddressResultObject obj = (Geo2AddressResultObject) object;
							if(obj.result != null) {
								LogUtils.debug(TAG, "地图中心地址:" + obj.result.address);
								// The coordinates come from the camera position captured for this
								// lookup, so they stay paired with the address that the lookup
								// returned.
								latitude = (float)position.getTarget().getLatitude();
								longitude = (float)position.getTarget().getLongitude();
								address = obj.result.address;
								addressView.setText(address);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					}
				});
			}
		});
		mapView.getMap().setCenter(new LatLng(latitude, longitude));
		mapView.getMapController().setZoom(17);
		mapView.invalidate();
	}

	@Override
	public void onClick(View v) {
		// 500毫秒内的重复点击不处理
		long currentTime = System.currentTimeMillis();
		// Example: clicks at 1000 ms and 1400 ms differ by 400, which is under 500, so the second
		// is dropped. Dropped clicks do not reset lastClickTime, so a click at 1500 passes.
		if (currentTime - lastClickTime < 500) {
			return;
		} else {
			lastClickTime = currentTime;
		}

		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		case R.id.title_btn_right:
			if(CommonUtils.isNetworkAvailable(context)) {
				final CustomProgressDialog loadingDialog = CustomProgressDialog.show(context, "请稍候...", true, null);
				loadingDialog.show();
				// The fields are taken now, so a map move during the request changes neither what
				// is sent nor what is stored on success.
				final String sentAddress = address;
				final String sentLat = String.valueOf(latitude);
				final String sentLng = String.valueOf(longitude);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs on the worker thread because setHotelAddress returns its result
						// directly, which blocks until the request completes.
						final CommonResult result = HotelHttpTool.getSingleton().setHotelAddress(context, sentAddress, sentLat, sentLng);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Skips the dismiss when the activity is already finishing or the
								// dialog has already closed.
								if(!isFinishing() && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								// A non-null result with status 1 counts as success. The shared
								// hotel info is then updated so other screens see the new
								// address.
								if (result != null && result.status == 1) {
									BargainApplication.instance.myHotelInfo.address = sentAddress;
									BargainApplication.instance.myHotelInfo.lat = sentLat;
									BargainApplication.instance.myHotelInfo.lng = sentLng;
									// Only success closes the screen; after a failure the merchant
									// stays here and can save again.
									finish();
								} else {
									CommonUtils.showTipMsg(context, "编辑地址失败，请检查网络或稍后重试");
								}
							}
						});
					}
				}).start();
			} else {
				// Without a network, no dialog is shown and no request is sent.
				CommonUtils.showTipMsg(context, context.getString(R.string.no_network_tip));
			}
			break;
		}
	}

}
