/*
 * Robolectric tests of sharing and payment, reached through the "androidFeature" JavaScript
 * interface with Harness.js, and of the signing and XML helpers in wxapi.Util. Each test starts
 * logged in through Harness.main. The Alipay test changes the static result of the PayTask class
 * the app calls and restores it in finally, because the value would otherwise carry into later
 * tests. The helper md5 rebuilds the expected WeChat signature independently of Util.
 */
package com.galdaro.gxdj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.galdaro.gxdj.act_manager.MainActivity;
import com.galdaro.gxdj.modol.constans.LinkInfo;
import com.galdaro.gxdj.wxapi.Util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharePayTest {
    private MainActivity main;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        main = Harness.main("zhangsan", "123456");
        web = main.findViewById(R.id.webview);
    }

    @Test
    public void share() throws Exception {
        Harness.js(web, "androidFeature", "shareUrl", "http://app.server_address/app.ou/a.nsf?id=1", "标题", "描述");
        // The started intent is a chooser, and the SEND intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("描述 http://" + LinkInfo.Host + "/cpmg/combestwp/a.nsf?id=1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("QQ 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aliPay() throws Exception {
        Harness.js(web, "androidFeature", "aliPay", "n1", "党费", "6月", "0.01");
        // With no status set, PayTask answers 6001, so this first payment fails.
        Harness.waitFor(() -> ShadowToast.showedToast("支付失败"));
        PayTask.setResultStatus("9000");
        try {
            Harness.js(web, "androidFeature", "aliPay", "n2", "党费", "6月", "0.01");
            // Status 9000 instead leads the WebView to load the fee page from the app's assets.
            Harness.waitFor(() -> "file:///android_asset/dj_myDf.html".equals(shadowOf(web).getLastLoadedUrl()));
        } finally {
            PayTask.setResultStatus(null);
        }
    }

    @Test
    public void wechatPay() throws Exception {
        Harness.js(web, "androidFeature", "wechatPay", "党费", "1", "n3");
        // The order gets no prepay id here, so the app stops with this toast.
        Harness.waitFor(() -> ShadowToast.showedToast("prepayid为空"));
    }

    private static String md5(String s) throws Exception {
        // %032X pads to 32 upper-case digits because BigInteger drops leading zeros: a digest
        // starting with byte 0x0A would print as "A..." alone, and the padding makes it "0A...".
        return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    @Test
    public void wechatUtil() throws Exception {
        Map<String, String> x = Util.decodeXml(Util.getProductArgs("党费&会费", "n4", "100"));
        String nonce = x.get("nonce_str");
        assertTrue(nonce.matches("[0-9A-F]{32}") && !nonce.equals(Util.getNonceStr()));
        // The sign is the MD5 of the other fields sorted by name, written as name=value and joined
        // by &, with &key= and the API key last. The body goes in unescaped, its & included.
        assertEquals(md5("appid=YOUR_WECHAT_APP_ID&body=党费&会费&mch_id=YOUR_WECHAT_MCH_ID&nonce_str=" + nonce
                + "&notify_url=YOUR_WECHAT_NOTIFY_URL&out_trade_no=n4&spbill_create_ip=127.0.0.1&total_fee=100"
                + "&trade_type=APP&key=YOUR_WECHAT_API_KEY"), x.get("sign"));
        // Nine signed fields plus sign.
        assertEquals(10, x.size());
        // Pairs given as b then a are signed in sorted order, a=1&b=2.
        assertEquals(md5("a=1&b=2&key=YOUR_WECHAT_API_KEY"), Util.genAppSign(Arrays.asList(
                new BasicNameValuePair("b", "2"), new BasicNameValuePair("a", "1"))));
        // Seconds, not milliseconds, with 2 seconds of slack.
        assertEquals(System.currentTimeMillis() / 1000, Util.genTimeStamp(), 2);
        // Empty input gives null rather than an empty map.
        assertNull(Util.decodeXml(""));
    }
}
