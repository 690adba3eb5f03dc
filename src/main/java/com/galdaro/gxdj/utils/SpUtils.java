/*
 * Wraps SharedPreferences reads, writes and clearing by file name and key, and posts an error
 * report with device, network and app details to a server. Each preference helper opens the named
 * file in private mode. The report is sent asynchronously and its outcome is only logged.
 */
package com.galdaro.gxdj.utils;

import android.content.Context;
import android.os.Build;

import com.galdaro.gxdj.AppVar;
import com.galdaro.gxdj.modol.constans.LinkInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SpUtils {
	
	//根据参数存到相应的SP文件里
	public static boolean put(Context c,String spName,String key,String Value) {
		// Returns the result of commit, which is true once the value has been written to storage.
		return c.getSharedPreferences(spName,Context.MODE_PRIVATE).edit().putString(key, Value).commit();

	}
	
	//读取指定的文件里的值
	public static String get(Context c, String spName,String key){
		// A missing key or a new file yields "" rather than null.
		return	c.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, "");
		
	}
	
	//清空指定文件里的值
	public static void clean(Context c, String spName){
		c.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().clear().commit();
	}
	
	//发送错误日志到服务器
	public static void sendAbnormalToServer(String error,String userName,String pwd) {
		// The host comes from LinkInfo.Host; the rest of the path is fixed.
		String url = "http://" + LinkInfo.Host + "/combestbkc/galdaro_mopcontroller.nsf/CBXsp_saveDoc.xsp";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = df.format(new Date());
		String appName = "gxdj";
		String netState = "";
		// Only -1, 0 and 1 are mapped; any other state leaves netState empty.
		switch (AppVar.getNetWorkState()) {
		case -1:
			netState = "检测到没有网络，请检查网络连接";
			break;
		case 0:
			netState = "移动网络";
			break;
		case 1:
			netState = "无线网络";
			break;
		}
		String phoneType = Build.MODEL;// 手机型号
		String phoneVersion = Build.VERSION.RELEASE;// android系统版本号
		String appVersion = AppVar.getAppVersionName();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("form", "CBFrm_errorMsg");
		params.addQueryStringParameter("db", "combestbkc/galdaro_syslog.nsf");
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("appName", appName);
		params.addQueryStringParameter("netState", netState);
		params.addQueryStringParameter("errorMsg", error);
		params.addQueryStringParameter("userName", userName);
		// The password is the only field sent as a body parameter; every other field goes in the
		// query string.
		params.addBodyParameter("password", pwd);
		params.addQueryStringParameter("phoneType", phoneType);
		params.addQueryStringParameter("phoneVersion", phoneVersion);
		params.addQueryStringParameter("appVersion", appVersion);

		// The call returns at once; the response or failure is only passed to L.d, and nothing is
		// reported back to the caller.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				L.d("发送错误信息：  "+responseInfo.result.toString());
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				L.d("发送错误信息失败,网络错误");
			}
		});
	}

}
