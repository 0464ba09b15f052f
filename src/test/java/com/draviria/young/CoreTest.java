/*
 * Robolectric tests of the number and JSON helpers, the words database copy, Gson parsing, the
 * ACache-backed string cache and MyOkHttp against a local YoungServer stub started before and
 * stopped after each test. Requests are asynchronous, so the helpers post and childInfo store the
 * outcome in a two-slot array, and waitFor calls TestSupport.idleUntil until the first slot is
 * filled. Each HTTP callback records which thread it ran on, which lets the tests assert that
 * answers and failures arrive on the main thread.
 */
package com.draviria.young;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.draviria.young.bean.BaseEntity;
import com.draviria.young.bean.ListEntity;
import com.draviria.young.bean.RemindInfo;
import com.draviria.young.bean.TimeDuration;
import com.draviria.young.common.myokhttp.MyOkHttp;
import com.draviria.young.common.myokhttp.response.JsonResponseHandler;
import com.draviria.young.common.myokhttp.response.MyFinishBlock;
import com.draviria.young.stub.YoungServer;
import com.draviria.young.support.TestSupport;
import com.draviria.young.util.ACache;
import com.draviria.young.util.CommonUtils;
import com.draviria.young.util.DatabaseUtil;
import com.draviria.young.util.DeviceIdUtil;
import com.draviria.young.util.GsonHelper;
import com.draviria.young.util.StringUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Tests of the shared helpers, the file cache and the HTTP client. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private Application app;
    private YoungServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own stub server; tearDown stops it.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void helpersJob() throws Exception {
        // Cases cover zeros inside and between four-digit sections, e.g. 10005 needs one 零 before
        // 五, and 2147483647 is Integer.MAX_VALUE.
        String[][] numbers = {{"0", "零"}, {"15", "十五"}, {"101", "一百零一"}, {"1010", "一千零一十"},
                {"10005", "一万零五"}, {"110000", "十一万"}, {"100000005", "一亿零五"},
                {"100010000", "一亿零一万"}, {"2147483647", "二十一亿四千七百四十八万三千六百四十七"}};
        for (String[] n : numbers) {
            assertEquals(n[0], n[1], CommonUtils.numberToChinese(Integer.parseInt(n[0])));
        }
        assertEquals("", CommonUtils.sectionTrans(0));
        // Unlike numberToChinese(15), a section on its own keeps the leading 一 before 十.
        assertEquals("一十", CommonUtils.sectionTrans(10));
        assertEquals("九千零九", CommonUtils.sectionTrans(9009));

        // Every value comes back as a string, and a nested object as its JSON text.
        Map<Object, Object> map = CommonUtils.jsonToHashMap(new JSONObject("{\"a\":1,\"b\":\"x\",\"c\":{\"d\":2}}"));
        assertEquals(3, map.size());
        assertEquals("1", map.get("a"));
        assertEquals("x", map.get("b"));
        assertEquals("{\"d\":2}", map.get("c"));

        assertEquals("1.0.0", CommonUtils.getVersionName(app));
        assertEquals(1, CommonUtils.getVersionCode(app));

        // words.db is copied from assets once; a second call keeps the existing file
        File db = new File(app.getFilesDir(), "databases/words.db");
        DatabaseUtil.packDataBase(app);
        assertArrayEquals(read(app.getAssets().open("words.db")), read(new FileInputStream(db)));
        // Overwriting with a marker makes a second copy detectable.
        FileOutputStream out = new FileOutputStream(db);
        out.write("kept".getBytes("UTF-8"));
        out.close();
        DatabaseUtil.packDataBase(app);
        assertEquals("kept", new String(read(new FileInputStream(db)), "UTF-8"));

        // fromJsonObject fills the generic data field with a TimeDuration; fromJsonArray below
        // returns data as a ListEntity of the element type.
        BaseEntity<TimeDuration> one = GsonHelper.getInstance().fromJsonObject("{\"code\":0,\"msg\":\"ok\",\"data\":"
                + "{\"beginTime\":\"2024-01-02 08:00:00\",\"endTime\":\"2024-01-02 09:00:00\",\"zxTimeTile\":\"Study\"}}",
                TimeDuration.class);
        assertEquals(0, one.getCode());
        assertEquals("ok", one.getMsg());
        assertEquals("2024-01-02 08:00:00", one.getData().getBeginTime());
        assertEquals("Study", one.getData().getZxTimeTile());
        BaseEntity<ListEntity<RemindInfo>> page = GsonHelper.getInstance().fromJsonArray("{\"code\":0,\"data\":{\"list\":["
                + "{\"msgTitle\":\"t1\",\"userName\":\"Mum\"},{\"msgTitle\":\"t2\",\"createTime\":\"2024-01-02 08:00:00\"}]}}",
                RemindInfo.class);
        List<RemindInfo> list = page.getData().getList();
        assertEquals(2, list.size());
        assertEquals("Mum", list.get(0).getUserName());
        assertEquals("t2", list.get(1).getMsgTitle());
        assertEquals("2024-01-02 08:00:00", list.get(1).getCreateTime());

        assertEquals("", StringUtil.notNullStr(null));
        // The literal text "null" is treated like a null reference.
        assertEquals("", StringUtil.notNullStr("null"));
        assertEquals("Tom", StringUtil.notNullStr("Tom"));
        assertTrue(StringUtil.isContainChinese("a中b"));
        assertFalse(StringUtil.isContainChinese("abc"));
    }

    @Test
    public void aCacheRoundTripAndMissingKey() throws Exception {
        CommonUtils utils = CommonUtils.getInstance();
        // Mixed Chinese and Latin text checks that the UTF-8 round trip is exact.
        utils.stringCache("name", "小明 Tom");
        utils.jsonObjCache("obj", new JSONObject("{\"id\":\"7\",\"n\":3}"));
        ACache cache = ACache.get(app);
        // Reading through ACache directly proves stringCache writes to the same file cache.
        assertEquals("小明 Tom", cache.getAsString("name"));
        assertEquals("小明 Tom", utils.getStringCache("name"));
        JSONObject obj = utils.getJsonObjCache("obj");
        assertEquals("7", obj.getString("id"));
        assertEquals(3, obj.getInt("n"));
        // A shorter value overwrites the longer one without leftover bytes.
        utils.stringCache("name", "Ann");
        assertEquals("Ann", utils.getStringCache("name"));

        assertNull(cache.getAsString("never"));
        assertNull(cache.getAsJSONObject("never"));
        // The CommonUtils wrapper turns ACache's null for a missing key into an empty string.
        assertEquals("", utils.getStringCache("never"));
    }

    @Test
    public void myOkHttpCallbacksOnMainThread() throws Exception {
        String[] ok = post("restful/rule/list", "7");
        assertEquals("success 200 main", ok[0]);
        assertEquals(0, new JSONObject(ok[1]).getInt("code"));
        // The stub records the last form posted per path, confirming the params reached the
        // server.
        assertEquals("7", server.lastPost("restful/rule/list").get("childrenId").getAsString());

        // the app's own failure code still arrives as a 200 answer
        String[] appFail = post("restful/notice/getVersion", null);
        assertEquals("success 200 main", appFail[0]);
        assertEquals(1, new JSONObject(appFail[1]).getInt("code"));

        // An unknown path gets a non-2xx status and so goes to onFailure with that status.
        assertEquals("failure 404 main", post("restful/no/such", null)[0]);

        // Port 0 picks a free port; closing it right away leaves nothing listening, so the request
        // cannot reach a server and reports status 0.
        ServerSocket closed = new ServerSocket(0);
        // k_URL is a static base address, so this change holds for later requests in this process.
        MyOkHttp.k_URL = "http://127.0.0.1:" + closed.getLocalPort();
        closed.close();
        assertEquals("failure 0 main", post("restful/rule/list", "7")[0]);
    }

    @Test
    public void requestForChildInfoFillsInfoOrPassesServerMsg() {
        String id = TestSupport.loginChild("Tom");
        // The map returned by server.child is edited in place, and the next selectById answer
        // reflects the new values.
        Map<String, String> child = server.child(id);
        child.put("sex", "2");
        child.put("phone", "13800000000");
        child.put("grade", "三年级");
        child.put("birthday", "2015-06-01");
        child.put("headerUrl", server.url() + "/h.png");

        String[] result = childInfo();
        assertEquals("true", result[0]);
        // The device code is sent as the "code" form field.
        assertEquals(DeviceIdUtil.getDeviceId(app),
                server.lastPost("restful/ChildrenPersonalInfo/selectById").get("code").getAsString());
        assertEquals("Tom", CommonUtils.getInstance().childInfo().getName());
        assertEquals("2", CommonUtils.getInstance().childInfo().getSex());
        assertEquals("13800000000", CommonUtils.getInstance().childInfo().getPhone());
        assertEquals("三年级", CommonUtils.getInstance().childInfo().getGrade());
        assertEquals("2015-06-01", CommonUtils.getInstance().childInfo().getBirthday());
        assertEquals(server.url() + "/h.png", CommonUtils.getInstance().childInfo().getHeaderUrl());

        // another device saved its code for this child: login invalid
        child.put("code", "another-device");
        // A stored code that differs from this device's makes requestForChildInfo report false
        // with the server's message.
        result = childInfo();
        assertEquals("false", result[0]);
        assertEquals("\u767b\u5f55\u5931\u6548", result[1]);
    }

    /** Posts {childrenId} through MyOkHttp; returns {"success|failure code main|worker", body or message}. */
    private String[] post(String url, String childId) {
        final String[] got = new String[2];
        Map<String, String> params = new HashMap<>();
        params.put("childrenId", childId);
        MyOkHttp.get().post(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // The result text is stored before the status slot, because waitFor stops as soon
                // as got[0] is set.
                got[1] = response.toString();
                got[0] = "success " + statusCode + where();
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                got[1] = error_msg;
                got[0] = "failure " + statusCode + where();
            }
        });
        // Blocks the test until a callback fills got[0] or the 10000 limit passes.
        waitFor(got);
        return got;
    }

    private String[] childInfo() {
        final String[] got = new String[2];
        MyOkHttp.get().requestForChildInfo(new MyFinishBlock() {
            @Override
            public void finishBlock(boolean isSuccess, String message) {
                // Message first, then the flag that ends the wait.
                got[1] = message;
                got[0] = String.valueOf(isSuccess);
            }
        });
        waitFor(got);
        return got;
    }

    private static String where() {
        // Marks which thread ran the callback; the tests expect " main" for both outcomes.
        return Looper.myLooper() == Looper.getMainLooper() ? " main" : " worker";
    }

    private static void waitFor(final String[] got) {
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got[0] != null;
            }
        }, 10000);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        // Reads until read returns no more bytes, then closes the stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
