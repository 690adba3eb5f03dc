/*
 * Keeps a per-URL cache of page content and its MIME type in the appcache table, sets up WebViews
 * with a JavaScript bridge and custom dialogs, and formats millisecond durations. setCache and
 * getCache each open their own AppDatabase connection, work on the row keyed by url, and close the
 * connection before returning. The chrome client turns page alert and confirm calls into native
 * dialogs and settles the JsResult so the page script can continue.
 */
package com.galdaro.gxdj.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 静态方法类
 * 
 *
 */
public class staticutils {

	/**
	 * 写入数据到缓存体中
	 * @param url
	 * @param mine
	 * @param charset
	 * @param content
	 * @param context
	 */
	public static void setCache(String url,String mine,String charset,String content,Context context){
		AppDatabase adb =new AppDatabase(context);
     	SQLiteDatabase db = adb.getWritableDatabase();
	     ContentValues values = new ContentValues();
	     values.put("url",url);
	     values.put("mine",mine);
	     values.put("charset",charset);
	     values.put("content",content);
		 // The existing row is looked up first, so writes through this method update that url's
		 // row instead of adding another.
		 Cursor cursor = db.rawQuery("select * from appcache where url=?", new String[]{url});
     	 if(cursor.moveToNext()){
     		 db.update("appcache", values, "url=?", new String[]{url});//已有相同的数据就更新
     	 }else{
     		 db.insert("appcache", null, values);//无缓存数据就增加
     	 }
     	 cursor.close();
     	 db.close();
	}
	
	/*
	 * 读取同步的缓存
	 */
	public static Map  getCache(String url,Context context){
		// A url with no row returns an empty map, not null.
		Map<String,String> map = new HashMap<String, String>();
		AppDatabase adb =new AppDatabase(context);
		SQLiteDatabase db = adb.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from appcache where url=?", new String[]{url});
		if(cursor.moveToNext()){
			int minecolumn = cursor.getColumnIndex("mine");
		    int ccolumn = cursor.getColumnIndex("content");
		    
			int minecolumntype = cursor.getType(minecolumn);
			int ccolumntype = cursor.getType(ccolumn);
			
			// Type 0 is Cursor.FIELD_TYPE_NULL. A NULL mine column falls back to "text/html", and
			// a NULL content column is stored in the map as null.
			if(minecolumntype==0){
				map.put("mine", "text/html");
			}else{
				map.put("mine", cursor.getString(minecolumn));
			}
			if(ccolumntype==0){
				map.put("content", null);
			}else{
				map.put("content", cursor.getString(ccolumn));
			}
			
		}
		cursor.close();
		db.close();
		return map;
	}
	
	/**
	 * 为WebView设置一些共同的参数
	 * @param c  上下文
	 * @param mWebView  
	 */
	@SuppressLint("JavascriptInterface")
	public static void setWebView(Context c,WebView mWebView){
		// Page JavaScript can call methods of the AppJsInterface object through the global name
		// "app".
		mWebView.addJavascriptInterface(new AppJsInterface(c), "app");  // 此方法可调用java对象的方法
		mWebView.setWebChromeClient(new MyWebChromeClient());  //此方法主要是将JS的命令转变成Android事件提示框
	}
	
	// 内部类 弹出框样式修改
	private static class MyWebChromeClient extends WebChromeClient{
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			new AlertDialog.Builder(view.getContext())
					.setTitle("高新党建提示信息")
					.setMessage(message)
					.setPositiveButton("确定", null).setCancelable(false)
					.create().show();
			// The alert is confirmed at once, so the page script resumes without waiting for the
			// tap; returning true stops the WebView from showing its own dialog.
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			  AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			  builder.setTitle("高新党建提示信息!").setMessage(message)
			  .setPositiveButton("确定",new DialogInterface.OnClickListener() {
			  @Override 
			  public void onClick(DialogInterface dialog, int which) { 
				  result.confirm();
			  }})
			  .setNeutralButton("取消", new DialogInterface.OnClickListener() { 
				  @Override
				  public void onClick(DialogInterface dialog, int which) { 
					  result.cancel(); 
				  } 
			  }).setOnCancelListener(new DialogInterface.OnCancelListener() {
				  @Override public void onCancel(DialogInterface dialog) {
					  result.cancel(); 
				  }});
			  // 屏蔽所有按键
			  builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				  @Override public boolean onKey(DialogInterface dialog,
					  int keyCode, KeyEvent event) {
						  return true; 
				  }});
			  AlertDialog dialog = builder.create(); 
			  dialog.show();
			  return true;
		}
	}
	
	public static String intToStr(int intTime) {
		String str;
		// For example, 125000 ms gives minute 2 and second 5, formatted as "02:05"; minutes above
		// 99 simply print more digits.
		int minute = intTime / 1000 / 60;
		int second = intTime / 1000 % 60;
		if (minute > 9) {
			str = "" + minute;
		} else {
			str = "0" + minute;
		}
		if (second > 9) {
			str = str + ":" + second;
		} else {
			str = str + ":" + "0" + second;
		}
		return str;
	}
}
