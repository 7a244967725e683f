/*
 * Lets the user pick a place on a Baidu map, or only shows a given place, and returns the pick as
 * a MapInfo result. In picking mode a location client tracks the device; the first fix, a long
 * press or a keyword search triggers a reverse geocode or a city POI search. The results fill
 * nearList through mHandler, and a broadcast carrying a list index selects one entry. The right
 * button builds MapInfo from either the geocoded point or that entry, adds the distance text and
 * finishes. In show mode only the map-loaded callback places a marker and geocodes the passed
 * point.
 */
package com.talritro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.talritro.adapter.LocNearAddressAdapter;
import com.talritro.entity.MapInfo;
import com.talritro.global.Strings;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {
	LocationClient mLocClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	MapView mMapView = null;
	BaiduMap mBaiduMap = null;
	private MapInfo mMapInfo = null;
	GeoCoder mSearch = null;
	/**
	 * Default centre used when the intent has no coordinates or passes 0 for one of them.
	 */
	private double mLng = 116.404, mLat = 39.945;
	/**
	 * True means display-only: no location client, search, nearby list or confirm button.
	 */
	boolean mIsShow = false;
	private static final int GET_ADDRESS_INFO = 1;
	protected static final int SEARCH_ADDRESS_INFO = 2;
	private int zoomLevel = 17;
	BitmapDescriptor mCurrentMarker;
	/**
	 * Cleared on the first location fix so only that fix recentres the map and starts a reverse
	 * geocode.
	 */
	boolean isFirstLoc = true;
	private View mPopView = null;
	private CheckBox CheckBox;
	/**
	 * The single selection marker; every new selection removes it before adding another.
	 */
	private Overlay mOverlay;
	/**
	 * Holds the nearby POIs from reverse geocoding or the search results; entries are replaced
	 * wholesale, never merged.
	 */
	private List<PoiInfo> nearList = new ArrayList<PoiInfo>();
	private LocNearAddressAdapter adapter;
	private TextView address;
	private ListView listView;
	/**
	 * Last reverse geocode handed to mHandler; used when the check box is checked and the
	 * selection is confirmed.
	 */
	private ReverseGeoCodeResult reverseGeoCodeResult;
	private EditText distaceEditText;
	private LinearLayout nearbyLayout;
	private PoiSearch poiSearch;
	private EditText search;
	/**
	 * City of the last non-empty reverse geocode, used as the scope of citySearch.
	 */
	String city;
	/**
	 * Index into nearList from the last UPDATE_CHECK_BOX_STATE broadcast, or -1 when it carried
	 * none or nearList has since been replaced.
	 */
	private int position = -1;
	private boolean isShowDistance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Runs before setContentView so the SDK is ready before the layout's MapView is created.
		SDKInitializer.initialize(getApplicationContext());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UPDATE_CHECK_BOX_STATE);
		// Registered before the views exist; the flag lets onDestroy unregister it.
		registerReceiver(mReceiver, intentFilter);
		mIsRegisterReceiver = true;
		setContentView(R.layout.activity_location);
		initComponent();
	}

	@Override
	public void initComponent() { 
		setTitleContent(R.drawable.back_btn, R.drawable.title_complete_btn,
				Strings.getString(R.string.my_location_prompt));
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		distaceEditText = (EditText) findViewById(R.id.distacne_et);
		distaceEditText.setHint(Strings.getString(R.string.class_distance));
		mPopView = View.inflate(this, R.layout.address_overlay, null);
		double lng = getIntent().getDoubleExtra("lng", mLng);
		double lat = getIntent().getDoubleExtra("lat", mLat);
		// A zero extra is ignored: lat 0 with lng 121.5 gives centre (39.945, 121.5).
		if (lng != 0) {
			mLng = lng;
		}
		if (lat != 0) {
			mLat = lat;
		}
		mIsShow = getIntent().getBooleanExtra("show", false);
		isShowDistance = getIntent().getBooleanExtra("isShowDistance", false);
		if (isShowDistance) {
			distaceEditText.setVisibility(View.VISIBLE);
		}
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		if (mIsShow) {
			mRightBtn.setVisibility(View.GONE);
		} else {
			// Everything up to the end of this branch sets up picking mode only.
			poiSearch = PoiSearch.newInstance();
			poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
			nearbyLayout = (LinearLayout) findViewById(R.id.nearby_ll);
			nearbyLayout.setVisibility(View.VISIBLE);
			listView = (ListView) findViewById(R.id.address_list);
			address = (TextView) findViewById(R.id.addrees);
			search = (EditText) findViewById(R.id.search_address);
			search.setHint(Strings.getString(R.string.search_address));
			search.setVisibility(View.VISIBLE);
			search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				private String mKeyword;

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only checks for an empty keyword; citySearch reads the field again itself.
					mKeyword = search.getText().toString().trim();
					if (TextUtils.isEmpty(mKeyword)) {
						String temp = Strings.getString(R.string.please_input)
								+ Strings.getString(R.string.search_address);
						showToast(temp);
						return false;
					}
					// Always asks for the first page, scoped to the city from the last reverse
					// geocode.
					citySearch(0);
					return false;
				}
			});
			CheckBox = (CheckBox) findViewById(R.id.address_cb);
			CheckBox.setChecked(true);
			CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking the box returns to the reverse-geocoded point and drops the marker;
					// unchecking does nothing here.
					if (isChecked) {
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
								reverseGeoCodeResult.getLocation(), zoomLevel);
						mBaiduMap.animateMapStatus(u);
						if (mOverlay != null) {
							mOverlay.remove();
						}
						adapter.setCheckBox();
						adapter.notifyDataSetChanged();
					}
				}
			});
			mBaiduMap.setMyLocationEnabled(true);
			try {
				mLocClient = new LocationClient(this);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			// bd09ll coordinates match what the map displays, and a 1000 ms scan span requests a
			// fix about every second.
			option.setCoorType("bd09ll");
			option.setScanSpan(1000);
			mLocClient.setLocOption(option);

			mLocClient.start();
			// A long press marks the pressed point and geocodes it, and the result refills the
			// nearby list.
			mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {

				@Override
				public void onMapLongClick(LatLng latLng) {
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latLng, zoomLevel);
					mBaiduMap.animateMapStatus(u);
					BitmapDescriptor mark = BitmapDescriptorFactory.fromResource(R.drawable.polymerization);

					MarkerOptions ooA = new MarkerOptions().position(latLng).icon(mark).zIndex(9);
					if (mOverlay != null) {
						mOverlay.remove();
					}
					mOverlay = mBaiduMap.addOverlay(ooA);

					// The result arrives asynchronously in onGetReverseGeoCodeResult.
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
				}
			});
		}

		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			/**
			 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
			 * 
			 * @param status
			 *            地图状态改变开始时的地图状态
			 */
			public void onMapStatusChangeStart(MapStatus status) {
			}

			/**
			 * 地图状态变化中
			 * 
			 * @param status
			 *            当前地图状态
			 */
			public void onMapStatusChange(MapStatus status) {
			}

			/**
			 * 地图状态改变结束
			 * 
			 * @param status
			 *            地图状态改变结束后的地图状态
			 */
			public void onMapStatusChangeFinish(MapStatus status) {
			}

			@Override
			public void onMapStatusChangeStart(MapStatus status, int reason) {

			}
		});
		// In show mode the passed point is centred and geocoded only after the map has loaded.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {

				if (mIsShow) {
					LatLng cenpt = new LatLng(mLat, mLng);
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(cenpt, zoomLevel);

					mBaiduMap.animateMapStatus(u);
					BitmapDescriptor mark = BitmapDescriptorFactory.fromResource(R.drawable.polymerization);
					MarkerOptions ooA = new MarkerOptions().position(cenpt).icon(mark).zIndex(9);
					mBaiduMap.addOverlay(ooA);
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(cenpt));
				}
			}
		});
	}

	private boolean mIsRegisterReceiver = false;
	public static final String UPDATE_CHECK_BOX_STATE = "UPDATE_CHECK_BOX_STATE";
	public BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Selecting a list entry unchecks the box, so confirming later uses the entry instead
			// of the geocoded point.
			if (action.equals(UPDATE_CHECK_BOX_STATE)) {
				CheckBox.setChecked(false);
				// Without a position extra the value is -1 and the map is left where it is.
				position = Integer.valueOf(intent.getIntExtra("position", -1));
				if (position != -1 && nearList != null) {
					LatLng latLng = nearList.get(position).location;
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latLng, zoomLevel);
					mBaiduMap.animateMapStatus(u);
					BitmapDescriptor mark = BitmapDescriptorFactory.fromResource(R.drawable.polymerization);

					MarkerOptions ooA = new MarkerOptions().position(latLng).icon(mark).zIndex(9);
					if (mOverlay != null) {
						mOverlay.remove();
					}
					mOverlay = mBaiduMap.addOverlay(ooA);
				}
			}
		}
	};

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner extends BDAbstractLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// After onDestroy sets mMapView to null, late fixes are dropped.
			if (location == null || mMapView == null)
				return;

			// Later fixes only move the location dot; the view is not recentred.
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, zoomLevel);
				mBaiduMap.animateMapStatus(u);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
			}
		}
	}

	private void citySearch(int page) {
		PoiCitySearchOption option = new PoiCitySearchOption();
		option.city(city);
		option.keyword(search.getText().toString());
		// Up to 100 POIs per page; page 0 is the first.
		option.pageCapacity(100);
		option.pageNum(page);
		poiSearch.searchInCity(option);

	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		// Stops location updates first; nulling mMapView makes any later listener call return
		// early.
		if (mLocClient != null) {
			mLocClient.stop();

			mBaiduMap.setMyLocationEnabled(false);
		}
		mMapView.onDestroy();
		mMapView = null;

		mSearch.destroy();
		if (poiSearch != null) {
			poiSearch.destroy();
		}
		if (mIsRegisterReceiver && mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// mMapInfo stays null until a reverse geocode with a non-empty address has arrived.
			if (mMapInfo == null) {
				showToast(Strings.getString(R.string.choose_location));
				return;
			}
			// Checked means the reverse-geocoded point; unchecked means the nearList entry picked
			// by broadcast.
			if (CheckBox.isChecked()) {
				mMapInfo = new MapInfo(reverseGeoCodeResult.getAddressDetail().city,
						reverseGeoCodeResult.getAddress(), String.valueOf(reverseGeoCodeResult
								.getLocation().latitude), String.valueOf(reverseGeoCodeResult
								.getLocation().longitude));
			} else {
				if (position == -1) {
					showToast(mContext.getString(R.string.choose_location));
					return;
				}
				mMapInfo = new MapInfo(nearList.get(position).city,
						nearList.get(position).address, String
								.valueOf(nearList.get(position).location.latitude), String
								.valueOf(nearList.get(position).location.longitude));

			}
			String distance = distaceEditText.getText().toString().trim();
			// Distance is required only when the field is shown; otherwise an empty string is
			// stored.
			if (TextUtils.isEmpty(distance) && isShowDistance) {
				showToast(Strings.getString(R.string.input_distance));
				return;
			}
			mMapInfo.setDistance(distance);
			Intent it = new Intent();
			it.putExtra("mapInfo", mMapInfo);
			// The caller receives the MapInfo under the key "mapInfo" with RESULT_OK.
			setResult(RESULT_OK, it);
			finish();
			break;
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		TextView locationName = (TextView) mPopView.findViewById(R.id.address);
		TextView prompt = (TextView) mPopView.findViewById(R.id.prompt);
		prompt.setText("[" + Strings.getString(R.string.my_location_prompt) + "]");
		// An empty address leaves the popup hidden and mMapInfo as it was.
		if (result.getAddress() == null || result.getAddress().equals("")) {
			return;
		}
		locationName.setText(result.getAddress());
		String city = result.getAddressDetail().city;
		this.city = result.getAddressDetail().city;
		// Fills mPopView and shows it as an info window anchored at the geocoded point.
		mPopView.setVisibility(View.VISIBLE);
		mPopView.invalidate();
		mMapInfo = new MapInfo(city, result.getAddress(), String.valueOf(result.getLocation().latitude),
				String.valueOf(result.getLocation().longitude));
		mBaiduMap.showInfoWindow(new InfoWindow(mPopView, result.getLocation(), 0));
		// Only picking mode has a nearby list to fill, so show mode stops here.
		if (!mIsShow) {
			// Passing the result through mHandler updates the list on the thread that created the
			// activity.
			Message msg = new Message();
			msg.what = GET_ADDRESS_INFO;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}

	}

	OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
		public void onGetPoiResult(PoiResult result) {
			// Null or not-found shows a toast; other error codes are silently ignored.
			if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				Toast.makeText(mContext, "未找到结果", Toast.LENGTH_LONG).show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				Message msg = new Message();
				// 2 is SEARCH_ADDRESS_INFO.
				msg.what = 2;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}

		public void onGetPoiDetailResult(PoiDetailResult result) {
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

		}

		@Override
		public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

		}
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_ADDRESS_INFO) {
				reverseGeoCodeResult = (ReverseGeoCodeResult) msg.obj;
				// A result without a POI list keeps the previous list and address text.
				if (reverseGeoCodeResult == null || reverseGeoCodeResult.getPoiList() == null) {
					return;
				}
				if (nearList != null) {
					nearList.clear();
				}
				address.setText(reverseGeoCodeResult.getAddress());
				// Replaces the nearby list with the POIs returned by the reverse geocode.
				nearList.addAll(reverseGeoCodeResult.getPoiList());
				updateListView();
			} else if (msg.what == SEARCH_ADDRESS_INFO) {
				PoiResult result = (PoiResult) msg.obj;
				if (result != null && result.getAllPoi() != null) {
					if (nearList != null) {
						nearList.clear();
					}
					nearList.addAll(result.getAllPoi());
					// Centres on and marks the first search result; the list shows all of them.
					LatLng latLng = nearList.get(0).location;
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latLng, zoomLevel);
					mBaiduMap.animateMapStatus(u);
					BitmapDescriptor mark = BitmapDescriptorFactory.fromResource(R.drawable.polymerization);

					MarkerOptions ooA = new MarkerOptions().position(latLng).icon(mark).zIndex(9);
					if (mOverlay != null) {
						mOverlay.remove();
					}
					mOverlay = mBaiduMap.addOverlay(ooA);
					updateListView();
				}

			}
		};

	};

	/**
	 * The first call creates the adapter over nearList; later calls pass the refreshed list, call
	 * setCheckBox and redraw.
	 */
	private void updateListView() {
		position = -1;
		if (nearList == null) {
			return;
		}
		if (adapter != null) {
			adapter.setData(nearList);
			adapter.setCheckBox();
			adapter.notifyDataSetChanged();
		} else {
			adapter = new LocNearAddressAdapter(mContext, nearList);
			listView.setAdapter(adapter);
		}
	}
}
