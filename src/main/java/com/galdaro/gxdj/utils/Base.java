/*
 * Static helpers that query device and app state through system services, plus a login request.
 * Each helper takes a Context to reach the service it needs. login posts the credentials to Host
 * with redirects turned off, so a 302 carrying a cookie counts as success and the cookie is stored
 * in AppVar. It returns "" on success and a user-facing message otherwise.
 */
package com.galdaro.gxdj.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.galdaro.gxdj.AppVar;
import com.galdaro.gxdj.modol.constans.LinkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class Base {
    /**
     * 判断屏幕是否处于锁屏（解锁）状态
     */
    public static boolean isScreenOn(Context context) {
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Returns true while the keyguard is shown, meaning the device is locked.
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * 判断App是否在前端运行
     */
    public static boolean isRunningFront(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the topmost task is requested; the app counts as in front when that task's top
        // activity belongs to this package.
        List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
        if (taskInfos != null && !taskInfos.isEmpty()) {
            ComponentName componentName = taskInfos.get(0).topActivity;
            if (componentName.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;

    }

    /**
     * 获取设备唯一标识
     */
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Requires the READ_PHONE_STATE permission.
        return tm.getDeviceId();
    }

    /**
     * 获取ManiFest<meta-data>信息
     */
    public static String getMetaValue(Context context, String metaKey) {
        // Returns "" when context or key is null or the package is not found; Bundle.getString
        // returns null for an absent key, so that case yields null.
        String metaValue = "";
        if (context == null || metaKey == null) {
            return metaValue;
        }
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = null;
            if (null != ai) {
                bundle = ai.metaData;
            }
            if (null != bundle) {
                metaValue = bundle.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return metaValue;
    }

    /**
     * 检查网络
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // True as soon as any network reports CONNECTED, regardless of its type.
        for (NetworkInfo ni : cm.getAllNetworkInfo()) {
            if (ni.getState() == NetworkInfo.State.CONNECTED)
                return true;
        }
        return false;
    }


    public static String login(Context context, String userName, String pwd) {
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";

        String myUrl = "http://" + LinkInfo.Host + "/names.nsf?login";
        String myParam;
        HttpURLConnection conn = null;

        String err = "";
        try {
            // URL-encoded form body, so "a&b" is sent as "a%26b" and cannot split the fields.
            myParam = "userName=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(pwd, "UTF-8");
            URL realUrl = new URL(myUrl);
            conn = (HttpURLConnection) realUrl.openConnection();
            // 超时时间
            conn.setConnectTimeout(6 * 1000);
            // Six-second connect and read limits; a timeout throws and lands in the catch, which
            // reports "网络超时".
            conn.setReadTimeout(6 * 1000);
            // 不自动跟随重定向
            conn.setInstanceFollowRedirects(false);
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "galdaro");

            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(conn.getOutputStream());
            // 发送请求参数
            out.print(myParam);

            // flush输出流的缓冲
            out.flush();

            // 根据ResponseCode判断连接是否成功
            switch (conn.getResponseCode()) {
                case 200:
                    in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        result += line;
                    }

                    // Adding 9, the length of "[galdaro]", skips the opening tag; for example,
                    // "xx[galdaro]Bad[/galdaro]" gives q1 = 11 and q2 = 14, so err is "Bad".
                    int q1 = result.indexOf("[galdaro]") + 9;
                    int q2 = result.indexOf("[/galdaro]");
                    // A missing closing tag makes q2 -1, which is below q1, so the fallback
                    // message is used.
                    err = q2 < q1 ? "" : result.substring(q1, q2);
                    if (err.equals(""))
                        err = "不明错误  tag1";
                    break;

                case 302:
                {
                    String tempCookie = conn.getHeaderField("Set-Cookie");
                    // Keeps only the name=value pair and drops attributes, so "SID=abc; Path=/"
                    // becomes "SID=abc".
                    tempCookie = tempCookie.split(";")[0];
                    if (tempCookie.equals(""))
                        err = "不明错误  tag2";
                    else {
                        AppVar appvar = (AppVar) context.getApplicationContext();
                        // err stays "", which the method returns as success.
                        appvar.setCookies(tempCookie);

                    }

                }
                break;
                case 403:
                    err = "您没有权限访问";
                    break;
                case 404:
                    err = "连接地址错误";
                    break;
                case 500:
                    err = "服务器故障";
                    break;
                default:
                    err = "不明错误  tag3";
                    break;
            }


        } catch (Exception e) {
            e.printStackTrace();
            L.d("异常");
            err = "网络超时";
        }
        // 使用finally块来关闭输出流、输入流
        finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return err;
    }

}
