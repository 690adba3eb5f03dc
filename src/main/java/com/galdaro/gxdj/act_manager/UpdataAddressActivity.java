/*
 * Shows the device's current location on a form and submits it to the server with a chosen
 * organisation type. onCreate runs initView, which shows a non-cancelable progress dialog and
 * starts a single location request. MyLocationListener dismisses the dialog and posts either an
 * error text (what 2) or a JSON string of address, lat and lng (what 1) to mHand, which fills in
 * the views. The listener also stores lat and lng in fields, and the spinner listener stores the
 * selected index in mPosition. updata reads these fields, checks them and sends them as GET query
 * parameters, closing the screen only when the response body is exactly "true".
 */
package com.galdaro.gxdj.act_manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.galdaro.gxdj.AppVar;
import com.galdaro.gxdj.R;
import com.galdaro.gxdj.modol.constans.LinkInfo;
import com.galdaro.gxdj.utils.L;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdataAddressActivity extends Activity {
    private TextView mLat;
    private TextView mLng;
    private EditText mAddress;
    private Spinner mSpinner;

    /**
     * Raw coordinates from the last successful fix; they stay 0.0 until one arrives, and they are
     * what updata sends rather than the text shown in mLat and mLng.
     */
    private double lat;
    private double lng;
    /**
     * Index of the selected spinner item; updata treats 0 as no organisation type chosen.
     */
    private int mPosition;
    private ProgressDialog mDialog;

    /**
     * Receives results from the location listener and updates the views: what 1 carries a JSON
     * string with lat, lng and address, and what 2 carries a message to toast. Any other code is
     * ignored.
     */
    private Handler mHand = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    try {
                        // optString yields an empty string for a missing key, so a fix without an
                        // address leaves the address field blank instead of throwing.
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        mLat.setText("维度: "+obj.optString("lat"));
                        mLng.setText("经度: "+obj.optString("lng"));
                        mAddress.setText(""+obj.optString("address"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    Toast.makeText(UpdataAddressActivity.this,""+msg.obj,Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private LocationClient mLocationClient;

    @Override
    protected void onDestroy() {
        // mLocationClient is created in initView, which runs from onCreate, so this relies on
        // onCreate having completed.
        mLocationClient.stop();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_updata_info);
        // The map SDK is initialised with the application context before initView creates the
        // LocationClient.
        SDKInitializer.initialize(getApplicationContext());
        initView();
    }

    private void initView() {
        mAddress = (EditText) findViewById(R.id.id_address);
        mLat = (TextView)findViewById(R.id.id_lat);
        mLng = (TextView)findViewById(R.id.id_lng);
        mSpinner = (Spinner)findViewById(R.id.id_Spinner);
        findViewById(R.id.id_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The user cannot dismiss the dialog; only MyLocationListener closes it, once any result
        // arrives.
        mDialog = new ProgressDialog(this);
        mDialog.setTitle("正在定位");
        mDialog.setMessage("正在定位请稍候...");
        mDialog.setCancelable(false);
        mDialog.show();
        mLocationClient = new LocationClient(this);
        LocationClientOption option = getDefaultLocationClientOption();
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new MyLocationListener());
        // Starts the request; stop is called in onDestroy.
        mLocationClient.start();

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mPosition = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }
    /**
     * Builds the options for a one-off, low-power fix that includes the address and a location
     * description; the lat and lng that are later submitted are therefore bd09ll coordinates.
     */
    public static LocationClientOption getDefaultLocationClientOption(){
        LocationClientOption mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式：低功耗
        mOption.setCoorType("bd09ll");//返回百度经纬度坐标
        mOption.setScanSpan(0);//单次定位
        mOption.setIsNeedAddress(true);//需要地址信息
        mOption.setIsNeedLocationDescribe(true);//需要地址描述
        mOption.setNeedDeviceDirect(false);//不需要设备方向结果
        mOption.setLocationNotify(false);//不按GPS频率输出结果
        mOption.setIgnoreKillProcess(true);//stop的时候不杀死定位进程
        mOption.setIsNeedLocationDescribe(true);//需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        mOption.setIsNeedLocationPoiList(true);//需要POI结果，可以在BDLocation.getPoiList里得到
        mOption.SetIgnoreCacheException(false);//收集CRASH信息
        mOption.setIsNeedAltitude(false);//不需要海拔信息
        return mOption;
    }

    public class MyLocationListener implements BDLocationListener{

        @Override
        public void onReceiveLocation(final BDLocation location) {
            // The dialog is dismissed first so that every outcome, success or error, releases the
            // non-cancelable dialog.
            if (mDialog!=null)mDialog.dismiss();

            Message msg = Message.obtain();
            // Three known failure types become a toast via what 2; any other type, including ones
            // not listed here, is treated as a usable fix.
            if (location.getLocType() == BDLocation.TypeServerError) {
                msg.what = 2;
                msg.obj = "服务端网络定位失败,请检查权限是否打开";
                mHand.sendMessage(msg);
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                msg.what = 2;
                msg.obj = "网络不通导致定位失败，请检查网络是否通畅";
                mHand.sendMessage(msg);
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                msg.what = 2;
                msg.obj = "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机";
                mHand.sendMessage(msg);
            } else {
                String time = location.getTime();
                lat = location.getLatitude();
                lng = location.getLongitude();
                String addressDepict = location.getLocationDescribe();
                String address = location.getAddrStr();
                L.d("address : "+address+"   time: "+time +"   lat: "+lat+"   lng:"+ lng+"   addressSpeak: "+addressDepict);
                // The values are passed as a JSON string so the handler can read them back by key;
                // lat and lng are also kept in fields for updata.
                JSONObject obj  = new JSONObject();
                try {
                    msg.what = 1;
                    obj.put("address",address);
                    obj.put("lat",lat);
                    obj.put("lng",lng);

                    msg.obj = obj.toString();
                    mHand.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }


    /**
     * Checks run in order before the location is submitted: an organisation type must be chosen
     * (mPosition not 0), the address must be longer than 5 characters (5 is rejected, 6 accepted),
     * and both coordinate views must be non-empty.
     */
    public void updata(View view){
        if (mPosition==0){
            Toast.makeText(this, "请选择组织类型再提交", Toast.LENGTH_SHORT).show();
            mSpinner.requestFocus();
        }else{
            String server = AppVar.getInstance().getServer();
            // An empty server gives host/ou/...; a value such as abc gives host/abc/ou/..., so the
            // slash is added only when a server is set.
            if (TextUtils.isEmpty(server)) server = "";
            else server = server + "/";

            String linkUrl = "http://"+ LinkInfo.Host+"/"+server+ AppVar.getInstance().getOu()+"/galdaro_mopcontroller.nsf/CBXsp_saveMapInfo.xsp";
            if (mAddress.getText().length()<=5)Toast.makeText(this, "地址错误", Toast.LENGTH_SHORT).show();
            else if (TextUtils.isEmpty(mLng.getText().toString())||TextUtils.isEmpty(mLat.getText().toString())) {
                Toast.makeText(this, "没有获取到经纬度", Toast.LENGTH_SHORT).show();
            }
            else {
                HttpUtils http = new HttpUtils();
                RequestParams params = new RequestParams();
                // The stored session cookie is sent as a header so that the request carries the
                // logged-in session.
                params.setHeader("cookie", AppVar.getInstance().getCookies());

                params.addQueryStringParameter("address",mAddress.getText().toString());
                params.addQueryStringParameter("lat",lat+"");
                params.addQueryStringParameter("lng",lng+"");
                params.addQueryStringParameter("Type",AppVar.getInstance().getDeptName());
                params.addQueryStringParameter("typeNum",AppVar.getInstance().getDeptNum());
                // serverFlag is the raw spinner index, so its meaning depends on the order of the
                // spinner's entries.
                params.addQueryStringParameter("serverFlag",mPosition+"");
                params.addQueryStringParameter("cnName",AppVar.getInstance().getUserName());
                http.send(HttpRequest.HttpMethod.GET, linkUrl, params, new RequestCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        System.out.println(responseInfo.result.toString());
                        // Only a body exactly equal to true counts as success; any other text,
                        // including true with surrounding whitespace, shows the retry message and
                        // keeps the screen open.
                        if (responseInfo.result.toString().equals("true")){
                            Toast.makeText(UpdataAddressActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }else{
                            Toast.makeText(UpdataAddressActivity.this, "提交失败,请重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On request-level failure the form stays open so the user can retry.
                        Toast.makeText(UpdataAddressActivity.this, "提交失败,请检查网络后重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
