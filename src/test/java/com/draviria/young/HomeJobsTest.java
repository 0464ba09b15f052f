/*
 * Robolectric tests drive LaunchActivity and HomeActivity against a YoungServer stub and check
 * which activities, services and dialogs each case starts. setUp starts the stub through
 * TestSupport, takes the ShadowApplication whose started-intent queues the assertions pop, and
 * enables both notifications and the overlay. tearDown clears the send-success callback, unbinds
 * the download service and stops the stub, so each test starts from the same state. The app
 * answers through network calls and delayed callbacks, so waits poll a condition while the main
 * looper runs. The download case needs bindFileDownloader before the update button is clicked, and
 * unbindFileDownloader undoes it.
 */
package com.draviria.young;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draviria.young.activity.family.FamilyPhoneActivity;
import com.draviria.young.activity.launch.LaunchActivity;
import com.draviria.young.activity.login.LoginActivity;
import com.draviria.young.activity.login.SystemAuthorityActivity;
import com.draviria.young.activity.myInfo.MyInfoActivity;
import com.draviria.young.app.MyApplication;
import com.draviria.young.scoket.AlarmService;
import com.draviria.young.stub.YoungServer;
import com.draviria.young.support.TestSupport;
import com.draviria.young.util.CommonUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Stub backend from TestSupport.startServer; tests seed it with children, rules and notices
     * before building an activity, so the screen reads that data when it loads.
     */
    private YoungServer server;
    /**
     * getNextStartedActivity and getNextStartedService each pop one intent from a queue, so
     * successive assertions must follow the order in which the app started them.
     */
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = shadowOf(RuntimeEnvironment.getApplication());
        // Both permissions start allowed, so only permissionDialogs, which turns them off itself,
        // sees the permission dialogs.
        setPermissions(true, true);
    }

    @After
    public void tearDown() {
        // Sets the send-success callback back to null before the stub stops.
        new MyApplication().setSendSucInterface(null);
        unbindFileDownloader();
        TestSupport.stopServer();
    }

    /** The splash starts home after its two seconds and finishes. */
    @Test
    public void splashOpensHome() {
        // setup() takes the activity through create, start and resume, so the splash's timer is
        // already scheduled.
        final Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Polls for up to 5000 ms, which covers the splash's two-second delay before it finishes.
        TestSupport.idleUntil(() -> launch.isFinishing(), 5000);
        assertStarted(HomeActivity.class);
    }

    /** With all flags "1" the dashboard starts the services and shows the server's data; rows open their screens. */
    @Test
    public void homeDashboard() {
        // The returned id ties the rule below to the child the home screen shows.
        String id = TestSupport.loginChild("Tom");
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        long now = System.currentTimeMillis();
        // The rule runs from one to two hours ahead in HH:mm; built at 14:05, it spans 15:05 to
        // 16:05, and the lock text must contain "16:05".
        final String end = hm.format(new Date(now + 7200000));
        server.addRule(id, "study", hm.format(new Date(now + 3600000)), end);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home starts KeepAliveService before AlarmService; the two pops check that order.
        assertEquals(KeepAliveService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(AlarmService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        // Home stores "1" under the control flag once every gate has passed.
        assertEquals("1", CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_CAN_CONTROL));
        TestSupport.idleUntil(() -> text(home, R.id.name_home).equals("Tom")
                && text(home, R.id.home_lock_time_text).contains(end), 5000);

        ListView menu = home.findViewById(R.id.list_view);
        // The order follows the list's positions 0 to 3, so row i must open rows[i].
        Class<?>[] rows = {TimeTableActivity.class, FamilyPhoneActivity.class, SettingActivity.class, RemindActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // Each click queues one activity start, and the assertion below pops it before the
            // next row is clicked.
            shadowOf(menu).performItemClick(i);
            assertStarted(rows[i]);
        }
        home.findViewById(R.id.qr_code).performClick();
        assertStarted(MyInfoActivity.class);
    }

    /** Gate order: authority, then login, then info input; past the gate, "no rule" when nearby has none. */
    @Test
    public void gateOrder() {
        // The child exists only on the stub; the authority, login and input flags are unset, so
        // home stops at the first gate.
        String id = server.addChild("Tom");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        assertStarted(SystemAuthorityActivity.class);
        // Setting one flag and calling pause and resume makes home check the gates again and move
        // one step forward.
        CommonUtils.getInstance().stringCache(CommonUtils.k_IS_AUTH, "1");
        c.pause().resume();
        assertStarted(LoginActivity.class);
        CommonUtils.getInstance().stringCache(CommonUtils.k_IS_LOGIN, "1");
        c.pause().resume();
        assertStarted(InfoInputActivity.class);
        CommonUtils.getInstance().stringCache(CommonUtils.k_IS_INPUT, "1");
        // The id lets home ask the stub for this child's data once all three flags are "1".
        CommonUtils.getInstance().childInfo().setId(id);
        c.pause().resume();
        final HomeActivity home = c.get();
        // No rule was added for this child, so the lock text must equal the no-rule message.
        TestSupport.idleUntil(() -> text(home, R.id.home_lock_time_text)
                .equals("\u5c1a\u672a\u8bbe\u7f6e\u9501\u5c4f\u65f6\u95f4"), 5000);
        // With the gates passed, home must start no other activity.
        assertNull(app.getNextStartedActivity());
    }

    /** Notification off: its dialog, "allow" opens the settings; then overlay off: its dialog, "refuse" moves the task back. */
    @Test
    public void permissionDialogs() {
        TestSupport.loginChild("Tom");
        // Both permissions are off before home is built, so the notification check runs first and
        // shows its dialog.
        setPermissions(false, false);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(text(d, R.id.alert_msg).contains("\u901a\u77e5"));
        d.findViewById(R.id.alert_btn_pos).performClick();
        // The positive button starts the system's per-app notification settings screen.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", app.getNextStartedActivity().getAction());

        // Notifications on and overlay still off: the next resume skips the first dialog and shows
        // the overlay one.
        setPermissions(true, false);
        c.pause().resume();
        d = ShadowDialog.getLatestDialog();
        assertTrue(text(d, R.id.alert_msg).contains("\u60ac\u6d6e\u7a97"));
        d.findViewById(R.id.alert_btn_neg).performClick();
        // The negative button sends the activity's task to the back instead of starting anything.
        assertTrue(shadowOf(c.get()).isTaskMovedToBack());
    }

    /** Login taken over: the dialog's button clears the login flag and opens login. */
    @Test
    public void loginInvalid() {
        String id = TestSupport.loginChild("Tom");
        // The stub now holds a code for the child that differs from the app's login, so home's
        // check reports the login as invalid.
        server.child(id).put("code", "another-device");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The dialog appears only after the stub answers, hence the wait instead of a direct read.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_pos).performClick();
        // The positive button resets the login flag to "0" before it opens the login screen.
        assertEquals("0", CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_LOGIN));
        assertStarted(LoginActivity.class);
    }

    /** Another version shows the notice split on '#'; the button downloads and starts the installer through the FileProvider. */
    @Test
    public void homeUpdate() throws Exception {
        TestSupport.loginChild("Tom");
        // Version "9.9.9" is announced; the notice content uses '#' as its line separator.
        server.setNotice("9.9.9", "Faster#Fixes");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.idleUntil(() -> home.findViewById(R.id.home_update_view).getVisibility() == View.VISIBLE, 5000);
        assertTrue(text(home, R.id.home_update_title).endsWith("9.9.9"));
        // Each '#' becomes a newline: "Faster#Fixes" is shown as "Faster\nFixes".
        assertEquals("Faster\nFixes", text(home, R.id.home_update_content));

        // The download service has to be bound before the click, or the download would have no
        // service to run in.
        bindFileDownloader();
        home.findViewById(R.id.home_update_btn).performClick();
        // Right after the click, the label changes to the in-progress text at 0%.
        assertEquals("\u4e0b\u8f7d\u4e2d\uff080%\uff09", text(home, R.id.home_update_btn));
        // Download and install run on delayed callbacks, so this waits up to 10 s and advances the
        // looper while it polls.
        Intent install = waitForActivity(Intent.ACTION_VIEW, 10000);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install data is a content URI of the app's FileProvider authority, not a file path.
        assertEquals("com.draviria.young.provider", install.getData().getAuthority());
        // Once the installer has started, home hides the update panel.
        assertEquals(View.GONE, home.findViewById(R.id.home_update_view).getVisibility());
    }

    /**
     * The host's part for the download: external storage mounted with room for the package, and FileDownloader's service bound. The
     * service runs in this process, so its snapshots go straight to the UI side's gate, as its IPC callback would carry them.
     */
    static void bindFileDownloader() {
        // Reports external storage as mounted, so the download has a place to write to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100 blocks in total, free and available at the storage root, so the
        // downloader's space check passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        Class<FileDownloadService.SeparateProcessService> type = FileDownloadService.SeparateProcessService.class;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Builds the service in this process and registers its onBind binder for its component, so
        // bindService gets that binder at once.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), type),
                Robolectric.buildService(type, intent).create().get().onBind(intent));
        // Sends snapshots straight to a MessageSnapshotGate, which stands where the IPC callback
        // would deliver them.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /** Unbinds the service a download test bound, so the next test binds its own. */
    static void unbindFileDownloader() {
        // The unbind runs only when FileDownloadHelper holds an app context.
        if (FileDownloadHelper.getAppContext() != null) {
            FileDownloader.getImpl().unBindService();
        }
    }

    /** Waits for a started activity with the action (skipping others). */
    static Intent waitForActivity(final String action, long ms) throws Exception {
        // A one-slot array lets the lambda store the match it found.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Every poll pops one started activity; an intent with another action is dropped, and
            // a match found earlier is kept.
            found[0] = i != null && action.equals(i.getAction()) ? i : found[0];
            return found[0] != null;
        }, ms);
        return found[0];
    }

    /** Like TestSupport.idleUntil, but advances the main looper's clock: FileDownloader delays its callbacks. */
    static void waitFor(Callable<Boolean> condition, long ms) throws Exception {
        // The deadline uses the wall clock; the looper clock below is moved apart from it.
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            // Fails with the time limit in its message once the deadline passes with the condition
            // still false.
            assertTrue("condition not met within " + ms + " ms", System.currentTimeMillis() < end);
            // Moves the main looper 10 ms forward so that delayed callbacks run; the real 10 ms
            // sleep gives background threads time to move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Sets the shadow notification state, and the overlay app-op for this uid and package to
     * MODE_ALLOWED or MODE_ERRORED.
     */
    static void setPermissions(boolean notifications, boolean overlay) {
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(notifications);
        shadowOf((AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                android.os.Process.myUid(), ctx.getPackageName(), overlay ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private void assertStarted(Class<?> type) {
        // Pops the next started activity; if nothing was started, getComponent is called on null
        // and throws.
        assertEquals(type.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    static String text(Activity a, int id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
