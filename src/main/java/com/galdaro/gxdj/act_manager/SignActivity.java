/*
 * Shows the user's current position on a Baidu map and posts it to the server as a sign-in.
 * onCreate reuses the location layout, hiding the address search and spinner and showing the sign
 * button. It then starts a LocationClient whose listener switches to the UI thread, keeps each GPS
 * or network fix in mLocation, recentres the map and drops a marker. Tapping sign copies the
 * latest fix, builds the URL and form body on a worker thread and hands them to Http.sendPost, and
 * every outcome reaches tell, which toasts the message and closes the screen only on success.
 */
package com.galdaro.gxdj.act_manager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.galdaro.gxdj.AppVar;
import com.galdaro.gxdj.R;
import com.galdaro.gxdj.modol.constans.LinkInfo;
import com.galdaro.gxdj.modol.pojo.OnHttpResult;
import com.galdaro.gxdj.utils.Http;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 签到
 */
public class SignActivity extends Activity {
    /**
     * Created and started in onCreate and stopped in onDestroy.
     */
    private LocationClient mLocationClient;
    private BaiduMap mBaiduMap;
    /**
     * Latest accepted fix; it stays null until the first GPS or network result arrives, and while
     * null sign() refuses to post.
     */
    private BDLocation mLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_loaction);
        ((TextView) findViewById(R.id.id_MapTitle)).setText("签到");
        findViewById(R.id.id_sign).setVisibility(View.VISIBLE);
        findViewById(R.id.id_secherAddress).setVisibility(View.GONE);
        findViewById(R.id.id_SpinnerView).setVisibility(View.GONE);
        mBaiduMap = ((MapView) findViewById(R.id.bmapView)).getMap();
        findViewById(R.id.id_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.id_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sign();
            }
        });

        mLocationClient = new LocationClient(this);
        // Uses the same client options as UpdataAddressActivity, so both screens locate the same
        // way.
        mLocationClient.setLocOption(UpdataAddressActivity.getDefaultLocationClientOption());
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(final BDLocation location) {
                // Switches to the UI thread before touching the map, the toast or mLocation, so
                // sign(), which runs on the UI thread from a click, reads a value written on that
                // same thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int type = location.getLocType();
                        // Any other location type is reported as a failure and leaves the previous
                        // mLocation and the map untouched.
                        if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation) {
                            Toast.makeText(SignActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mLocation = location;
                        // 地图移到当前位置并标记
                        LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                        // Zoom level 16 centres closely on the fix; each new fix adds another
                        // marker and earlier markers are not removed.
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                                new MapStatus.Builder().target(ll).zoom(16).build()));
                        mBaiduMap.addOverlay(new MarkerOptions().position(ll)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.logo_dh)));
                    }
                });
            }

            @Override
            public void onConnectHotSpotMessage(String s, int i) {
            }
        });
        mLocationClient.start();
    }

    private void sign() {
        // Copies the field into a final local so the worker thread uses one fix even if a newer
        // one arrives meanwhile.
        final BDLocation location = mLocation;
        if (location == null) {
            Toast.makeText(this, "没有获取到位置信息", Toast.LENGTH_SHORT).show();
            return;
        }
        final AppVar app = (AppVar) getApplicationContext();
        // The request is built and sent off the UI thread; results come back through tell, which
        // posts to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // LinkInfo.sendSignMsg is a format string filled with the host joined to the
                    // user's server path, then app.getOu() in both remaining slots.
                    String url = String.format(LinkInfo.sendSignMsg, LinkInfo.Host + "/" + app.getServer(), app.getOu(), app.getOu());
                    // Longitude comes before latitude in the body; the address and place
                    // description are URL-encoded, and null becomes an empty string.
                    String params = String.format(LinkInfo.sendSignMsgParams, location.getLongitude(), location.getLatitude(),
                            encode(location.getAddrStr()), encode(location.getLocationDescribe()));
                    Http.sendPost(url, params, SignActivity.this, true, new OnHttpResult() {
                        @Override
                        public void onSuccessful(Object obj) {
                            String msg = "签到失败";
                            try {
                                // Success only when the JSON reply has a msg field equal to the
                                // string "true"; a non-JSON reply or any other value keeps the
                                // failure text.
                                if ("true".equals(new JSONObject(obj.toString()).optString("msg"))) {
                                    msg = "签到成功";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            tell(msg);
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            // The message from the request layer is shown with a sign-in failure
                            // suffix.
                            tell(errorMsg + "，签到失败");
                        }
                    });
                } catch (Exception e) {
                    // Any exception thrown while building or sending the request ends here with a
                    // generic failure toast.
                    tell("签到失败");
                }
            }
        }).start();
    }

    /**
     * Returns an empty string for null so the format call never inserts the text null; otherwise
     * UTF-8 form encoding, e.g. a space becomes +.
     */
    private static String encode(String s) throws Exception {
        return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    }

    private void tell(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SignActivity.this, msg, Toast.LENGTH_SHORT).show();
                // Closing depends on an exact match with the success text set in onSuccessful, so
                // both strings must change together or the screen stops finishing.
                if ("签到成功".equals(msg)) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops location updates so the listener no longer fires after the activity is gone.
        mLocationClient.stop();
        super.onDestroy();
    }
}
