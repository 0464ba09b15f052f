package com.draviria.young;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.draviria.young.activity.login.PolicyActivity;
import com.draviria.young.activity.login.SendLockActivity;
import com.draviria.young.activity.login.SetBackActivity;
import com.draviria.young.activity.login.SystemAuthorityActivity;
import com.draviria.young.activity.setting.ContactUsActivity;
import com.draviria.young.activity.setting.UseTipsActivity;
import com.draviria.young.app.MyApplication;
import com.draviria.young.common.myokhttp.MyOkHttp;
import com.draviria.young.stub.YoungServer;
import com.draviria.young.support.TestSupport;
import com.draviria.young.util.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    private YoungServer server;
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        new MyApplication().setSendSucInterface(null);
        HomeJobsTest.unbindFileDownloader();
        TestSupport.stopServer();
    }

    /** The checklist opened by home's gate; agree needs every switch; links, "think again". */
    @Test
    public void authorityChecklist() {
        ShadowSettings.setCanDrawOverlays(true);
        setIgnoringBattery(true);
        Robolectric.buildActivity(HomeActivity.class).setup();
        ActivityController<SystemAuthorityActivity> c = Robolectric.buildActivity(SystemAuthorityActivity.class, next(SystemAuthorityActivity.class)).setup();
        SystemAuthorityActivity a = c.get();
        View agree = withText(a, "同意");
        agree.performClick();
        assertEquals("请设置系统权限", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.auth_toback_switch).performClick();
        Activity setBack = Robolectric.buildActivity(SetBackActivity.class, next(SetBackActivity.class)).setup().get();
        withText(setBack, "完成").performClick();
        assertTrue(setBack.isFinishing());
        c.pause().resume();
        assertNull(app.getNextStartedActivity());
        a.findViewById(R.id.auth_device_switch).performClick();
        agree.performClick();
        assertEquals("1", CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_AUTH));
        assertTrue(a.isFinishing());

        String[] pages = {"/policy.html", "/secret.html"};
        int[] links = {R.id.set_auth_policy_text, R.id.set_auth_secret_text};
        for (int i = 0; i < 2; i++) {
            a.findViewById(links[i]).performClick();
            Intent intent = next(PolicyActivity.class);
            assertEquals(i + 1, intent.getIntExtra("authType", 0));
            Activity policy = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
            String url = shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl();
            assertTrue(url, url.startsWith(MyOkHttp.k_URL) && url.endsWith(pages[i]));
            policy.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            assertFalse(policy.isFinishing());
            policy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(policy.isFinishing());
        }
        a.findViewById(R.id.auth_think_text).performClick();
        assertTrue(shadowOf(a).isTaskMovedToBack());
    }

    /** Mirror rule: each switch follows its state; a switch that disagrees opens the settings, one that agrees opens nothing. */
    @Test
    public void switchesMirrorState() {
        ShadowSettings.setCanDrawOverlays(false);
        setIgnoringBattery(false);
        ActivityController<SystemAuthorityActivity> c = Robolectric.buildActivity(SystemAuthorityActivity.class).setup();
        Switch push = c.get().findViewById(R.id.auth_push_switch);
        Switch pop = c.get().findViewById(R.id.auth_pop_switch);
        Switch backrun = c.get().findViewById(R.id.auth_backrun_switch);
        assertTrue(push.isChecked());
        assertFalse(pop.isChecked() || backrun.isChecked());
        assertNull(app.getNextStartedActivity());

        push.performClick();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", app.getNextStartedActivity().getAction());
        pop.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, app.getNextStartedActivity().getAction());
        setIgnoringBattery(true);
        backrun.performClick();
        assertNull(app.getNextStartedActivity());

        c.pause().resume();
        assertTrue(push.isChecked());
        assertFalse(pop.isChecked());
        assertNull(app.getNextStartedActivity());
    }

    /** Settings from home's menu; rows open tips and contact; logout clears login and input and closes. */
    @Test
    public void settingsRowsAndLogout() {
        TestSupport.loginChild("Tom");
        HomeJobsTest.setPermissions(true, true);
        ListView menu = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.list_view);
        shadowOf(menu).performItemClick(2);
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, next(SettingActivity.class)).setup().get();
        TestSupport.idleUntil(() -> server.posts("restful/device/selectParentBydevicenumber").size() == 1, 5000);
        TestSupport.idleFor(100);
        RecyclerView rv = layout(s);
        rv.getChildAt(1).performClick();
        next(UseTipsActivity.class);
        rv.getChildAt(2).performClick();
        next(ContactUsActivity.class);
        withText(s, "退出登录").performClick();
        assertEquals("0", CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_LOGIN));
        assertEquals("0", CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_INPUT));
        assertTrue(s.isFinishing());
    }

    /** Rows: the four menu rows, with one row per bound parent right after the first (nameless: fallback text). */
    @Test
    public void settingRowsWithZeroAndTwoParents() {
        String id = TestSupport.loginChild("Tom");
        assertEquals(Arrays.asList("我的管理端", "使用说明", "联系我们", "系统更新"), rowTitles(id));
        server.addParent(id, "7", "Dad");
        server.addParent(id, "8", null);
        assertEquals(Arrays.asList("我的管理端", "Dad", "数据异常", "使用说明", "联系我们", "系统更新"), rowTitles(id));
    }

    /** Update check in settings: same version -> "latest"; another -> the panel, and an archive not signed like the app -> failure toast. */
    @Test
    public void settingsUpdateCheck() throws Exception {
        TestSupport.loginChild("Tom");
        server.setNotice("1.0.0", "Same");
        final SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TestSupport.idleUntil(() -> server.posts("restful/device/selectParentBydevicenumber").size() == 1, 5000);
        TestSupport.idleFor(100);
        layout(s).getChildAt(3).performClick();
        TestSupport.idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000);

        server.setNotice("2.0.0", "New#Better");
        layout(s).getChildAt(3).performClick();
        TestSupport.idleUntil(() -> s.findViewById(R.id.home_update_view).getVisibility() == View.VISIBLE, 5000);
        assertEquals("New\nBetter", HomeJobsTest.text(s, R.id.home_update_content));
        HomeJobsTest.bindFileDownloader();
        s.findViewById(R.id.home_update_btn).performClick();
        HomeJobsTest.waitFor(() -> "kiwi少年派更新失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertNull(app.getNextStartedActivity());
    }

    /** The tips screen's two links open the policy screen with authType 1 and 2. */
    @Test
    public void useTipsLinks() {
        Activity tips = Robolectric.buildActivity(UseTipsActivity.class).setup().get();
        tips.findViewById(R.id.set_auth_policy_text).performClick();
        assertEquals(1, next(PolicyActivity.class).getIntExtra("authType", 0));
        tips.findViewById(R.id.set_auth_secret_text).performClick();
        assertEquals(2, next(PolicyActivity.class).getIntExtra("authType", 0));
    }

    /** Tapping a row copies its text and toasts it. */
    @Test
    public void contactCopiesRow() {
        Activity a = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        a.findViewById(R.id.contact_phone_view).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("555-0100", cm.getText().toString());
        assertEquals("复制成功:555-0100", ShadowToast.getTextOfLatestToast());
    }

    /** One hour starts selected; a tap moves the selection; confirm toasts the chosen value. */
    @Test
    public void sendLockSelection() {
        Activity a = Robolectric.buildActivity(SendLockActivity.class).setup().get();
        ListView list = a.findViewById(R.id.time_duration_list);
        shadowOf(list).populateItems();
        assertEquals(Arrays.asList(4), selectedRows(list));
        shadowOf(list).performItemClick(0);
        shadowOf(list).populateItems();
        assertEquals(Arrays.asList(0), selectedRows(list));
        a.findViewById(R.id.send_lock_net_btn).performClick();
        assertEquals("val:3", ShadowToast.getTextOfLatestToast());
    }

    /** The QR screen opens and its toolbar's back closes it. */
    @Test
    public void qrCodeBackCloses() {
        Activity a = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        a.findViewById(R.id.tool_back).performClick();
        assertTrue(a.isFinishing());
    }

    private List<String> rowTitles(String id) {
        int asked = server.posts("restful/device/selectParentBydevicenumber").size();
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TestSupport.idleUntil(() -> server.posts("restful/device/selectParentBydevicenumber").size() > asked, 5000);
        TestSupport.idleFor(100);
        RecyclerView rv = layout(s);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.set_com_text);
            titles.add((t != null ? t : (TextView) rv.getChildAt(i).findViewById(R.id.set_ctr_name)).getText().toString());
        }
        return titles;
    }

    private static RecyclerView layout(Activity s) {
        RecyclerView rv = s.findViewById(R.id.setting_recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    private static List<Integer> selectedRows(ListView list) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.time_duration_img).getVisibility() == View.VISIBLE) {
                rows.add(i);
            }
        }
        return rows;
    }

    private Intent next(Class<?> type) {
        Intent intent = app.getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void setIgnoringBattery(boolean on) {
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(ctx.getPackageName(), on);
    }

    private static View withText(Activity a, String text) {
        return withText(a.getWindow().getDecorView(), text);
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
