/*
 * Robolectric tests cover the reminder list, the time table, applying for a time window and family
 * numbers. Each test logs in a child on a fresh server and seeds data through the server's add
 * methods. It opens screens from home's menu rows or builds them directly, then drives them with
 * synthetic drags, picker dialogs and clicks. Replies are async, so row counts and toasts are
 * polled with idleUntil, and rows are read only after the list is scrolled and laid out by hand.
 * openFromHome stores the home controller in a field, which applyAddJob later resumes.
 */
package com.draviria.young;

import static com.draviria.young.support.TestSupport.idle;
import static com.draviria.young.support.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.draviria.young.activity.family.FamilyPhoneActivity;
import com.draviria.young.app.MyApplication;
import com.draviria.young.common.myokhttp.MyOkHttp;
import com.draviria.young.stub.YoungServer;
import com.draviria.young.support.TestSupport;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Reminders, the time table, applying for a time window, family numbers. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    private YoungServer server;
    private String childId;
    /**
     * This is set only by openFromHome and stays null in tests that build their screen directly.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        childId = TestSupport.loginChild("Xiaoming");
    }

    @After
    public void tearDown() {
        // Both callbacks registered on MyApplication are reset to null before the server stops.
        new MyApplication().setSendSucInterface(null);
        MyApplication.setLockInterface(null);
        TestSupport.stopServer();
    }

    /**
     * Menu row 3 opens reminders, which starts empty. Twelve messages are added, the last with no
     * sender, and a pull down loads a first page: 11 rows, one month header plus ten messages. The
     * newest message shows a placeholder name, and its time keeps only month, day, hour and
     * minute. A later refresh replaces the page rather than appending to it. Pulling up appends
     * the remaining three (14 rows), and a further pull up finds nothing more. Clearing the
     * messages and then breaking the URL give the empty and failure toasts.
     */
    @Test
    public void remindJob() {
        RemindActivity a = openFromHome(3, RemindActivity.class).get();
        waitToast("暂无消息");
        for (int i = 1; i <= 12; i++) {
            server.addMessage(childId, "t" + i, "text" + i, i == 12 ? null : "Mum", String.format("2026-03-%02d 08:%02d:00", i, i));
        }
        final RecyclerView list = a.findViewById(R.id.remind_list);
        View pull = a.findViewById(R.id.remind_pull_ref);
        drag(pull, 1);
        waitRows(list, 11);
        assertEquals("2026-03", text(list, 0, R.id.year_text));
        assertEquals("t12|03-12 08:12|text12|昵称", text(list, 1, R.id.remind_title) + "|" + text(list, 1, R.id.remind_time)
                + "|" + text(list, 1, R.id.remind_des) + "|" + text(list, 1, R.id.remind_name));
        assertEquals("Mum", text(list, 2, R.id.remind_name));

        server.addMessage(childId, "t13", "text13", "Dad", "2026-03-13 09:00:00");
        drag(pull, 1);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "t13".equals(text(list, 1, R.id.remind_title));
            }
        }, 5000);
        // t13 is now first, yet the count stays 11 because the refresh reloads a single page of
        // ten.
        assertEquals(11, list.getAdapter().getItemCount());

        list.scrollToPosition(10);
        drag(pull, -1);
        waitRows(list, 14);
        assertEquals("t1", text(list, 13, R.id.remind_title));
        drag(pull, -1);
        waitToast("暂无更多消息");
        server.clearMessages(childId);
        list.scrollToPosition(0);
        drag(pull, 1);
        waitToast("暂无消息");
        layout(list);
        // The empty list may keep stale rows until it is laid out, so layout runs before the child
        // count is read.
        assertEquals(0, list.getChildCount());
        MyOkHttp.k_URL = server.url() + "/gone";
        list.scrollToPosition(0);
        drag(pull, 1);
        waitToast("获取失败");
    }

    /**
     * Ten messages fall in two months: m1 to m4 in the earlier month, m5 to m10 in the later one.
     * b falls in the earlier month too, and c in the month before it. The first page holds the
     * newest ten: header, m10 to m5, header, m4 to m1, which is 12 rows. The next page adds b with
     * no new header, since its month is already open, then a header and c, which is 15 rows.
     */
    @Test
    public void remindMonthGroupingAcrossPages() {
        for (int i = 1; i <= 10; i++) {
            server.addMessage(childId, "m" + i, "x", "Mum", String.format("2026-%02d-%02d 10:00:00", i <= 4 ? 2 : 3, i + 10));
        }
        server.addMessage(childId, "b", "x", "Mum", "2026-02-01 10:00:00");
        server.addMessage(childId, "c", "x", "Mum", "2026-01-31 10:00:00");
        RecyclerView list = Robolectric.buildActivity(RemindActivity.class).setup().get().findViewById(R.id.remind_list);
        waitRows(list, 12);
        assertEquals("2026-03|m10", text(list, 0, R.id.year_text) + "|" + text(list, 1, R.id.remind_title));
        assertEquals("2026-02|m4", text(list, 7, R.id.year_text) + "|" + text(list, 8, R.id.remind_title));
        list.scrollToPosition(11);
        // The list's parent is the pull-to-refresh view, which receives the drag.
        drag((View) list.getParent(), -1);
        waitRows(list, 15);
        assertEquals("b", text(list, 12, R.id.remind_title));
        assertEquals("2026-01|c", text(list, 13, R.id.year_text) + "|" + text(list, 14, R.id.remind_title));
    }

    /**
     * Menu row 0 opens the time table; each rule shows as its name, two spaces, then start~end.
     * Resuming after a new rule is added must fetch again and show both rules.
     */
    @Test
    public void timeTableJob() {
        server.addRule(childId, "Homework", "19:00", "20:30");
        ActivityController<TimeTableActivity> c = openFromHome(0, TimeTableActivity.class);
        ListView list = c.get().findViewById(R.id.time_table_list);
        waitRows(list, 1);
        assertEquals("Homework  19:00~20:30", text(list, 0, R.id.time_table_detail));

        c.get().findViewById(R.id.tool_right).performClick();
        assertEquals(ApplyAddActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());

        server.addRule(childId, "Sleep", "21:45", "23:00");
        c.pause().resume();
        waitRows(list, 2);
        assertEquals("Sleep  21:45~23:00", text(list, 1, R.id.time_table_detail));
    }

    @Test
    public void applyAddJob() {
        ActivityController<TimeTableActivity> table = openFromHome(0, TimeTableActivity.class);
        table.get().findViewById(R.id.tool_right).performClick();
        Intent intent = shadowOf(table.get()).getNextStartedActivity();
        // The table is paused the way it would be when the apply screen covers it, so the resume
        // later triggers a reload.
        table.pause();
        ApplyAddActivity a = Robolectric.buildActivity(ApplyAddActivity.class, intent).setup().get();
        // The submit control is the first Button in a depth-first walk of the window.
        View submit = findAll(a.getWindow().getDecorView(), Button.class).get(0);

        submit.performClick();
        assertEquals("请选择起始时间", ShadowToast.getTextOfLatestToast());
        // Picker values are indices, and minutes step by 15: hour 9, minute index 2 gives 09:30.
        pick(a, R.id.apply_start_time_view, 9, 2);
        submit.performClick();
        assertEquals("请选择终止时间", ShadowToast.getTextOfLatestToast());
        // Hour 24 with minute index 1 is 24:15, which is rejected; 09:00 is before the start and
        // is rejected as an overlap; 24:00 is accepted.
        pick(a, R.id.apply_end_time_view, 24, 1);
        assertEquals("时间不合法", ShadowToast.getTextOfLatestToast());
        pick(a, R.id.apply_end_time_view, 9, 0);
        assertEquals("时间段重叠", ShadowToast.getTextOfLatestToast());
        pick(a, R.id.apply_end_time_view, 24, 0);
        assertEquals("09:30~24:00", text(a, R.id.apply_start_time_text) + "~" + text(a, R.id.apply_end_time_text));
        submit.performClick();
        assertEquals("请输入申请原因", ShadowToast.getTextOfLatestToast());
        idle();
        // The missing reason must stop the submit before any post is sent.
        assertNull(server.lastPost("restful/rule/add"));

        ((EditText) a.findViewById(R.id.apply_reason_text)).setText("Reading");
        submit.performClick();
        waitFinishing(a);
        JsonObject sent = server.lastPost("restful/rule/add");
        // Both times are sent with the same fixed day part, and the end of 24:00 goes out as
        // 00:00.
        assertEquals("1949-10-01 09:30:00|1949-10-01 00:00:00|Reading|" + childId, sent.get("beginTime").getAsString()
                + "|" + sent.get("endTime").getAsString() + "|" + sent.get("reason").getAsString() + "|" + sent.get("childrenId").getAsString());

        table.resume();
        ListView list = table.get().findViewById(R.id.time_table_list);
        waitRows(list, 1);
        assertEquals("Reading  09:30~00:00", text(list, 0, R.id.time_table_detail));
        // After resume, home's lock time text should show the new window's 00:00 end.
        home.resume();
        final TextView near = home.get().findViewById(R.id.home_lock_time_text);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return near.getText().toString().contains(" 00:00 ");
            }
        }, 5000);
    }

    /**
     * isRightTime allows 24 only with zero minutes. With no start or end chosen yet, isChongDie
     * reports no conflict for any candidate.
     */
    @Test
    public void applyAddTimeRules() {
        ApplyAddActivity a = Robolectric.buildActivity(ApplyAddActivity.class).setup().get();
        assertTrue(a.isRightTime(24, 0) && a.isRightTime(23, 45) && a.isRightTime(0, 0));
        assertFalse(a.isRightTime(24, 15) || a.isRightTime(24, 45));
        assertFalse(a.isChongDie(10, 0, true) || a.isChongDie(10, 0, false));

        // With only a start of 10:00, an end candidate conflicts at or before 10:00 (10:00, 9:45)
        // but not at 10:15; any start candidate is fine.
        pick(a, R.id.apply_start_time_view, 10, 0);
        assertFalse(a.isChongDie(23, 0, true) || a.isChongDie(10, 15, false));
        assertTrue(a.isChongDie(10, 0, false) && a.isChongDie(9, 45, false));

        a = Robolectric.buildActivity(ApplyAddActivity.class).setup().get();
        // With only an end of 12:00, a start candidate conflicts at or after 12:00 (12:00, 13:00)
        // but not at 11:45.
        pick(a, R.id.apply_end_time_view, 12, 0);
        assertFalse(a.isChongDie(11, 45, true) || a.isChongDie(8, 0, false));
        assertTrue(a.isChongDie(12, 0, true) && a.isChongDie(13, 0, true));

        // With both 10:00 and 12:00 set, a new start inside the window and a new end after the
        // start are both accepted.
        pick(a, R.id.apply_start_time_view, 10, 0);
        assertFalse(a.isChongDie(11, 0, true) || a.isChongDie(10, 15, false));
        assertTrue(a.isChongDie(12, 0, true) && a.isChongDie(10, 0, false));
    }

    /**
     * Menu row 1 opens family numbers; rows must keep the order in which they were added.
     */
    @Test
    public void familyPhoneJob() {
        server.addFamilyNumber(childId, "Mum", "13800000001");
        server.addFamilyNumber(childId, "Dad", "13800000002");
        ListView list = openFromHome(1, FamilyPhoneActivity.class).get().findViewById(R.id.family_phone_list);
        waitRows(list, 2);
        assertEquals("Mum 13800000001", text(list, 0, R.id.family_phone_name) + " " + text(list, 0, R.id.family_phone_num));
        assertEquals("Dad 13800000002", text(list, 1, R.id.family_phone_name) + " " + text(list, 1, R.id.family_phone_num));
    }

    /** Starts HomeActivity as the splash does, taps its menu row and builds the screen that row starts. */
    private <T extends Activity> ActivityController<T> openFromHome(int row, Class<T> type) {
        // idle lets home start whatever it launches on its own, and the empty loop pops those
        // intents until the queue is empty. Otherwise the menu tap's intent would not be the next
        // one read.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // drop what the home screen started on its own
        }
        ListView menu = home.get().findViewById(R.id.list_view);
        // getChildAt(row) only works while the row is on screen.
        menu.performItemClick(menu.getChildAt(row), row, row);
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Home is paused, not destroyed, so applyAddJob can resume it later.
        home.pause();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Taps a time row and confirms hour index and minute index in the picker dialog. */
    private static void pick(Activity a, int row, int hour, int minute) {
        a.findViewById(row).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Wheel 0 holds the hour and wheel 2 the minute index; the dialog is confirmed by the
        // button whose label is "确定".
        List<NumberPicker> wheels = findAll(dialog, NumberPicker.class);
        wheels.get(0).setValue(hour);
        wheels.get(2).setValue(minute);
        for (Button b : findAll(dialog, Button.class)) {
            if ("确定".equals(b.getText().toString())) {
                b.performClick();
            }
        }
        idle();
    }

    /** A finger drag down (dir 1) or up (dir -1) on the view. */
    private static void drag(View v, int dir) {
        // The idle first lets pending layout finish, so the width and height used for the touch
        // points are current.
        idle();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of 40 px, 20 ms apart, then a release at 200 px from the start, all along the
        // same x.
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dir * i * 40, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dir * 200, 0));
    }

    private static void waitRows(final ViewGroup list, final int count) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This must equal count exactly, so a list that overshoots keeps the wait going
                // until the time limit.
                int n = list instanceof ListView ? ((ListView) list).getCount() : ((RecyclerView) list).getAdapter().getItemCount();
                return n == count;
            }
        }, 5000);
    }

    private static void waitToast(final String text) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000);
    }

    private static void waitFinishing(final Activity a) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        }, 5000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of view id in the shown row at position (the list is scrolled to it and laid out). */
    private static String text(ViewGroup list, int position, int id) {
        View row;
        if (list instanceof ListView) {
            ListView l = (ListView) list;
            l.setSelection(position);
            layout(l);
            row = l.getChildAt(position - l.getFirstVisiblePosition());
        } else {
            RecyclerView r = (RecyclerView) list;
            r.scrollToPosition(position);
            layout(r);
            row = r.findViewHolderForAdapterPosition(position).itemView;
        }
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void layout(View v) {
        idle();
        View root = v.getRootView();
        // Measuring the root at its own current size and laying it out again makes the list place
        // rows for the new scroll position without waiting for a frame.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }

    /**
     * The walk is pre-order and depth-first, including v itself, so result order follows the view
     * tree; callers rely on that order for get(0) and for the wheel indices.
     */
    private static <T extends View> List<T> findAll(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return found;
    }
}
