/*
 * Checks Android runtime permissions and asks the user for any that are not yet granted. Each
 * single-permission method checks one permission against the given activity. Only when that
 * permission is missing does it call ActivityCompat.requestPermissions with the caller's request
 * code, so the answer reaches that activity's onRequestPermissionsResult under that code.
 * checkMyPermission handles storage on its own, with a fixed request code and an optional
 * explanatory dialog whose suppression is remembered in shared preferences.
 */
package com.galdaro.gxdj.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**权限申请工具类
 * 
 *
 */
public class PermissionUtils {
	
	/**
	 * 存储权限的请求码
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
    
    /**
     * Read and write storage are requested together in one system prompt by checkMyPermission.
     */
    private static String[] PERMISSIONS_STORAGE = {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
  };
	
	/**
	 * 读取手机状态的权限
	 * @param mActivity
	 */
	public static void requestPermissions_READ_PHONE_STATE(Activity mActivity,int requestPrmsCode){
		// If the permission is already granted, nothing is requested and the activity gets no
		// result callback for this code.
		int permissionCheck = ContextCompat.checkSelfPermission(mActivity,Manifest.permission.READ_PHONE_STATE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(mActivity, new String[] { Manifest.permission.READ_PHONE_STATE }, requestPrmsCode);
		}
	}
	
	/**
	 * 拨打电话权限
	 * @param mActivity
	 */
	public static void requestPermissions_CALL(Activity mActivity,int requestPrmsCode){
		int permissionCheck = ContextCompat.checkSelfPermission(mActivity,Manifest.permission.CALL_PHONE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(mActivity, new String[] { Manifest.permission.CALL_PHONE }, requestPrmsCode);
		}
	}
	
	/**
	 * 修改系统安全设置的权限
	 * @param mActivity
	 */
	public static void requestPermissions_WRITE_SECURE_SETTINGS(Activity mActivity,int requestPrmsCode){
		int permissionCheck = ContextCompat.checkSelfPermission(mActivity,Manifest.permission.WRITE_SECURE_SETTINGS);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(mActivity, new String[] { Manifest.permission.WRITE_SECURE_SETTINGS }, requestPrmsCode);
		}
	}
	
	/**
	 * 操作APN的权限
	 * @param mActivity
	 */
	public static void requestPermissions_WRITE_APN_SETTINGS(Activity mActivity,int requestPrmsCode){
		int permissionCheck = ContextCompat.checkSelfPermission(mActivity,Manifest.permission.WRITE_APN_SETTINGS);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(mActivity, new String[] { Manifest.permission.WRITE_APN_SETTINGS }, requestPrmsCode);
		}
	}
	
	/**
	 * 获取GPS权限(精准定位)
	 * @param mActivity
	 */
	public static void requestPermissions_ACCESS_FINE_LOCATION(Activity mActivity,int requestPrmsCode){
		int permissionCheck = ContextCompat.checkSelfPermission(mActivity,Manifest.permission.ACCESS_FINE_LOCATION);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(mActivity, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, requestPrmsCode);
		}
	}
	
	/**
	 * 拍照权限
	 * @param mActivity
	 */
	public static void requestPermissions_CAMERA(Activity mActivity,int requestPrmsCode){
		int permissionCheck = ContextCompat.checkSelfPermission(mActivity,Manifest.permission.CAMERA);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(mActivity, new String[] {Manifest.permission.CAMERA}, requestPrmsCode);
		}
	}
	
	/**
	 * 存储卡读写权限
	 * @param mActivity
	 */
	public static void requestPermissions_WRITE_EXTERNAL_STORAGE(Activity mActivity,int requestPrmsCode){
		int permissionCheck = ContextCompat.checkSelfPermission(mActivity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(mActivity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestPrmsCode);
		}
	}
	
	
	
	/**
	 * 检查存储权限，未开启时提示用户或申请权限
	 * @param context
	 */
	public static void checkMyPermission(final Activity context) {
		// Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
          // Only the write permission is checked, but a missing grant triggers a request for both
          // storage permissions.
          if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			if(Build.VERSION.SDK_INT > 23){//android6.0之后的版本提示并申请权限
				// A stored "1" means the user chose not to see the dialog again; the default "2",
				// used when nothing is stored, keeps the dialog shown.
				String res=context.getSharedPreferences("ShowDialoig",Context.MODE_PRIVATE).getString("isShow", "2");
				if(!res.equals("1")){
					AlertDialog.Builder builder=new AlertDialog.Builder(context);
					builder.setTitle("温馨提示");
					builder.setMessage("Android 6.0之后的版本需要手动开启权限，请在手机设置-->应用权限-->麓谷党建，手机开启所有权限，保证所有功能正常使用");
					builder.setNegativeButton("确定", null);
					// The positive button is the one that silences future dialogs; the negative
					// button only closes this one.
					builder.setPositiveButton("下次不再提示", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							// commit writes synchronously, so the flag is saved before the click
							// handler returns.
							context.getSharedPreferences("ShowDialoig",Context.MODE_PRIVATE).edit().putString("isShow", "1").commit();
						}
					});
					builder.show();
				}
				// This runs right after show() without waiting for the dialog, so the system
				// prompt is requested immediately whether or not the dialog was shown.
				ActivityCompat.requestPermissions(context, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
			}else{
				// On API 23 and below the user gets only a short toast before the same storage
				// request.
				Toast.makeText(context, "手机部分权限未开启,部分功能无法正常使用,请手动打开权限", Toast.LENGTH_SHORT).show();
				ActivityCompat.requestPermissions(context, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
			}
		}
    }
	
}
