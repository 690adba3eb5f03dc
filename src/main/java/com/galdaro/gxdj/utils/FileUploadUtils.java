/*
 * Moves files over HTTP with HttpURLConnection: a multipart upload that returns the reply text,
 * and two downloads that run on a new thread and report back on the main looper. One download
 * opens the file with a matching app, the other saves an image under a GXDJ folder. Both go
 * through down, which names the file from the URL path, percent-encodes non-ASCII characters and
 * spaces, sends AppVar's cookies and deletes a partial file on error. copy streams in 4 KB chunks,
 * closes both streams and is also used by the WeChat Pay helper.
 */
package com.galdaro.gxdj.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.galdaro.gxdj.AppVar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 文件上传和下载
 */
public class FileUploadUtils {

    /**
     * 以 multipart/form-data 上传一个文件
     */
    public static String sendPost(Context context, String url, String fileName, String cookie, byte[] data) {
        // The boundary includes the current time in milliseconds, making it unlikely to appear
        // inside the file bytes.
        String boundary = "----gxdj" + System.currentTimeMillis();
        // Stays empty if anything fails, so callers get an empty string rather than an exception.
        String result = "";
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Connecting and reading each time out after 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Cookie", cookie);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            // A single part named file; its content type is always image/jpeg whatever the file
            // name.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            out.write(data);
            // The closing boundary carries the trailing -- that ends the multipart body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reading the input stream sends the request and waits for the reply; an error status
            // throws here and leaves result empty.
            copy(conn.getInputStream(), body);
            result = body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        L.d("上传文件结果: " + result);
        return result;
    }

    /**
     * 下载文件后打开
     */
    public static void downFileOpen(final Context context, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The app's own external files directory when available, otherwise the root of
                // external storage.
                File dir = context.getExternalFilesDir(null);
                final File file = down(url, dir != null ? dir : Environment.getExternalStorageDirectory());
                // Toasts and startActivity must run on the main thread, so the outcome is posted
                // to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (file == null) {
                            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String name = file.getName();
                        // The MIME type comes from the lowercased text after the last dot, e.g.
                        // report.PDF gives pdf; a name without a dot uses the whole name as the
                        // extension.
                        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                name.substring(name.lastIndexOf('.') + 1).toLowerCase());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
                        // Needed because the context passed in need not be an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            // Reached when no installed app accepts the view intent for this type.
                            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 下载图片到 GXDJ 文件夹
     */
    public static void downImgFile(final Context context, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Saves into GXDJ at the root of external storage; mkdirs does nothing when the
                // folder already exists.
                File dir = new File(Environment.getExternalStorageDirectory(), "GXDJ");
                dir.mkdirs();
                final File file = down(url, dir);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The long toast shows the full saved path on success.
                        Toast.makeText(context, file == null ? "下载失败" : "图片已保存到" + file.getAbsolutePath(),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    // 下载到目录中, 保留链接里的文件名; 失败返回 null
    private static File down(String url, File dir) {
        // Drops the query and fragment before taking the last path segment, e.g. .../b.png?x=1#t
        // gives b.png, and a URL ending in / gives download.
        String name = url.replaceAll("[?#].*", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        // An existing file of the same name is overwritten, since FileOutputStream truncates it.
        File file = new File(dir, name.length() == 0 ? "download" : name);
        try {
            // 中文和空格需要编码
            StringBuilder sb = new StringBuilder();
            for (char c : url.toCharArray()) {
                // Each character above 127 or a space is encoded on its own as UTF-8 with + turned
                // into %20, e.g. a space becomes %20; ASCII such as ? and / passes through
                // unchanged.
                sb.append(c > 127 || c == ' ' ? URLEncoder.encode("" + c, "UTF-8").replace("+", "%20") : "" + c);
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Sends the cookies held by AppVar with the request.
            conn.setRequestProperty("Cookie", AppVar.getInstance().getCookies());
            copy(conn.getInputStream(), new FileOutputStream(file));
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes any partly written file so a failed download leaves nothing behind.
            file.delete();
            return null;
        }
    }

    /**
     * Copies until end of stream, 4096 bytes at a time, and closes both streams in finally even on
     * error, so callers must not use either stream afterwards.
     */
    public static void copy(InputStream in, OutputStream out) throws Exception {
        try {
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
