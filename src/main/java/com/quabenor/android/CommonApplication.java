/*
 * Application singleton that keeps the database, the current city, a ready flag and a list of
 * activities. onCreate sets up crash handling and the database, then reads the cached city. Only
 * when no city is cached does it call initSdk, which starts the map manager, location client and
 * search. The first location fix starts a reverse geocode and stops location updates. The address
 * result then sets the city, so the city fills in after startup and not at once.
 */
package com.quabenor.android;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.quabenor.android.database.DbManager;
import com.quabenor.android.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonApplication extends Application {
	/**
	 * Null until onCreate assigns it. The listeners below read it through getInstance().
	 */
	private static CommonApplication instance;
	public BMapManager mapManager = null;
	public LocationReceiver locationListener = new LocationReceiver();
	public LocationClient locationClient = null;
	private MKSearch searcher;
	private MKSearchListener searchListener;
	private DbManager dbManager;
	private boolean ready = false;
	/**
	 * Items are added by addActivity, and this class never removes any.
	 */
	public List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Empty until it is read from the cache or set by a reverse geocode result.
	 */
	private String city = "";

	public static CommonApplication getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().init(getApplicationContext());
		// Assigned after CrashHandler init, so getInstance() returns null until this line runs.
		instance = this;
		dbManager = new DbManager(this);
		dbManager.open();
		// 读取缓存城市值
		city = UserUtils.getCachedCity(this);
		// When a cached city exists, initSdk is not called here, and mapManager, locationClient
		// and searcher stay null until something else calls it.
		if (TextUtils.isEmpty(city)) {
			initSdk();
		}
	}

	/**
	 * 初始化地图、定位和检索SDK
	 */
	public void initSdk() {
		if (mapManager == null) {
			mapManager = new BMapManager(this);
		}
		if (!mapManager.init(new GeneralListener())) {
			Toast.makeText(this, "BMapManager  初始化错误!",
					Toast.LENGTH_SHORT).show();
		}
		
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setPriority(2);
		option.setOpenGps(false);
		
		option.setScanSpan(500);
		option.disableCache(true);
		
		// Fixes come back as bd09ll latitude and longitude, which onReceiveLocation scales to E6
		// integers.
		option.setCoorType("bd09ll");
		// 设置定位参数
		locationClient.setLocOption(option);

		searcher = new MKSearch();
		searchListener = new SearchResultListener();
		// Needs mapManager, so it runs after the manager is initialized.
		searcher.init(mapManager, searchListener);

		// Starts last, so that the listener, the options and the searcher it uses on the first fix
		// are already in place.
		locationClient.start();
	}

	/**
	 * 获取常驻数据库
	 */
	public DbManager getDbManager() {
		return dbManager;
	}
	
	public List<Activity> getActivities() {
		return activities;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public static class GeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			// Only codes 2 and 3 show a toast; other codes are ignored.
			if (iError == 2) {
				Toast.makeText(CommonApplication.getInstance()
						.getApplicationContext(), "您的网络出错啦！",
						Toast.LENGTH_SHORT).show();
			} else if (iError == 3) {
				Toast.makeText(CommonApplication.getInstance()
						.getApplicationContext(), "输入正确的检索条件！",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Any non-zero code shows a toast that includes the code; 0 shows a success toast.
			if (iError != 0) {
				Toast.makeText(
						CommonApplication.getInstance()
								.getApplicationContext(),
						"请在 CommonApplication" + ".java文件输入正确的授权Key,并检查您的网络连接是否正常！error: "
								+ iError, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(CommonApplication.getInstance()
						.getApplicationContext(), "key认证成功", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	public class LocationReceiver implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// The cast drops the fraction; for example, latitude 39.9 becomes 39900000.
				// Latitude is passed first, then longitude.
				GeoPoint geoPoint = new GeoPoint(
						(int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				searcher.reverseGeocode(geoPoint);
				
				// Stops after the first non-null fix, so one location leads to only one reverse
				// geocode.
				locationClient.stop();
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {
			
		}
	}

	class SearchResultListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// 反向地理编码失败时结果为空
			if (res == null || res.addressComponents == null || res.addressComponents.city == null) {
				return;
			}
			MKGeocoderAddressComponent detail = res.addressComponents;
			// Removes every occurrence of that character, not only a final one. The result is
			// stored only in the field, not written back to the cache here.
			setCity(detail.city.replace("市", ""));
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult res, int error) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res,
				int error) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type,
				int error) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res,
				int error) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res,
				int error) {

		}
	}
}
