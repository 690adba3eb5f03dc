/*
 * Holds the logged-in session for the whole process in one Application object: the cookie string
 * sent with requests, the account and password used to log in again, and the user's department,
 * role and messaging details, all behind getters and setters. onCreate stores this instance in
 * three static fields, so getInstance, getContext and the static helpers work only after the
 * platform has created the application. It also queues two one-shot tasks on a Handler: a
 * network-type toast after 15 seconds, and a cookie refresh after 10 hours that posts the stored
 * account and password to the login URL. Static helpers compare the installed version with the
 * server's, open a downloaded package, and restart the process.
 */
package com.galdaro.gxdj;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.galdaro.gxdj.modol.constans.LinkInfo;
import com.galdaro.gxdj.modol.pojo.OnHttpResult;
import com.galdaro.gxdj.modol.pojo.killSelfService;
import com.galdaro.gxdj.utils.CheckBestNetwork;
import com.galdaro.gxdj.utils.L;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVar extends Application {

	/**
	 * Assigned in onCreate and null before it, so getContext, getAppVersionName and
	 * getNetWorkState depend on the application having been created.
	 */
	private static Context              mContext;             // 上下文
	private String                      server   = "cpmg";    // 服务器名称
	private String                      cookies  = "";        // cookies
	private String                      userName = "";        // 用户名称
	private String                      account  = "";        // 账号
	private String                      password = "";        // 密码
	private String                      ou       = "";        // ou
	private String                      deptNum  = "";        // 部门编号
	private String                      deptName = "";        // 部门名称
	private String                      etJobTitle = ""; 		//职务
	private String                      ImUserName = "";      // ImUserName
	private String                      ImPassWord = "";      // ImPassWord
	
	/**
	 * Stays null until setRoles is called, so readers of getRoles must handle null.
	 */
	private Vector<String>              roles    = null;      // 角色 容器
	private String                      mail     = "";        // 邮箱

	/**
	 * Points to the same object as mContext and instance once onCreate has run.
	 */
	public  static Context applicationContext; 
	
	/**
	 * Codes returned by getNetWorkState and switched on by mRunnable.
	 */
	public  static final int NETWORK_MOBILE = 0;
    public  static final int NETWORK_WIFI   = 1;
    public  static final int NETWORK_NONE   = -1;
    
    /**
     * Read and written only through the static accessors below; getNetWorkState does not update
     * them.
     */
    private static boolean ConnWIFI   = false;  // wifi状态
    private static boolean ConnMobile = false;  //移动网络
	
	private static AppVar instance;
	
	/**
	 * 获取服务器名称
	 * @return server
	 */
	public String getServer() {
		return "cpmg";
	}

	/**
	 * 设置服务器名称
	 * @param server
	 */
	public void setServer(String server) {
		// Names of 1 to 24 characters are stored; an empty name or one longer than 24 falls back
		// to "cpmg". A null argument throws NullPointerException from length().
		if (server.length() > 24 || server.length() == 0) {
			this.server = "cpmg";
		} else {
			this.server = server;
		}
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		// The statics are set before the tasks are posted, because both runnables reach this
		// object through getContext or getApplicationContext.
		mContext = this;
		instance = this;
		applicationContext = this;
		
		// mHandler is built with the instance and has no Looper argument, so it uses the thread
		// that constructs the application. Each task is posted once and never re-posts itself.
		mHandler.postDelayed(mRunnable, 15*1000);
		
		// 10小时后更新一次cookies
		mHandler.postDelayed(getCookieRunnable, 10*60*60*1000);
		
		// The map SDK is initialised with the application context here, before any map view in the
		// app is inflated.
		SDKInitializer.initialize(getApplicationContext());
		
		// Registers the sharing platforms' app credentials on every start.
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
		Config.DEBUG = true;
	    PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}

	/**
	 * 获取上下文
	 * @return
	 */
	public static Context getContext() 
	{
		return mContext;
	}

	/**
	 * 获取cookies
	 * @return cookies
	 */
	public String getCookies() 
	{
		return cookies;
	}

	/**
	 * 设置cookies
	 * @param cookies
	 */
	public void setCookies(String cookies) 
	{
		// Keeps only the text before "; path=". For example, "A=1; path=/" becomes "A=1". Other
		// attributes such as "; expires=" are not stripped. A null argument throws.
		if(cookies.contains("; path=")){
			this.cookies = cookies.substring(0,cookies.indexOf("; path="));
		}else{
			this.cookies = cookies;
		}
	}

	/**
	 * 获取用户名称
	 * @return username
	 */
	public String getUserName() {
		return userName;
	}
	
	/**
	 * 设置用户名称
	 * @param userName
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * 获取账号
	 * @return account
	 */
	public String getAccount() {
		return account;
	}
	
	/**
	 * 设置账号
	 * @param account
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * 获取密码
	 * @return password
	 */
	public String getPassword() {
		return password;
	}
	
	/**
	 * 设置密码
	 * @param password
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * 获取ou
	 * @return ou
	 */
	public String getOu() {
		return ou;
	}
	
	/**
	 * 设置ou
	 * @param ou
	 */
	public void setOu(String ou) {
		this.ou = ou;
	}

	/**
	 * 获取部门编号
	 * @return deptNum
	 */
	public String getDeptNum() {
		return deptNum;
	}
	
	/**
	 * 设置部门编号
	 * @param deptNum
	 */
	public void setDeptNum(String deptNum) {
		this.deptNum = deptNum;
	}
	
	/**
	 * 获取部门名称
	 * @return deptName
	 */
	public String getDeptName() {
		return deptName;
	}
	
	/**
	 * 设置部门名称
	 * @param deptName
	 */
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	
	/**
	 * 获取角色集合
	 * @return
	 */
	public Vector<String> getRoles() {
		// Returns the Vector reference stored by setRoles; no copy is made here.
		return roles;
	}
	
	/**
	 * 获取职务
	 * @return
	 */
	public String getUserJob() {
		return etJobTitle;
	}
	
	/**
	 * 设置职务
	 * @param etJobTitle
	 */
	public void setUserJob(String etJobTitle) {
		this.etJobTitle = etJobTitle;
	}
	
	/**
	 * 设置角色集合
	 * @param roles
	 */
	public void setRoles(Vector<String> roles) {
		this.roles = roles;
	}
	
	/**
	 * 获取邮箱地址
	 * @return mail
	 */
	public String getMail() {
		return mail;
	}
	
	/**
	 * 设置邮箱地址
	 * @param mail
	 */
	public void setMail(String mail) {
		this.mail = mail;
	}
	
	public String getImUserName() {
		return ImUserName;
	}

	public void setImUserName(String imUserName) {
		ImUserName = imUserName;
	}

	public String getImPassWord() {
		return ImPassWord;
	}

	public void setImPassWord(String imPassWord) {
		ImPassWord = imPassWord;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static AppVar getInstance() {
        return instance;
    }

    public static boolean isConnWIFI() {
        return ConnWIFI;
    }

    public static void setConnWIFI(boolean connWIFI) {
        ConnWIFI = connWIFI;
    }

    public static boolean isConnMobile() {
        return ConnMobile;
    }

    public static void setConnMobile(boolean connMobile) {
    	ConnMobile = connMobile;
    }
	
    
    
    
    /**
	 * 跳转到本地安装app
	 * @param context 当前页面
	 */
	public static void update(Context context){
		// Opens the package file in the external storage root with the Android package MIME type.
		// FLAG_ACTIVITY_NEW_TASK lets the call work from a non-Activity context.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "麓谷党建.apk")),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		
		// 强制退出 等待app再次启动
		int pid = android.os.Process.myPid();
		// The process dies right after the installer is launched, so no code placed after a call
		// to update() runs.
		android.os.Process.killProcess(pid);
		
	}
	
	/**
	 * 通过查询服务器的version值来比对手机的版本
	 * @param context
	 */
	public static void getVersionByServer(final Context context, final OnHttpResult onHttpResult){
		// Any difference between the installed versionName and the server's verCode counts as an
		// update, because this is a plain string comparison, not a numeric one. For example,
		// installed "1.2" against server "1.3" calls onSuccessful(appName), while "1.2" against
		// "1.2" calls onFailure("") and shows a toast. Malformed JSON and HTTP failure also call
		// onFailure("").
		HttpUtils http = new HttpUtils();
		String url = "http://" + LinkInfo.Host +"/cpmg/domcfg.nsf/CBXsp_AppUpdateCheck.xsp?belongSys=combestwp";
		http.send(HttpRequest.HttpMethod.GET,url, null, new RequestCallBack() {

			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				L.d("getVersionByServer:  " + responseInfo.result.toString());
				String versionName = getAppVersionName();
				
				String result = responseInfo.result.toString();
				try {
					JSONObject obj = new JSONObject(result);
					String verCode = obj.optString("verCode");
					String appName = obj.optString("appName");
					
					// If verCode is missing, optString returns "", which matches a failed version
					// lookup (""), so that case counts as up to date. An empty versionName with a
					// non-empty verCode reports an update.
					if(!versionName.equals(verCode)){
						onHttpResult.onSuccessful(appName);
					}else{
						onHttpResult.onFailure("");
						Toast.makeText(context, "当前是最新版本", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onHttpResult.onFailure("");
				}
				
			}

			@Override
			public void onFailure(HttpException e, String s) {
				onHttpResult.onFailure("");
			}
		});
	}
	
	/**
     * [获取应用程序版本名称信息]
     * @return 当前应用的版本名称
     */
    public static String getAppVersionName() 
    {
        // Returns "" when the name is null or empty or the lookup throws. A null mContext gives a
        // NullPointerException, which is caught here, so it also yields "".
        String versionName = "";
        try {
            // 步骤1：获取包管理器
            PackageManager pm = mContext.getPackageManager();
            // 步骤2：通过包的管理器获取指定包名(包含版本等信息)的包信息
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            // 步骤3：获取版本名称
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
    
    
    
    /**
     * 检查网络状态
     * @return
     */
    public static int getNetWorkState() 
    {
        // Starts as NETWORK_NONE, so a connected network that is neither Wi-Fi nor mobile also
        // reports NETWORK_NONE. A null mContext is not caught here.
        int stateCode = NETWORK_NONE;

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) 
        {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) 
            {
                stateCode = NETWORK_WIFI;
            } 
            else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                stateCode = NETWORK_MOBILE;
            }
        }
        return stateCode;
    }
	
    /**
     * 启动后提示当前网络状态
     */
    Handler mHandler = new Handler();
    /**
     * Shows one toast describing the network type seen 15 seconds after start. An unmatched code
     * shows nothing.
     */
    Runnable mRunnable = new Runnable() 
    {
		
		@Override
		public void run() 
		{
            // 0 移动网络   1  无线网络   -1  无网络
            switch (getNetWorkState()) 
            {
	            case NETWORK_NONE:
	            	Toast.makeText(getApplicationContext(), "检测到没有网络，请检查网络连接", Toast.LENGTH_SHORT).show();
	                break;
	            case NETWORK_MOBILE:
	            	Toast.makeText(getApplicationContext(), "当前使用的是移动网络", Toast.LENGTH_SHORT).show();
	                break;
	            case NETWORK_WIFI:
	            	Toast.makeText(getApplicationContext(), "当前使用的是无线网络", Toast.LENGTH_SHORT).show();
	                break;
            }
		}
	};
	
    
    /**
     * Logs in again with the stored account and password. Redirects are turned off so that the 302
     * response and its Set-Cookie header can be read directly instead of being followed.
     */
    Runnable getCookieRunnable = new Runnable() 
    {
		
		@Override
		public void run() 
		{
			HttpURLConnection  urlConn = null;
			
			try 
			{
				 
				AppVar appVar = (AppVar) AppVar.getContext().getApplicationContext();
				// LinkInfo.LoginUrl is a format string filled with the address chosen by
				// CheckBestNetwork.bestUrl.
				String addr = "http://" + String.format(LinkInfo.LoginUrl, CheckBestNetwork.bestUrl);
				String param = "username=" + URLEncoder.encode(appVar.getAccount(), "UTF-8") + "&password=" + URLEncoder.encode(appVar.getPassword(), "UTF-8");
				URL url = new URL(addr);
				
				urlConn = (HttpURLConnection) url.openConnection();
				// 设置请求方法，账号密码放在请求体中
				urlConn.setRequestMethod("POST");
				// 设置超时时间
				urlConn.setConnectTimeout(5 * 1000);
				urlConn.setReadTimeout(5 * 1000); // 设置读数据超时时间
				urlConn.setInstanceFollowRedirects(false);
				urlConn.setDoOutput(true);
				// 连接
				urlConn.connect();
				// The body is written after connect(). getResponseCode below completes the request
				// and reads the status.
				urlConn.getOutputStream().write(param.getBytes("UTF-8"));
				
				
				int code = urlConn.getResponseCode();// 获取状态响应码
				L.d("状态码 ：  " + code);
				// Any other status, such as a 200 login page, leaves the stored cookies unchanged.
				if(code == 302)// 请求跳转
				{
					//空cookie判断
					String newCookie = urlConn.getHeaderField("Set-Cookie");
					// Keeps only the first name=value pair. For example, "S=abc; path=/; HttpOnly"
					// becomes "S=abc". A 302 without a Set-Cookie header gives null here, and the
					// resulting exception ends the run through the catch below.
					newCookie = newCookie.split(";")[0];
					if(!newCookie.equals(""))
					{
						appVar.setCookies(newCookie);
					}
				}
				
				
			} catch (Exception e) {
				// On any failure the old cookies stay in place. The finally block still
				// disconnects.
				return;
				
			}finally{
				if(urlConn != null)
				{
					urlConn.disconnect();
				}
			}
		}
	};
	
    
    /**
     * Passes the package name and the delay to killSelfService, then kills this process, so
     * nothing after this call runs in the caller.
     */
    public static void restartAPP(Context context,long Delayed){
    	//启动后台Service，延时后重新启动应用，达到重启的效果
        Intent intent = new Intent(context, killSelfService.class);
        intent.putExtra("PackageName", context.getPackageName());
        intent.putExtra("Delayed", Delayed);
        context.startService(intent);
        //杀死整个进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
}
