/*
 * Builds and signs WeChat Pay unified-order requests and handles their XML. getProductArgs
 * collects the order fields, adds a fresh nonce and a signature from genAppSign, and wraps every
 * pair as an XML element. httpPost sends such XML and returns the raw reply bytes, and decodeXml
 * turns a reply into a map of the root's child elements. Signing sorts the pairs by name, joins
 * them as name=value&, appends the key and takes an uppercase hex MD5.
 */
package com.galdaro.gxdj.wxapi;

import android.text.TextUtils;
import android.util.Xml;

import com.galdaro.gxdj.utils.FileUploadUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 微信支付工具
 */
public class Util {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String MCH_ID = "YOUR_WECHAT_MCH_ID";
    private static final String API_KEY = "YOUR_WECHAT_API_KEY";

    /**
     * 统一下单的 XML 参数
     */
    public static String getProductArgs(String body, String outTradeNo, String totalFee) {
        // The insertion order only shapes the XML output; the signature is computed over a sorted
        // copy.
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("appid", APP_ID));
        params.add(new BasicNameValuePair("body", body));
        params.add(new BasicNameValuePair("mch_id", MCH_ID));
        params.add(new BasicNameValuePair("nonce_str", getNonceStr()));
        params.add(new BasicNameValuePair("notify_url", "YOUR_WECHAT_NOTIFY_URL"));
        params.add(new BasicNameValuePair("out_trade_no", outTradeNo));
        params.add(new BasicNameValuePair("spbill_create_ip", "127.0.0.1"));
        params.add(new BasicNameValuePair("total_fee", totalFee));
        params.add(new BasicNameValuePair("trade_type", "APP"));
        // sign is computed over all the other fields before being added, so it never signs itself.
        params.add(new BasicNameValuePair("sign", genAppSign(params)));
        StringBuilder sb = new StringBuilder("<xml>");
        for (NameValuePair p : params) {
            // Values are HTML-escaped for the XML, e.g. & becomes &amp;, while the signature was
            // computed from the raw values.
            sb.append("<").append(p.getName()).append(">").append(TextUtils.htmlEncode(p.getValue()))
                    .append("</").append(p.getName()).append(">");
        }
        return sb.append("</xml>").toString();
    }

    /**
     * POST 请求, 失败时返回空数组
     */
    public static byte[] httpPost(String url, String entity) {
        // Ten-second connect and read timeouts; any failure, including an error status, returns an
        // empty array rather than null.
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(entity.getBytes("UTF-8"));
            out.close();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            FileUploadUtils.copy(conn.getInputStream(), bytes);
            return bytes.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * 解析 XML 的子元素, 无法解析时返回 null
     */
    public static Map<String, String> decodeXml(String content) {
        try {
            Map<String, String> xml = new HashMap<String, String>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            // Walks every parser event; depth 2 means a direct child of the root, e.g.
            // <xml><return_code>SUCCESS</return_code></xml> gives return_code=SUCCESS.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    // nextText reads the element's text; a repeated element name keeps its last
                    // value.
                    xml.put(parser.getName(), parser.nextText());
                }
            }
            // An empty map is reported as null, the same as a parse failure.
            return xml.isEmpty() ? null : xml;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getNonceStr() {
        // 32 uppercase hex characters taken from the MD5 of a random UUID.
        return md5(UUID.randomUUID().toString());
    }

    public static long genTimeStamp() {
        // Seconds since the epoch, from milliseconds divided by 1000.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 按参数名排序后加上 key 做 MD5 签名
     */
    public static String genAppSign(List<NameValuePair> params) {
        // Sorts a copy so the caller's list keeps its order.
        List<NameValuePair> list = new ArrayList<NameValuePair>(params);
        Collections.sort(list, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair a, NameValuePair b) {
                // Plain String.compareTo, so names sort by character code, e.g. appid before body
                // before mch_id.
                return a.getName().compareTo(b.getName());
            }
        });
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : list) {
            // Every pair is included, even with an empty value, and each ends in &, so key=
            // follows straight after the last &.
            sb.append(p.getName()).append('=').append(p.getValue()).append('&');
        }
        return md5(sb.append("key=").append(API_KEY).toString());
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                // %02X gives two uppercase hex digits per byte, e.g. byte -1 becomes FF.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
