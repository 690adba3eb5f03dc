/*
 * Covers the map screens opened through the main screen's app bridge: the party site map with
 * markers and an info window, the search screen, saving a site address and signing in by location,
 * plus the failure paths without a fix. The Geo shadow makes every geocoder lookup return one
 * fixed address, and locate() stores a fixed GPS fix in the shadow LocationManager. Tests compare
 * what the screens show with the site and sign documents the server holds. Each test logs in as
 * zhangsan and grants fine location first.
 */
package com.galdaro.gxdj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.*;
import android.view.ViewGroup;
import android.widget.*;
import com.baidu.mapapi.map.MapView;
import com.galdaro.gxdj.act_manager.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapJobsTest.Geo.class)
public class MapJobsTest {
    /**
     * The one address the shadow geocoder returns; saved site and sign documents must carry it.
     */
    static final String ADDR = "湖南省长沙市岳麓区测试路1号";

    /**
     * Robolectric shadow of Geocoder: isPresent reports a geocoder, and getFromLocation ignores
     * the coordinates and the limit, returning one address with ADDR as its line and a fixed
     * feature name.
     */
    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation
        public static boolean isPresent() { return true; }

        @Implementation
        public List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, ADDR);
            a.setFeatureName("测试大厦");
            return Collections.singletonList(a);
        }
    }

    @Before
    public void up() throws Exception {
        Harness.login("zhangsan", "123456");
        // Fine location is granted so the screens may read the last known fix that locate()
        // stores.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Calls the "app" bridge of the main screen and starts the screen it opened. */
    private static Activity open(String bridge) throws Exception {
        // Builds a new main screen each time, so every opened screen gets a fresh bridge and its
        // own started intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.js(main.findViewById(R.id.webview), "app", bridge);
        return Harness.next(main);
    }

    /**
     * Waits until the map has children, which these tests count as markers, plus the info window
     * while one is open.
     */
    private static MapView markers(Activity map) throws Exception {
        MapView mv = map.findViewById(R.id.bmapView);
        Harness.waitFor(() -> mv.getChildCount() > 0);
        return mv;
    }

    /**
     * Takes the last child as the info window and returns its name and info text as name|info.
     */
    private static String window(MapView mv) {
        ViewGroup w = (ViewGroup) mv.getChildAt(mv.getChildCount() - 1);
        return ((TextView) w.findViewById(R.id.DjMap_name)).getText() + "|" + ((TextView) w.findViewById(R.id.DjMap_info)).getText();
    }

    private static List<Map<String, String>> sites() { return Harness.server.docs("site"); }

    /**
     * 28.23 and 112.91 come back unchanged in the saved documents and as the map centre.
     */
    private static void locate() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(28.23);
        l.setLongitude(112.91);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /**
     * The selection listener runs on the main looper, so it is idled before the caller checks the
     * outcome.
     */
    private static void select(Activity a, int position) {
        ((Spinner) a.findViewById(R.id.id_Spinner)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks the last child of the layout root and returns the latest toast, which the tests read
     * as the submit outcome.
     */
    private static String submit(Activity a) {
        ViewGroup g = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        g.getChildAt(g.getChildCount() - 1).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void partyMap() throws Exception {
        Activity map = open("startDjMap");
        MapView mv = markers(map);
        List<Map<String, String>> sites = sites();
        // One marker per site; the icon depends on whether serverFlag is 6, and clicking a marker
        // shows that site's type and address.
        assertEquals(sites.size(), mv.getChildCount());
        for (int i = 0; i < sites.size(); i++) {
            Map<String, String> s = sites.get(i);
            assertEquals(s.get("serverFlag").equals("6") ? R.drawable.logo_hj : R.drawable.logo_dh,
                    shadowOf(((ImageView) mv.getChildAt(i)).getDrawable()).getCreatedFromResId());
            mv.getChildAt(i).performClick();
            assertEquals(s.get("type") + "|" + s.get("address"), window(mv));
        }
        // Clicking the open info window closes it, bringing the child count back to the number of
        // sites.
        mv.getChildAt(sites.size()).performClick();
        assertEquals(sites.size(), mv.getChildCount());
        // Spinner item 6 finishes this map and starts one showing only serverFlag 6 sites.
        select(map, 6);
        assertTrue(map.isFinishing());
        Activity map6 = Harness.next(map);
        assertEquals(sites.stream().filter(m -> m.get("serverFlag").equals("6")).count(), markers(map6).getChildCount());
        map6.findViewById(R.id.id_Back).performClick();
        assertTrue(map6.isFinishing());
        // A copy of a site with an empty lat is added for one map load and must yield no marker;
        // the finally block removes it so other tests see the original list.
        Map<String, String> unlocated = new HashMap<>(sites.get(0));
        unlocated.put("lat", "");
        Harness.server.list("site").add(unlocated);
        try {
            assertEquals(sites.size(), markers(open("startDjMap")).getChildCount());
        } finally {
            Harness.server.list("site").remove(unlocated);
        }
    }

    @Test
    public void search() throws Exception {
        Activity map = open("startDjMap");
        MapView mv = markers(map);
        map.findViewById(R.id.id_secherAddress).performClick();
        // The search screen is started for a result, so its intent is taken from the for-result
        // queue.
        Intent si = shadowOf(map).getNextStartedActivityForResult().intent;
        Activity s = Robolectric.buildActivity(SeacherActivity.class, si).setup().get();
        ListView list = s.findViewById(R.id.id_listview);
        assertEquals(sites().size(), list.getAdapter().getCount());
        ((SearchView) s.findViewById(R.id.id_SearchView)).setQuery("麓谷", false);
        Harness.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertTrue(s.isFinishing());
        // Passes the search screen's result back to the map, which must open that site's window
        // and centre on its latitude.
        shadowOf(map).receiveResult(si, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        Map<String, String> site = sites().stream().filter(m -> m.get("typeNum").equals("3001")).findFirst().get();
        assertEquals("麓谷街道党群服务中心|" + site.get("address"), window(mv));
        assertEquals(Double.parseDouble(site.get("lat")), mv.getMap().getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void siteAddress() throws Exception {
        locate();
        Activity a = open("SaveTheSitMap");
        // Waits for the fix to fill the latitude field, after which the geocoded address must be
        // shown.
        Harness.waitFor(() -> ((TextView) a.findViewById(R.id.id_lat)).length() > 0);
        assertEquals(ADDR, ((TextView) a.findViewById(R.id.id_address)).getText().toString());
        select(a, 3);
        submit(a);
        Harness.waitFor(a::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> saved = sites().get(sites().size() - 1);
        assertEquals("1001|第一党支部|" + ADDR + "|28.23|112.91|3", String.join("|", saved.get("typeNum"),
                saved.get("type"), saved.get("address"), saved.get("lat"), saved.get("lng"), saved.get("serverFlag")));
        // The newly saved site is drawn as the last marker on a freshly opened map.
        MapView mv = markers(open("startDjMap"));
        mv.getChildAt(mv.getChildCount() - 1).performClick();
        assertEquals("第一党支部|" + ADDR, window(mv));
    }

    @Test
    public void sign() throws Exception {
        locate();
        Activity a = open("startSignActivity");
        MapView mv = markers(a);
        assertEquals(28.23, mv.getMap().getMapStatus().target.latitude, 1e-9);
        // The sign count is taken before signing, so exactly one new document must follow.
        int signs = Harness.server.docs("sign").size();
        a.findViewById(R.id.id_sign).performClick();
        Harness.waitFor(a::isFinishing);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> docs = Harness.server.docs("sign");
        assertEquals(signs + 1, docs.size());
        assertEquals("112.91|28.23|" + ADDR + "|测试大厦", String.join("|", docs.get(signs).get("longitude"),
                docs.get(signs).get("latitude"), docs.get(signs).get("address"), docs.get(signs).get("addressDetail")));
    }

    @Test
    public void withoutLocation() throws Exception {
        // Without locate() no fix exists, so a toast reports that no location basis is available.
        Activity a = open("SaveTheSitMap");
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无法获取有效定位依据"));
        // Submission checks run in order: organisation type, then the address text, then the
        // coordinates.
        assertEquals("请选择组织类型再提交", submit(a));
        select(a, 3);
        ((EditText) a.findViewById(R.id.id_address)).setText("长沙市岳麓");
        assertEquals("地址错误", submit(a));
        ((EditText) a.findViewById(R.id.id_address)).setText("长沙市岳麓区");
        assertEquals("没有获取到经纬度", submit(a));
        // The sign screen without a fix toasts a location failure and refuses to sign.
        Activity s = open("startSignActivity");
        ShadowLooper.idleMainLooper();
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.id_sign).performClick();
        assertEquals("没有获取到位置信息", ShadowToast.getTextOfLatestToast());
    }
}
