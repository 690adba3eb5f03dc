/*
 * Static helpers that exchange requests with the app's server over HTTP. Plain HttpURLConnection
 * calls handle GET, POST, one login route and the user-profile fetch, and xUtils HttpUtils handles
 * an asynchronous login and a GET whose outcome is only logged. Both login routes take a session
 * cookie from a Set-Cookie header and store it on the AppVar application object. The other
 * requests read that cookie back and send it, so they carry a session only after a login has
 * succeeded. getUserMsg copies profile JSON into AppVar and the UserInfo preferences, and results
 * reach callers as return values or through OnHttpResult callbacks.
 */
package com.galdaro.gxdj.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.galdaro.gxdj.AppVar;
import com.galdaro.gxdj.modol.constans.LinkInfo;
import com.galdaro.gxdj.modol.pojo.OnHttpResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.HttpRedirectHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no fields of its own; shared state lives in AppVar, SharedPreferences and the local photo
 * table read through LiteSql.
 */
public class Http {

    /**
     * 检查网络连接状态
     * @param context
     * @return
     * 		true 网络可以连接状态
     * 		false 网络不可以连接状态
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true as soon as any entry reports CONNECTED; an empty array falls through to
        // false. Only the state is checked, not whether the server can be reached.
        NetworkInfo info[] = cm.getAllNetworkInfo();
        for (int i = 0; i < info.length; i++) {
            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取用户信息
     * @param context
     */
    public static void getUserMsg(Context context) {
        // The cast needs the application object to be AppVar; otherwise a ClassCastException is
        // thrown before the try block and reaches the caller.
        AppVar appVar = (AppVar) (context.getApplicationContext());
        SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String server = appVar.getServer();
        String strExtra = TextUtils.isEmpty(server) ? "" : ("/" + server);
        String urlParam = "http://" + LinkInfo.Host + strExtra
                + "/combestbkc/galdaro_mopcontroller.nsf/CBXsp_getUserMsg.xsp";
        String result = "";
        String userPhoto = "";
        URL url = null;
        HttpURLConnection con = null;
        try {
            // The time parameter is the locally stored photo time for the account, or 0 when no
            // row exists or the lookup fails; getPhotoTime opens and closes its own database
            // handle.
            url = new URL(urlParam + "?time=" + getPhotoTime(context, appVar.getAccount()) + "");
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.addRequestProperty("cookie", appVar.getCookies());
            con.setDoInput(true);
            // Lines are concatenated without separators, so line breaks in the body are dropped,
            // and the platform default charset is used.
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                result = result + line;
            }
            L.d("获取用户信息 :  "+result);
            JSONObject json = new JSONObject(result);
            // optString returns an empty string for a missing key, so absent fields overwrite
            // AppVar and the preferences with empty text rather than failing.
            String ou = json.optString("ou");
            String userName = json.optString("userName");
            String deptName = json.optString("deptName");
            String deptNum = json.optString("deptNum");
            String mail = json.optString("mail");
            String etJobTitle = json.optString("etJobTitle");
            // A missing roles array yields an empty Vector rather than null.
            JSONArray roles = json.optJSONArray("roles");
            Vector<String> vec = new Vector<>();
            if (roles != null) {
                for (int i = 0; i < roles.length(); i++) {
                    vec.add(roles.optString(i));
                }
            }
            appVar.setDeptName(deptName);
            appVar.setDeptNum(deptNum);
            appVar.setRoles(vec);
            appVar.setUserName(userName);
            appVar.setOu(ou);
            appVar.setMail(mail);
            appVar.setUserJob(etJobTitle);
            // Only four fields are persisted; mail, job title and roles live only in AppVar, and
            // setUserMsgAppVar does not restore them.
            editor.putString("deptName", deptName);
            editor.putString("userName", userName);
            editor.putString("ou", ou);
            editor.putString("deptNum", deptNum);
            editor.commit();
            // getString throws when photo is absent, which skips the SpUtils write; this comes
            // after commit, so the other values are already saved. An empty photo also leaves the
            // stored one untouched.
            userPhoto = json.getString("photo");
            if (userPhoto.length() > 0) {
                SpUtils.put(context, "userInfo", "photo", userPhoto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, including when parsing threw.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * 设置用户信息
     * @param context
     */
    public static void setUserMsgAppVar(Context context) {
        // Each value falls back to an empty string when its key is missing. account and password
        // are read here but are not written by this method or by getUserMsg.
        AppVar appVar = (AppVar) (context.getApplicationContext());
        SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        appVar.setDeptName(sp.getString("deptName", ""));
        appVar.setDeptNum(sp.getString("deptNum", ""));
        appVar.setUserName(sp.getString("userName", ""));
        appVar.setOu(sp.getString("ou", ""));
        appVar.setAccount(sp.getString("account", ""));
        appVar.setPassword(sp.getString("password", ""));
    }

    /**
     * 在本地获取头像最后更新的时间
     * @param context
     * @param account
     * @return
     */
    public static long getPhotoTime(Context context, String account) {
        long photoTime = 0;
        // 转义单引号，防止SQL注入
        String sql = "select time from photo where account='" + String.valueOf(account).replace("'", "''") + "'";
        SQLiteDatabase db = LiteSql.getDatabase(context);
        try {
            Cursor cursor = LiteSql.query(context, sql, db);
            // Only the first matching row is read; with no row the result stays 0.
            if (cursor.moveToNext()) {
                photoTime = cursor.getLong(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally, so the handle is released whether or not the query succeeded.
            if (db != null) {
                db.close();
            }
        }
        return photoTime;
    }

    /**
     * 发送Get请求
     * @param url 请求地址
     * @param context
     * @return
     */
    public static Map<String, String> sendGet(String url, Context context) {
        BufferedReader in = null;
        // The map uses the keys content and mine, where mine holds the media type, plus error when
        // the request could not complete.
        Map<String, String> doc = new HashMap<>();

        // Returns early without opening a connection; error is set and content and mine are empty.
        if (!checkNetwork(context)) {
            doc.put("error", "网络连接错误");
            doc.put("content", "");
            doc.put("mine", "");
            return doc;
        }
        String result = "";
        try {
            AppVar appVar = (AppVar) context.getApplicationContext();
            URL realUrl = new URL(url);

            HttpURLConnection connection = (HttpURLConnection) realUrl
                    .openConnection();

            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "close");
            connection.setRequestProperty("user-agent", "galdaro");
            connection.setRequestProperty("Cookie", appVar.getCookies());
            // The cookie value itself is not logged, only *** when one is present.
            L.d("get 请求cookie值 :   " + (TextUtils.isEmpty(appVar.getCookies()) ? "" : "***"));
            // 建立实际的连接
            connection.setConnectTimeout(3000);
            // Both timeouts are 3000 ms. A timeout, like any other exception, lands in the catch
            // and gets the same timeout error with empty content and mine.
            connection.setReadTimeout(3000);
            connection.connect();
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
            // 页面要求跳转时，取出跳转地址中的参数重新请求
            if (result.contains("<meta http-equiv=\"expires\" content=\"-1\">")) {
                // Example: a body holding content="0;url=/login?k=5" yields /login?k=5, then
                // urlParam k=5, and the request repeats as url?k=5. The recursive call's map is
                // returned unchanged.
                result = result.substring(result.indexOf("url=") + 4);
                result = result.substring(0, result.indexOf("\""));
                String urlParam = result.substring(result.lastIndexOf("?") + 1);
                doc = sendGet(url + "?" + urlParam, context);
                return doc;
            }
            String mine = connection.getHeaderField("Content-Type");
            doc.put("content", result);
            L.d("get请求回调参数 ： "+result);
            // Keeps only the media type: text/html; charset=UTF-8 becomes text/html, and a missing
            // header defaults to text/html.
            doc.put("mine", mine == null ? "text/html" : mine.contains(";") ? mine.substring(0, mine.indexOf(";")) : mine);
        } catch (Exception e) {
            doc.put("content", "");
            doc.put("mine", "");
            doc.put("error", "网络访问超时");
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    // A close failure is only printed, so it cannot replace the map being
                    // returned.
                    in.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return doc;
    }

    /**
     * 发送POST请求
     * @param url   请求地址
     * @param param  入参
     * @param context
     * @param reconnect
     * @param onHttpResult  请求回调接口
     * @return
     */
    public static String sendPost(String url, String param, Context context, boolean reconnect, OnHttpResult onHttpResult) {

        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";

        // onHttpResult must not be null because both the success and failure paths call it. The
        // returned string matches what onSuccessful received, or is empty otherwise.
        AppVar appVar = (AppVar) (context.getApplicationContext());

        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
            conn.setRequestMethod("POST");
            // Only a connect timeout is set here; reads have no timeout configured.
            conn.setConnectTimeout(3000);
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            conn.setRequestProperty("Cookie", appVar.getCookies());
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(conn.getOutputStream());

            // param is written unchanged as the body, so it must already be form-encoded, for
            // example a=1&b=2, to match the Content-Type above.
            out.print(param);
            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // getInputStream already throws for statuses of 400 and above, sending them to
            // onFailure. Any other non-200 status triggers neither callback and returns an empty
            // string.
            if (conn.getResponseCode() == 200) {
                String line;
                while ((line = in.readLine()) != null) {
                    result += line;
                }
                onHttpResult.onSuccessful(result);
            }
        } catch (Exception e) {
            onHttpResult.onFailure(e.getMessage());
            e.printStackTrace();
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
        return result;
    }

    /**
     * 发送登陆请求 ，获取cookie
     * @param context
     * @param urlStr
     * @param param
     * @param onResult
     */
    public static void sendLoginHttp(Context context, String urlStr, String param, OnHttpResult onResult) {
        HttpURLConnection conn = null;
        try {
            // param follows an &, so urlStr is expected to already contain a query string. The
            // full URL, param included, is written to the log.
            URL url = new URL(urlStr + "&" + param);
            L.d("登录地址   :  "+urlStr + "&" + param);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            // Redirects are not followed, so the 302 and its Set-Cookie header reach the switch
            // below.
            conn.setInstanceFollowRedirects(false);
            conn.connect();
            int statusCode = conn.getResponseCode();
            L.d("登陆状态码 ：  "+statusCode);
            switch (statusCode) {
                case 200:
                    String result = "";
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream(), "utf-8"));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        result = result + line;
                    }
                    L.d("result   :   " + result);
                    // A refresh page makes the login repeat with the query part of its url= target
                    // appended to param after ?. Example: url=/p?x=9" turns param a=1 into
                    // a=1?x=9. Any other 200 body is reported as a wrong user name or password.
                    if (result.contains("<meta http-equiv=\"refresh\"")) {
                        String urlStart = result.substring(result.indexOf("url=") + 4);
                        String redirectUrl = urlStart.substring(0, urlStart.indexOf("\""));
                        String urlParam = redirectUrl.substring(redirectUrl.lastIndexOf("?") + 1);
                        sendLoginHttp(context, urlStr, param + "?" + urlParam, onResult);
                    } else {
                        onResult.onFailure("登录出现错误,请检测用户名和密码");
                    }
                    break;

                case 302:
                    // getHeaderField yields one Set-Cookie value even when several are sent; only
                    // its name=value part before the first semicolon is kept. Example: SID=abc;
                    // Path=/ becomes SID=abc.
                    String loginCookie = conn.getHeaderField("Set-Cookie");
                    if (loginCookie != null){
                        loginCookie = loginCookie.split(";")[0];
                    }
                    if(loginCookie == null || loginCookie.equals("")){
                        onResult.onFailure("没有获取到Cookie");
                    }else{
                        AppVar appvar = (AppVar) context.getApplicationContext();
                        // getUserMsg later inserts the server segment set here into its URL, and
                        // the other requests send this cookie.
                        appvar.setCookies(loginCookie);
                        appvar.setServer("cpmg");
                        onResult.onSuccessful("登录成功");
                    }
                    break;

                default:
                    onResult.onFailure("登录出现错误，请重试");
                    break;
            }
        } catch (SocketTimeoutException e) {
            onResult.onFailure("连接超时，请稍后重试");
            e.printStackTrace();
            CheckBestNetwork.getBesturl(context);
        } catch (UnsupportedEncodingException e) {
            onResult.onFailure("不支持的编码异常，请稍后重试");
            e.printStackTrace();
        } catch (ProtocolException e) {
            onResult.onFailure("协议异常，请稍后重试");
            e.printStackTrace();
        } catch (MalformedURLException e) {
            onResult.onFailure("登录地址错误，请稍后重试");
            e.printStackTrace();
        } catch (IOException e) {
            onResult.onFailure("请检查网络后重试");
            e.printStackTrace();
        } catch (Exception e) {
            onResult.onFailure(e.getMessage());
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 用于获取cookie值
     * @param name
     * @param pwd
     * @param onHttpResult
     */
    public static void login(final String name, final String pwd, final OnHttpResult onHttpResult) {
        HttpUtils http = new HttpUtils();
        // The cookie is captured in this handler, which receives a response through
        // getDirectRequest and scans all of its headers.
        http.configHttpRedirectHandler(new HttpRedirectHandler() {
            @Override
            public HttpRequestBase getDirectRequest(HttpResponse response) {
                Header[] headers = response.getAllHeaders();
                for (int i = 0; i < headers.length; i++) {
                    // Each Set-Cookie header fires a callback, so two such headers call
                    // onHttpResult twice and the last cookie is the one left in AppVar.
                    // Credentials are saved only when a cookie is found.
                    if ("Set-Cookie".equalsIgnoreCase(headers[i].getName())) {
                        L.d(headers[i].getName() + "  -->  ***");
                        String cookie = headers[i].getValue().split(";")[0];
                        if (!TextUtils.isEmpty(cookie)) {
                            AppVar.getInstance().setCookies(cookie);
                            SpUtils.put(AppVar.getContext(), "UserInfo", "account", name);
                            SpUtils.put(AppVar.getContext(), "UserInfo", "password", pwd);
                            onHttpResult.onSuccessful("");
                        } else {
                            onHttpResult.onFailure("没有获取到Cookie,请重试");
                        }
                    }
                }
                // Returning null gives xUtils no follow-up request.
                return null;
            }
        });
        // LoginUrl is a format string whose placeholder receives the host.
        final String url = "http://" + String.format(LinkInfo.LoginUrl, LinkInfo.Host);
        // 账号密码编码后放在请求体中，不出现在地址里
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", name);
        params.addBodyParameter("password", pwd);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                L.d("onSuccess: " + responseInfo.result.toString());
                String result = responseInfo.result.toString();
                // This works like sendLoginHttp, but the extracted query and a millisecond
                // timestamp are appended to the pwd argument of the recursive call. That call
                // sends and stores the combined text as the password.
                if (result.contains("<meta http-equiv=\"refresh\"")) {
                    L.d("请求被服务器拦截，开始验证请求重新发起登录");
                    String urlStart = result.substring(result.indexOf("url=") + 4);
                    String redirectUrl = urlStart.substring(0, urlStart.indexOf("\""));
                    String urlParam = redirectUrl.substring(redirectUrl.lastIndexOf("?") + 1);
                    login(name, pwd + "&time=" + System.currentTimeMillis() + "?" + urlParam, onHttpResult);
                    SpUtils.sendAbnormalToServer("请求被服务器拦截，开始验证请求重新发起登录   链接码： " + urlParam, name, pwd);
                } else if(result.contains("[galdaro]") && result.contains("[/galdaro]")){
                    // +9 skips the nine-character [galdaro] tag. Example: x[galdaro]bad[/galdaro]
                    // yields bad, which is both sent to the server report and passed to onFailure.
                    SpUtils.sendAbnormalToServer(result.substring(result.indexOf("[galdaro]")+9 , result.indexOf("[/galdaro]")), name, pwd);
                    onHttpResult.onFailure(result.substring(result.indexOf("[galdaro]")+9 , result.indexOf("[/galdaro]")));
                } else {
                    onHttpResult.onFailure("登录出现错误，请重试");
                    SpUtils.sendAbnormalToServer("登录出现错误  链接码 200",name,pwd);
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                // A connection failure is reported to the caller with a generic message, and the
                // library's error text and URL go to sendAbnormalToServer.
                onHttpResult.onFailure("登录出现错误，请重试");
                SpUtils.sendAbnormalToServer("无法连接服务器， 错误：" + s + "   地址： " + url, name, pwd);
            }
        });
    }

    /**
     * Sends the AppVar cookie as a header and only logs the outcome, so callers get neither a
     * result nor an error. It shares the name sendGet with the synchronous overload that returns a
     * map.
     */
    public static void sendGet(String url) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.setHeader("cookie",AppVar.getInstance().getCookies());
        http.send(HttpRequest.HttpMethod.GET,url,params,new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                L.d(">>>   "+responseInfo.result.toString());
            }

            @Override
            public void onFailure(HttpException e, String s) {
                L.d(">>>  onFailure");
            }
        });
    }
}
