/*
 * Shows sites on a map as markers, filtered by a category index carried in the launching Intent's
 * "index" extra. onCreate centres the map on a fixed point, fetches the site list for that index
 * with the session cookie, and parses it into mDjInfos. Each record's list position doubles as its
 * marker's z-index, so a marker click can find its record. Picking another spinner entry restarts
 * the activity with the new index instead of reloading in place. The raw JSON is handed to a
 * search screen, whose returned index re-centres the map on one site with an info window.
 */
package com.galdaro.gxdj.act_manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.galdaro.gxdj.AppVar;
import com.galdaro.gxdj.R;
import com.galdaro.gxdj.act_manager.home.PublicFragment;
import com.galdaro.gxdj.modol.bean.DJInfo;
import com.galdaro.gxdj.modol.constans.LinkInfo;
import com.galdaro.gxdj.utils.L;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DJMapActivity extends Activity {
	private BaiduMap mBaidumap;
	private MapView mMapView;

	/**
	 * Raw response text. It stays null until the request succeeds and is passed unchanged to the
	 * search screen.
	 */
	private String                  json;
	/**
	 * Holds only rows with parseable coordinates, in response order. Position i matches the
	 * z-index of marker i.
	 */
	private ArrayList<DJInfo> mDjInfos;
	private int zIndex;
	private Spinner mSpinner;
	/**
	 * Lets the first onItemSelected callback, fired by the initial selection, pass without
	 * restarting; otherwise the activity would relaunch itself endlessly.
	 */
	private boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示程序的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		try {
			// setStatusBarColor exists only from API 21. The try/catch keeps a failure here from
			// stopping onCreate.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// 设置状态栏颜色
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.parseColor("#4c4948"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设置内容区域布局
		setContentView(R.layout.act_loaction);
		// Must run before getLatLngs and the marker listener below, because it assigns mBaidumap.
		initMapCenter();
		getLatLngs(getIntent().getIntExtra("index", 0));
		mBaidumap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){
			public boolean onMarkerClick(final Marker marker){
				// The z-index set in addMarker is the list position. For example, the third marker
				// has z-index 2 and shows mDjInfos.get(2). The -40 offset raises the window above
				// the marker.
				LinearLayout uiInfoWindow =  getView(marker.getZIndex());
				LatLng ll = marker.getPosition();
				//创建InfoWindow，传入view， 地理坐标， y轴偏移量	
				mBaidumap.showInfoWindow(new InfoWindow(BitmapDescriptorFactory.fromView(uiInfoWindow), ll, -40, new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() 
					{
						mBaidumap.hideInfoWindow();
					}
				}));
				// Returning true consumes the click, so the map does not handle it further.
				return true;
			} 
		});
		
		((TextView) findViewById(R.id.id_MapTitle)).setText("党建地图");
		findViewById(R.id.id_sign).setVisibility(View.GONE);
		findViewById(R.id.id_secherAddress).setVisibility(View.VISIBLE);
		findViewById(R.id.id_SpinnerView).setVisibility(View.VISIBLE);
		mSpinner = (Spinner) findViewById(R.id.id_Spinner);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Relaunches this activity with the chosen position as "index" and finishes the
				// current one, so only one map screen stays on the back stack.
				if(!isFirst) {
					Intent intent = new Intent(DJMapActivity.this, DJMapActivity.class);
					intent.putExtra("index", position);
					startActivity(intent);
					finish();
				}
				isFirst = false;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		// Selects the same index that was loaded, so the first callback matches the current data
		// and is skipped.
		mSpinner.setSelection(getIntent().getIntExtra("index", 0));
	}

	private void initMapCenter(){
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaidumap = mMapView.getMap();
		// Fixed starting centre at zoom 16, used until a search result moves the map.
		intoCenter(28.2207173224, 112.899628774);

		findViewById(R.id.id_Back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				// Sets PublicFragment's static isReload flag after closing this screen.
				PublicFragment.isReload = true;
			}
		});

	}

	private void intoCenter(double lat,double lng){
		LatLng cenpt = new LatLng(lat, lng);
		//定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder()
				.target(cenpt)
				.zoom(16)
				.build();
		//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaidumap.setMapStatus(mMapStatusUpdate);
	}

	private void addMarker(DJInfo djinfo,int index){
		//定义Maker坐标点
		LatLng point = new LatLng(djinfo.getLat(), djinfo.getLng());
		//构建Marker图标
		BitmapDescriptor bitmap;
		// optString yields "" rather than null, so a missing flag uses the second icon. Only "6"
		// gets logo_hj.
		if(djinfo.getServerFlag().equals("6")){
			bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.logo_hj);
		}else{
			bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.logo_dh);
		}
		//构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions()
				.position(point)
				.icon(bitmap)
				.zIndex(index);
		//在地图上添加Marker，并显示
		mBaidumap.addOverlay(option);
	}

	

	public void getLatLngs(int serverFlag){
		// Removes old markers and info windows before new ones are added for this index.
		mBaidumap.clear();
		String server = AppVar.getInstance().getServer();
		// A non-empty server name gains a trailing slash so it forms one path segment, for example
		// "cpmg/"; an empty name adds nothing.
		server = TextUtils.isEmpty(server) ? "" : server + "/";
		String url = "";
		if(TextUtils.isEmpty(""+serverFlag)){
			url = "http://" + LinkInfo.Host
					+"/"+server+ AppVar.getInstance().getOu()
					+ "/galdaro_mopcontroller.nsf/CBXsp_getMapInfo.xsp";
		}else{
			url = "http://" + LinkInfo.Host
					+"/"+server+ AppVar.getInstance().getOu()
					+ "/galdaro_mopcontroller.nsf/CBXsp_getMapInfoByFlag.xsp?serverFlag="+serverFlag;
		}
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Sends the session cookie held by AppVar. A response that is not a JSON array ends in the
		// JSONException catch and leaves the map without markers.
		params.setHeader("cookie", AppVar.getInstance().getCookies());
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack(){
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				L.d("--"+responseInfo.result.toString());
				json = responseInfo.result.toString();
				// A fresh list replaces the previous one. Markers are added only after the whole
				// array is parsed, so z-indexes match list positions.
				mDjInfos = new ArrayList<>();
				try {
					JSONArray ja = new JSONArray(responseInfo.result.toString());
					for(int i = 0;i < ja.length();i++){
						JSONObject obj = ja.optJSONObject(i);
						String address = obj.optString("address");
						String type = obj.optString("type");
						String lng = obj.optString("lng");
						String lat = obj.optString("lat");
						String serverFlag = obj.optString("serverFlag");
						try {
							// Rows whose lat or lng is empty or non-numeric throw
							// NumberFormatException and are skipped, so list positions can differ
							// from positions in the JSON array.
							DJInfo djInfo = new DJInfo(Double.parseDouble(lat),Double.parseDouble(lng),type,address,serverFlag);
							mDjInfos.add(djInfo);
						} catch (NumberFormatException e) {// 没有经纬度的不标注
							e.printStackTrace();
						}
					}
					for (int i = 0; i < mDjInfos.size(); i++) {
						addMarker(mDjInfos.get(i), i);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
	}


	/**
	 * 创建marker弹框
	 */
	private LinearLayout getView(int index){
		// Builds a fresh view on each click from the record at the marker's z-index; getLatLngs
		// must have filled mDjInfos first.
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_map_view, null);
		TextView name = (TextView) view.findViewById(R.id.DjMap_name);
		TextView info = (TextView) view.findViewById(R.id.DjMap_info);
		name.setText(""+mDjInfos.get(index).getName());
		info.setText(""+mDjInfos.get(index).getAddress());
		return view;
	}

	public void seacherAddress(View view) {
		Intent intent = new Intent(this, SeacherActivity.class);
		intent.putExtra("json",json);
		// Request code 100. onActivityResult checks neither this code nor the result code.
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any returned Intent is used; a missing "index" extra falls back to 0.
		if(data != null) {
			DJInfo dj = mDjInfos.get(data.getIntExtra("index",0));
			L.d(dj.toString());
			LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_map_view, null);
			TextView namev = (TextView) view.findViewById(R.id.DjMap_name);
			TextView infov = (TextView) view.findViewById(R.id.DjMap_info);
			namev.setText(dj.getName());
			infov.setText(dj.getAddress());
			// Centres the map on the chosen site before opening its info window there, with the
			// same -40 offset as marker clicks.
			intoCenter(dj.getLat(), dj.getLng());
			LatLng latLng = new LatLng(dj.getLat(), dj.getLng());
			mBaidumap.showInfoWindow(new InfoWindow(BitmapDescriptorFactory.fromView(view), latLng, -40, new InfoWindow.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick() {
					mBaidumap.hideInfoWindow();
				}
			}));
		}

	}
}
