/*
 * Robolectric tests of the reply screen, the image viewer and file downloads. Each screen is
 * reached by calling methods on the object the WebView exposes to JavaScript as "app", not by
 * running page script. setUp logs in through Harness.main and waits for the update offer before
 * each test. The helpers reply, toast and last wrap common steps: filling and sending a reply,
 * waiting for a toast text, and reading the newest document the server recorded under "reply".
 * Results are checked through toasts, started screens and intents, and the unid, flag,
 * return_content and return_img fields of posted documents. PublicFragment.isReload and the
 * cookies in AppVar are static state the tests read or change.
 */
package com.galdaro.gxdj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.galdaro.gxdj.act_manager.home.PublicFragment;
import com.galdaro.gxdj.modol.constans.LinkInfo;
import com.galdaro.gxdj.utils.AppJsInterface;
import com.galdaro.gxdj.utils.BitmapUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReplyAndFilesTest {
    private Activity main;
    private WebView web;
    private AppJsInterface app;

    @Before
    public void setUp() throws Exception {
        main = Harness.main("zhangsan", "123456");
        web = main.findViewById(R.id.webview);
        // Waiting here means the offer has appeared before a test runs, so a later
        // ShadowAlertDialog.getLatestAlertDialog() call, as in imageViewerDownloads, sees the
        // test's own dialog and not this one.
        Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // the update offer
        // Gets the object registered with addJavascriptInterface under the name "app", so tests
        // call its methods directly.
        app = (AppJsInterface) shadowOf(web).getJavascriptInterface("app");
    }

    /**
     * Opens the reply screen for a document and flag, types the text, taps send and returns the
     * screen at once without waiting. Callers then wait for it to finish or for a toast, since the
     * server's answer may come later.
     */
    private Activity reply(String unid, String flag, String text) throws Exception {
        app.startRerutnActivity(unid, flag);
        Activity r = Harness.next(main);
        ((EditText) r.findViewById(R.id.id_returnMsg)).setText(text);
        r.findViewById(R.id.id_Relase).performClick();
        return r;
    }

    /**
     * ShadowToast.showedToast matches any toast shown so far, not only the latest, so a later
     * toast cannot hide this one.
     */
    private static void toast(String text) throws Exception {
        Harness.waitFor(() -> ShadowToast.showedToast(text));
    }

    /**
     * Newest recorded reply document; with none recorded, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static Map<String, String> last() {
        List<Map<String, String>> d = Harness.server.docs("reply");
        return d.get(d.size() - 1);
    }

    @Test
    public void replyWithCameraImage() throws Exception {
        // A unid from nanoTime makes this the first reply to the document, which earns points; the
        // second reply below reuses it to get the answer without points.
        String unid = "u" + System.nanoTime();
        app.startRerutnActivity(unid, "0");
        Activity r = Harness.next(main);
        r.findViewById(R.id.id_TakePic_C).performClick();
        // The camera button starts an IMAGE_CAPTURE intent, which the test answers itself.
        Intent cam = shadowOf(r).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", cam.getAction());
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The picture goes in the "data" extra, where the screen reads it.
        shadowOf(r).receiveResult(cam, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
        assertEquals(View.VISIBLE, r.findViewById(R.id.id_delectImg).getVisibility());
        ((EditText) r.findViewById(R.id.id_returnMsg)).setText("学习 心得&");
        // Cleared first, so the check after sending shows that this reply set it.
        PublicFragment.isReload = false;
        r.findViewById(R.id.id_Relase).performClick();
        Harness.waitFor(r::isFinishing);
        toast("回复成功,积分+3");
        assertTrue(PublicFragment.isReload);
        Map<String, String> doc = last();
        assertEquals(unid, doc.get("unid"));
        assertEquals("0", doc.get("flag"));
        assertEquals("学习 心得&", doc.get("return_content"));
        // return_img is the Base64 of the picture; the expected text is trimmed so a trailing line
        // break from the encoder does not count.
        assertEquals(BitmapUtils.bitmapToBase64(bmp).trim(), doc.get("return_img"));
        // a second reply to the same document earns nothing
        Activity again = reply(unid, "0", "再次");
        Harness.waitFor(again::isFinishing);
        // The same unid with flag 0 now gives the plain success text without points.
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", last().get("return_img")); // a new reply screen starts without the earlier picture
    }

    @Test
    public void replyRulesAndErrors() throws Exception {
        // Counted before the refused attempts, so the later size check shows they posted nothing.
        int n = Harness.server.docs("reply").size();
        // Empty text and text with a sensitive word are refused on the screen before any request,
        // so the toast can be read as the latest right after the click, with no wait.
        reply("e1", "0", "");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        reply("e1", "0", "不要赌博");
        assertEquals("回复的内容有敏感词汇，请检查", ShadowToast.getTextOfLatestToast());
        assertEquals(n, Harness.server.docs("reply").size());
        // Two spaces pass the screen's empty check but the server refuses the reply, and the
        // screen stays open.
        Activity blank = reply("e1", "0", "  ");
        toast("回复失败");
        assertFalse(blank.isFinishing());
        // flag 4 goes to the sign page, no points
        Activity sign = reply("s" + System.nanoTime(), "4", "签到回复");
        Harness.waitFor(sign::isFinishing);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertEquals("4", last().get("flag"));
        // With the session cookie replaced, the server answers 403; the toast carries that status
        // before the failure text, and the pattern allows any text around 403.
        AppVar.getInstance().setCookies("DomAuthSessId=none");
        reply("e1", "5", "x");
        Harness.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches(".*403.*，回复失败"));
    }

    @Test
    public void galleryCropViewAndDelete() throws Exception {
        app.startRerutnActivity("g1", "0");
        Activity r = Harness.next(main);
        r.findViewById(R.id.id_TakePic_P).performClick();
        Intent pick = shadowOf(r).getNextStartedActivity();
        // The gallery button asks for content with ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(r).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        // Returning a picked Uri makes the screen start the CROP intent next, before any picture
        // is shown.
        Intent crop = shadowOf(r).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap bmp = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        shadowOf(r).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
        ImageView img = r.findViewById(R.id.id_returnImg);
        // assertSame shows the screen displays the very Bitmap from the crop result's "data"
        // extra.
        assertSame(bmp, ((BitmapDrawable) img.getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, r.findViewById(R.id.id_delectImg).getVisibility());
        img.performClick();
        Activity v = Harness.next(r);
        assertSame(bmp, ((BitmapDrawable) ((ImageView) v.findViewById(R.id.id_ImageView)).getDrawable()).getBitmap());
        // The viewer opened from the reply screen hides its download button.
        assertEquals(View.GONE, v.findViewById(R.id.id_DownImg).getVisibility());
        r.findViewById(R.id.id_delectImg).performClick();
        // Delete removes the picture and hides its own button.
        assertNull(img.getDrawable());
        assertEquals(View.GONE, r.findViewById(R.id.id_delectImg).getVisibility());
    }

    @Test
    public void imageViewerDownloads() throws Exception {
        // The viewer loads the URL itself; the test waits until a drawable is set.
        app.openImageUrl("http://" + LinkInfo.Host + "/cpmg/app/gxdj-1.1.apk");
        Activity v = Harness.next(main);
        ImageView iv = v.findViewById(R.id.id_ImageView);
        Harness.waitFor(() -> iv.getDrawable() != null);
        v.findViewById(R.id.id_DownImg).performClick();
        // In this dialog the negative button starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        toast("开始下载图片");
        // The file is saved under the GXDJ folder of external storage, with the file name taken
        // from the URL.
        File f = new File(Environment.getExternalStorageDirectory(), "GXDJ/gxdj-1.1.apk");
        toast("图片已保存到" + f.getAbsolutePath());
        // An equal length to the local copy at stubs/domino/app shows the whole file was written.
        assertEquals(new File("stubs/domino/app/gxdj-1.1.apk").length(), f.length());
        // The back button finishes the viewer at once.
        v.findViewById(R.id.id_Back).performClick();
        assertTrue(v.isFinishing());
    }

    @Test
    public void fileDownloadOpensViewer() throws Exception {
        String url = "http://" + LinkInfo.Host + "/cpmg/app/gxdj-1.1.apk";
        // openFileUrl is given the URL-encoded form of the URL.
        app.openFileUrl(URLEncoder.encode(url, "UTF-8"));
        // The download runs in the background; when it is done the app starts a viewer for the
        // file, which the test waits for.
        Harness.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.android.package-archive", open.getType());
        // The VIEW intent's data is the path of the saved download, whose length matches the
        // served file.
        assertEquals(new File("stubs/domino/app/gxdj-1.1.apk").length(), new File(open.getData().getPath()).length());
        // Cleared so the checks below see only toasts from the failing download.
        ShadowToast.reset();
        // Calls the WebView's download listener directly with a URL naming a file the server
        // lacks: "gxdj-1.1" becomes "none", giving .../none.apk.
        shadowOf(web).getDownloadListener().onDownloadStart(url.replace("gxdj-1.1", "none"), "", "", "", 0);
        // The start toast is shown at once, so it needs no wait; the failure toast comes only
        // after the request fails.
        assertTrue(ShadowToast.showedToast("开始下载,下载失败请检查手机权限是否打开"));
        toast("下载失败");
    }
}
