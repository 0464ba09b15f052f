/*
 * Robolectric tests for the lock screen, which the app opens and closes on the answers to its
 * socket heartbeat from a YoungServer stub. setUp starts the stub, logs in the child "Kid" and
 * adds a parent with id "7". home() builds HomeActivity and waits for the socket line
 * "1001:<id>,7". lock() sets the stub's lock state to "2", forces a heartbeat and builds
 * MainActivity from the intent the app started. The overlays live in the shadow WindowManager, so
 * window() finds them by a view id inside them. Timers that read the wall clock are moved by
 * writing private fields of TcpUtils and MainActivity by reflection. tearDown clears the static
 * lock listeners and the send callback and stops the stub.
 */
package com.draviria.young;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draviria.young.app.MyApplication;
import com.draviria.young.bean.UnlockTimeDuration;
import com.draviria.young.common.myokhttp.MyOkHttp;
import com.draviria.young.receiver.MyPhoneStateListener;
import com.draviria.young.scoket.AlarmService;
import com.draviria.young.stub.YoungServer;
import com.draviria.young.support.TestSupport;
import com.draviria.young.util.CommonUtils;
import com.draviria.young.util.TcpClient;
import com.draviria.young.util.TcpUtils;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

/** Lock screen, remote lock / unlock over the socket, staying alive, time-table push. */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {
    /**
     * Endpoint the app posts its lock status to; lastPost and posts read what the stub received
     * there.
     */
    private static final String UPDATE = "restful/ChildrenPersonalInfo/updateLockStatus";
    /**
     * Prefix of the overlay's unlock-time text; the tests append the rule's begin time and a fixed
     * suffix to it.
     */
    private static final String LOCKED = "\u8bbe\u5907\u9501\u5b9a\u4e2d\uff0c";

    private Application app;
    private YoungServer server;
    /**
     * Child id from loginChild; the heartbeat lines, rules and lock states all use it.
     */
    private String id;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer();
        id = TestSupport.loginChild("Kid");
        // The parent id "7" appears after the child id in the socket line "1001:<id>,7".
        server.addParent(id, "7", "Mom");
    }

    @After
    public void tearDown() {
        // The three listeners are static setters; clearing them keeps callbacks from one test out
        // of the next.
        MyApplication.setLockInterface(null);
        new MyApplication().setSendSucInterface(null);
        MyPhoneStateListener.setLockInterface(null);
        TestSupport.stopServer();
    }

    /** Home connects, the heartbeat carries the ids, the parent's "2" locks, "1" unlocks; a drop retries. */
    @Test
    public void remoteLockAndUnlockOverTheSocket() throws Exception {
        home();
        MainActivity main = lock();
        // The lock screen reports lock status "2" to the stub.
        TestSupport.idleUntil(() -> server.lastPost(UPDATE) != null, 5000);
        assertEquals("2", server.lastPost(UPDATE).get("lockStatus").getAsString());
        View overlay = window(R.id.s_lock);
        assertNotNull(overlay);
        // Tapping s_lock opens the unlock dialog; its send button then adds the request-list
        // window.
        overlay.findViewById(R.id.s_lock).performClick();
        overlay.findViewById(R.id.send_lock_btn).performClick();
        assertNotNull(window(R.id.send_lock_net_btn));

        // State "1" on the stub is sent back with the next heartbeat answer, which unlocks.
        server.setLockState(id, "1");
        heartbeat();
        TestSupport.idleUntil(() -> window(R.id.s_lock) == null, 5000);
        assertEquals("1", server.lastPost(UPDATE).get("lockStatus").getAsString());
        // The unlock removes the request list and the overlay, and finishes MainActivity.
        assertNull(window(R.id.send_lock_net_btn));
        assertTrue(main.isFinishing());

        // The smallest retry gap lets the reconnect happen soon after the drop.
        TcpUtils.getInstance().retryConnectDuration = 1;
        server.stop();
        TestSupport.idleUntil(() -> !TcpClient.getInstance().isConnect(), 5000);
        // Gives the client time to see the drop before a new stub listens.
        TestSupport.idleFor(200);
        // The new stub replaces TestSupport.server as well, so the stopServer call in tearDown
        // reaches it.
        server = TestSupport.server = new YoungServer(0, 0).start();
        // The app reads its base URL and socket port from these statics, so it reconnects to the
        // new stub.
        MyOkHttp.k_URL = server.url();
        MyOkHttp.k_PORT_SOC = String.valueOf(server.socketPort());
        // The fresh stub gives "Kid" the same id, so the expected line after the reconnect stays
        // "1001:<id>,7".
        assertEquals(id, server.addChild("Kid"));
        server.addParent(id, "7", "Mom");
        // Moving the looper one second forward fires the scheduled retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.idleUntil(() -> server.socketLines().contains("1001:" + id + ",7"), 5000);
    }

    /** The overlay's time text, unlock dialog, request list, code image with retry, family call. */
    @Test
    public void lockScreenOffersRequestCodeAndFamilyCall() throws Exception {
        // Rule from two hours ahead to three; rule[0] is the begin as "MM-dd HH:mm".
        String[] rule = rule(2);
        server.addFamilyNumber(id, "Mom", "13800000001");
        // Two numbers; "Dad" comes second, at position 1 of the phone list.
        server.addFamilyNumber(id, "Dad", "13800000002");
        home();
        MainActivity main = lock();
        final View overlay = window(R.id.s_lock);
        // The overlay shows the begin time of the next rule between the prefix and the suffix.
        TestSupport.idleUntil(() -> text(overlay, R.id.unlock_time).equals(LOCKED + rule[0] + " \u53ef\u89e3\u9501"), 5000);

        View dialog = overlay.findViewById(R.id.dialog_lock_view);
        overlay.findViewById(R.id.s_lock).performClick();
        assertEquals(View.VISIBLE, dialog.getVisibility());
        overlay.findViewById(R.id.send_lock_btn).performClick();
        // Opening the request list hides the unlock dialog.
        assertEquals(View.GONE, dialog.getVisibility());
        View list = window(R.id.send_lock_net_btn);
        ListView durations = list.findViewById(R.id.time_duration_list);
        // Item 4, the fifth duration, is selected in advance.
        assertTrue(((UnlockTimeDuration) durations.getAdapter().getItem(4)).isSelected());
        list.findViewById(R.id.send_lock_net_btn).performClick();
        assertNull(window(R.id.send_lock_net_btn));
        TestSupport.idleUntil(() -> server.lastPost("restful/rule/add") != null, 5000);
        // Sending the preselected duration posts timeRule "60".
        assertEquals("60", server.lastPost("restful/rule/add").get("timeRule").getAsString());

        String url = MyOkHttp.k_URL;
        // Port 1 on localhost refuses the connection, so the code-image request fails.
        MyOkHttp.k_URL = "http://127.0.0.1:1";
        overlay.findViewById(R.id.s_lock).performClick();
        overlay.findViewById(R.id.code_lock_btn).performClick();
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.code_lock_view).getVisibility());
        final String retry = "\u83b7\u53d6\u5931\u8d25\uff0c\u70b9\u6211\u91cd\u8bd5";
        // After the failure, the tips text becomes the tap-to-retry message.
        TestSupport.idleUntil(() -> text(overlay, R.id.mini_program_tips).equals(retry), 5000);
        MyOkHttp.k_URL = url;
        // Tapping the tips after the URL is restored fetches the code image again, and this time
        // it loads.
        overlay.findViewById(R.id.mini_program_tips).performClick();
        final ImageView code = overlay.findViewById(R.id.mini_program_code);
        TestSupport.idleUntil(() -> code.getDrawable() != null, 5000);

        TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a SIM, the phone list shows its SIM notice.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        overlay.findViewById(R.id.s_phone).performClick();
        View phones = window(R.id.screen_phone_list);
        assertEquals(View.VISIBLE, phones.findViewById(R.id.screen_phone_sim_text).getVisibility());
        final ListView numbers = phones.findViewById(R.id.screen_phone_list);
        TestSupport.idleUntil(() -> numbers.getAdapter().getCount() == 2, 5000);
        // getView builds the row for position 1, the second number added; its call icon is
        // visible.
        View row = numbers.getAdapter().getView(1, null, numbers);
        assertEquals("13800000002", text(row, R.id.family_phone_num));
        assertEquals(View.VISIBLE, row.findViewById(R.id.family_phone_img).getVisibility());
        // A tap with no SIM leaves the overlay and the list open.
        numbers.performItemClick(row, 1, 1);
        assertNotNull(window(R.id.s_lock));
        assertNotNull(window(R.id.screen_phone_list));

        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // With the SIM ready, the tap closes both windows and asks for the call permission, which
        // is not granted yet.
        numbers.performItemClick(row, 1, 1);
        assertNull(window(R.id.s_lock));
        assertNull(window(R.id.screen_phone_list));
        // An empty result counts as denied and shows a toast asking for the permission.
        main.onRequestPermissionsResult(MainActivity.REQUEST_CALL_PERMISSION, new String[0], new int[0]);
        assertEquals("请允许拨号权限后再试", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // A granted result places the call to the number that was tapped, 13800000002.
        main.onRequestPermissionsResult(MainActivity.REQUEST_CALL_PERMISSION,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:13800000002", shadowOf(app).getNextStartedActivity().getDataString());

        // the parent's next "2" locks again; with the permission granted a tap calls at once
        lock();
        window(R.id.s_lock).findViewById(R.id.s_phone).performClick();
        final ListView again = window(R.id.screen_phone_list).findViewById(R.id.screen_phone_list);
        TestSupport.idleUntil(() -> again.getAdapter().getCount() == 2, 5000);
        // Position 0 is the first number, 13800000001, which the new lock screen calls at once.
        again.performItemClick(again.getAdapter().getView(0, null, again), 0, 0);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
    }

    /** Foreground service, reconnect on user present, alarm and network; restart on destroy; a call unlocks. */
    @Test
    public void staysAliveReconnectsAndACallUnlocks() throws Exception {
        home();
        // Home starts KeepAliveService, then AlarmService; the intents are popped in that order
        // and kept for the builds below.
        Intent keep = shadowOf(app).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), keep.getComponent().getClassName());
        Intent alarm = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), alarm.getComponent().getClassName());
        // startCommand with flags 0 and start id 1 makes the service run in the foreground with
        // notification id 1.
        ServiceController<KeepAliveService> keepAlive = Robolectric.buildService(KeepAliveService.class, keep).create().startCommand(0, 1);
        assertEquals(1, shadowOf(keepAlive.get()).getLastForegroundNotificationId());
        // A user-present broadcast makes the app send at least one socket line, which sendsLine
        // waits for.
        sendsLine(new Runnable() {
            @Override
            public void run() {
                app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            }
        });

        // A final copy lets the anonymous Runnable use the intent.
        final Intent alarmIntent = alarm;
        sendsLine(new Runnable() {
            @Override
            public void run() {
                // Starting AlarmService sends a line and schedules the repeating alarm checked
                // below.
                Robolectric.buildService(AlarmService.class, alarmIntent).create().startCommand(0, 1);
            }
        });
        ShadowAlarmManager.ScheduledAlarm repeat = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm repeats every 60000 ms, one minute, and its PendingIntent starts AlarmService
        // again.
        assertEquals(60000, repeat.interval);
        assertEquals(AlarmService.class.getName(), shadowOf(repeat.operation).getSavedIntent().getComponent().getClassName());

        // Clearing deviceStr lets the wait below see it set again after the network change.
        CommonUtils.getInstance().deviceStr = null;
        sendsLine(new Runnable() {
            @Override
            public void run() {
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        });
        TestSupport.idleUntil(() -> CommonUtils.getInstance().deviceStr != null, 5000);

        // Destroying KeepAliveService makes it start itself again.
        keepAlive.destroy();
        assertEquals(KeepAliveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        lock();
        assertNotNull(window(R.id.s_lock));
        // A ringing call reaches the phone-state listener, which unlocks and removes the overlay.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000001");
        TestSupport.idle();
        assertNull(window(R.id.s_lock));
    }

    /** A push custom message makes home, then the lock screen, reload the nearby rule. */
    @Test
    public void timeTablePushReloadsHomeAndLockScreen() throws Exception {
        HomeActivity home = home();
        final TextView homeText = home.findViewById(R.id.home_lock_time_text);
        // No rule exists yet, so home shows the no-rule message first.
        TestSupport.idleUntil(() -> homeText.getText().toString().equals("\u5c1a\u672a\u8bbe\u7f6e\u9501\u5c4f\u65f6\u95f4"), 5000);
        // A rule three hours ahead; later[1] is its end as HH:mm, which home's text shows with
        // spaces around it.
        final String[] later = rule(3);
        // The custom message makes home reload the nearby rule from the stub.
        PushAgent.getInstance(app).deliverCustomMessage("time table changed");
        TestSupport.idleUntil(() -> homeText.getText().toString().contains(" " + later[1] + " "), 5000);

        lock();
        final View overlay = window(R.id.s_lock);
        TestSupport.idleUntil(() -> text(overlay, R.id.unlock_time).equals(LOCKED + later[0] + " \u53ef\u89e3\u9501"), 5000);
        // A rule one hour ahead now comes before the three-hour one, so the overlay must switch to
        // it: rules at 17:00 and 15:00 show 15:00.
        final String[] sooner = rule(1);
        PushAgent.getInstance(app).deliverCustomMessage("time table changed");
        TestSupport.idleUntil(() -> text(overlay, R.id.unlock_time).equals(LOCKED + sooner[0] + " \u53ef\u89e3\u9501"), 5000);
        // With the base URL unreachable, the reload fails and the overlay shows the server-error
        // text.
        MyOkHttp.k_URL = "http://127.0.0.1:1";
        PushAgent.getInstance(app).deliverCustomMessage("time table changed");
        TestSupport.idleUntil(() -> text(overlay, R.id.unlock_time).equals("\u670d\u52a1\u5668\u6253\u76f9\u4e86"), 5000);
    }

    /** TcpUtils' answer handling: already unlocked, already locked, lock, unlock. */
    @Test
    public void socketAnswerLocksOrUnlocksOnlyOnAChange() throws Exception {
        home();
        // The one-slot array records the type that unlock is called with; it stays null while
        // nothing unlocks.
        final String[] unlocked = {null};
        MyApplication.setLockInterface(new MyApplication.LockInterface() {
            @Override
            public void unlock(String type) {
                unlocked[0] = type;
            }

            @Override
            public void deviceStr(String deviceStr) {
            }
        });
        // Server state equal to the app's flag ("1" with "0", "2" with "1") counts as no change:
        // no post, no activity, no unlock.
        answer("1", "0");
        answer("2", "1");
        assertTrue(server.posts(UPDATE).isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(unlocked[0]);

        // State "2" while not locking locks: it posts "2" and starts MainActivity.
        answer("2", "0");
        TestSupport.idleUntil(() -> server.posts(UPDATE).size() == 1, 5000);
        assertEquals("2", server.lastPost(UPDATE).get("lockStatus").getAsString());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(unlocked[0]);

        // State "1" while locking unlocks: it posts "1" and calls unlock with "unlock", with no
        // activity started.
        answer("1", "1");
        TestSupport.idleUntil(() -> server.posts(UPDATE).size() == 2, 5000);
        assertEquals("1", server.lastPost(UPDATE).get("lockStatus").getAsString());
        assertEquals("unlock", unlocked[0]);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The secret code: each letter within 3 s of the last; a longer pause starts the code again. */
    @Test
    public void secretCodeRestartsAfterAPause() throws Exception {
        home();
        MainActivity main = lock();
        View overlay = window(R.id.s_lock);
        // The hint text on the overlay must not contain the code "ABCDAA".
        assertFalse(text(overlay, R.id.secret_pass_text).contains("ABCDAA"));
        // Five letters in quick succession build up "ABCDA", shown in the input text.
        tap(overlay, "ABCDA");
        assertEquals("\u5f53\u524d\u8f93\u5165\u7684\u6821\u9a8c\u7801\uff1aABCDA", text(overlay, R.id.secret_pass_input_text));
        Field last = MainActivity.class.getDeclaredField("secLastClickTime");
        last.setAccessible(true);
        // Moving the last tap time 3.5 s back goes past the 3 s limit, so the next "A" starts the
        // code again.
        last.setLong(main, System.currentTimeMillis() - 3500);
        tap(overlay, "A");
        assertEquals("\u5f53\u524d\u8f93\u5165\u7684\u6821\u9a8c\u7801\uff1aA", text(overlay, R.id.secret_pass_input_text));
        assertNotNull(window(R.id.s_lock));
        // "A" and then "BCDAA" make "ABCDAA", which removes the overlay and sets the locking flag
        // to "0".
        tap(overlay, "BCDAA");
        assertNull(window(R.id.s_lock));
        assertEquals("0", CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_LOCKING));
    }

    /** Screen off keeps the overlay only while controllable and locking; otherwise it goes to the 1px view. */
    @Test
    public void screenOffHidesTheOverlayUnlessControlledAndLocking() throws Exception {
        home();
        MainActivity main = lock();
        // With control "1" and locking "1", screen off keeps MainActivity and creates no 1px view.
        sendsLine(new Runnable() {
            @Override
            public void run() {
                app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            }
        });
        assertFalse(main.isFinishing());
        assertNull(px1(main));

        // Locking "0": screen off finishes the activity and adds its 1px view to the
        // WindowManager.
        CommonUtils.getInstance().stringCache(CommonUtils.k_IS_LOCKING, "0");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.idle();
        assertTrue(main.isFinishing());
        assertTrue(windows().contains(px1(main)));

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Creating a second MainActivity sets the locking flag back to "1".
        assertEquals("1", CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_LOCKING));
        // Control "0" on its own is enough to make screen off finish the activity and use the 1px
        // view.
        CommonUtils.getInstance().stringCache(CommonUtils.k_IS_CAN_CONTROL, "0");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.idle();
        assertTrue(second.isFinishing());
        assertTrue(windows().contains(px1(second)));
    }

    /** Logged-in child with info: home resumes, sets the control flag and connects the socket. */
    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("1", CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_CAN_CONTROL));
        // The socket line "1001:<id>,7" shows that home has connected and logged in with both ids.
        TestSupport.idleUntil(() -> server.socketLines().contains("1001:" + id + ",7"), 5000);
        return home;
    }

    /** The parent locks; the next heartbeat's answer starts MainActivity as a new task, built here. */
    private MainActivity lock() throws Exception {
        server.setLockState(id, "2");
        heartbeat();
        final Intent[] started = {null};
        // Pops started activities until MainActivity's shows up; any other intent popped here is
        // dropped.
        TestSupport.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && MainActivity.class.getName().equals(started[0].getComponent().getClassName()), 5000);
        // The app starts MainActivity with FLAG_ACTIVITY_NEW_TASK, and the assertion requires that
        // flag.
        assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The activity is built from the intent the app started, so it gets the same extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        TestSupport.idle();
        return main;
    }

    /** Lets HEART_BEAT_RATE pass: the main looper's clock, and the last send time 10 s back (it reads the wall clock). */
    private void heartbeat() throws Exception {
        // TcpUtils compares sendTime with the wall clock, so moving it 10 s back makes the
        // heartbeat due.
        Field sendTime = TcpUtils.class.getDeclaredField("sendTime");
        sendTime.setAccessible(true);
        sendTime.setLong(TcpUtils.getInstance(), System.currentTimeMillis() - 10000);
        sendsLine(new Runnable() {
            @Override
            public void run() {
                // Ten seconds on the looper fire the scheduled heartbeat; sendsLine waits for its
                // line.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            }
        });
    }

    private void sendsLine(Runnable action) {
        // Counts the lines before the action; the action must add at least one line within 5 s.
        final int lines = server.socketLines().size();
        action.run();
        TestSupport.idleUntil(() -> server.socketLines().size() > lines, 5000);
    }

    /** Sets the parent's lock state and the app's locking flag, sends a line and lets its answer arrive. */
    private void answer(String state, String locking) {
        server.setLockState(id, state);
        CommonUtils.getInstance().stringCache(CommonUtils.k_IS_LOCKING, locking);
        sendsLine(new Runnable() {
            @Override
            public void run() {
                // reSend sends a line; the stub answers it with the lock state set above.
                TcpUtils.getInstance().reSend();
            }
        });
        // Gives the app 300 ms to handle the answer before the caller checks the result.
        TestSupport.idleFor(300);
    }

    /** Adds a rule starting in hours; returns its begin "MM-dd HH:mm" and end "HH:mm". */
    private String[] rule(int hours) {
        // The L makes the product a long; hours 2 at 13:20 gives a begin of 15:20 and an end of
        // 16:20.
        Date begin = new Date(System.currentTimeMillis() + hours * 3600000L);
        Date end = new Date(begin.getTime() + 3600000L);
        // The stub gets full timestamps, while the returned strings match the shorter forms the
        // screens show.
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        server.addRule(id, "Study", full.format(begin), full.format(end));
        // Returns {begin as MM-dd HH:mm, end as HH:mm}, for example {"<MM-dd> 15:20", "16:20"}.
        return new String[]{new SimpleDateFormat("MM-dd HH:mm").format(begin), new SimpleDateFormat("HH:mm").format(end)};
    }

    private void tap(View overlay, String letters) {
        int[] ids = {R.id.secret_text_a, R.id.secret_text_b, R.id.secret_text_c, R.id.secret_text_d};
        for (char c : letters.toCharArray()) {
            // c - 'A' maps the letters A to D onto the indexes 0 to 3; other letters go outside
            // the array.
            overlay.findViewById(ids[c - 'A']).performClick();
        }
    }

    private List<View> windows() {
        // Every view added through the WindowManager, overlays included.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The window added to the WindowManager that holds a view with this id, or null. */
    private View window(int viewId) {
        for (View v : windows()) {
            if (v.findViewById(viewId) != null) {
                return v;
            }
        }
        return null;
    }

    private View px1(MainActivity main) throws Exception {
        // px1View is private; it stays null until the screen-off path creates the 1px view.
        Field f = MainActivity.class.getDeclaredField("px1View");
        f.setAccessible(true);
        return (View) f.get(main);
    }

    private static String text(View root, int viewId) {
        // The view with this id under root must be a TextView.
        return ((TextView) root.findViewById(viewId)).getText().toString();
    }
}
