/*
 * Robolectric tests drive the profile screens against a YoungServer that setUp starts and tearDown
 * stops for each test. Each test taps views, follows the intent each screen starts, and builds the
 * next activity from that intent. It then checks toasts, view text, the posts the server recorded,
 * and the child records the server holds. Server replies arrive asynchronously, so assertions come
 * after until() has polled for up to five seconds. Started activities queue on the shadow
 * application and are consumed one at a time by getNextStartedActivity, so every tap that starts a
 * screen must be followed by exactly one next() call before the next tap.
 */
package com.draviria.young;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draviria.young.activity.login.LoginActivity;
import com.draviria.young.activity.myInfo.MyInfoActivity;
import com.draviria.young.activity.myInfo.MyQRCodeActivity;
import com.draviria.young.activity.myInfo.SetNameActivity;
import com.draviria.young.activity.myInfo.SetPhoneActivity;
import com.draviria.young.activity.myInfo.SetSexActivity;
import com.draviria.young.common.ClearEditText;
import com.draviria.young.common.myokhttp.MyOkHttp;
import com.draviria.young.stub.YoungServer;
import com.draviria.young.support.TestSupport;
import com.draviria.young.util.CommonUtils;
import com.draviria.young.util.PreferenceUtil;
import com.draviria.young.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/** WeChat login, info form, my info, edit screens, my QR code. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Endpoint paths are used as keys into the server's record of posts; SETTING is where every
     * profile screen submits its changes.
     */
    private static final String SETTING = "restful/ChildrenPersonalInfo/userSetting";
    private static final String LOGIN = "restful/AppLoginInfo/login";

    /**
     * Each test gets a fresh server whose child records are mutable maps, so editing a map changes
     * what the screens receive on their next request.
     */
    private YoungServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * The logo tap is tried three times. Twice the storage permission is denied: the positive
     * dialog button opens this app's system settings page, and the negative one only closes the
     * dialog. After the permission is granted, the tap starts the WeChat entry screen.
     */
    @Test
    public void weChatLoginFromHome() {
        CommonUtils.getInstance().stringCache(CommonUtils.k_IS_AUTH, "1");
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                next(home, LoginActivity.class)).setup();
        // Activities queued while home and login were set up are dropped, so the next read returns
        // only what the logo tap started.
        shadowOf(app).clearNextStartedActivities();

        login.get().findViewById(R.id.logo_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_pos).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // The permission is still denied, so the same dialog appears again; this time its negative
        // button is used.
        login.get().findViewById(R.id.logo_view).performClick();
        Dialog refuse = ShadowDialog.getLatestDialog();
        refuse.findViewById(R.id.alert_btn_neg).performClick();
        assertFalse(refuse.isShowing());
        // A null result means the refusal started nothing, including no second settings page.
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login.get().findViewById(R.id.logo_view).performClick();
        Intent wx = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        final WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
        // The entry screen finishes once it has handed off the code; the login post and its reply
        // follow asynchronously after that.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return entry.isFinishing();
            }
        });
        // The auth code carried in the intent extra must reach the login endpoint unchanged under
        // the key "code".
        assertEquals(wx.getStringExtra("_wxauth_code"), server.lastPost(LOGIN).get("code").getAsString());
        // the stand-in's first child, made by this login
        assertEquals("1001", CommonUtils.getInstance().childInfo().getId());
        assertEquals("1", CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_LOGIN));

        // The test expects login to notice the completed login only when it is resumed, and to
        // finish then.
        login.pause().resume();
        assertTrue(login.get().isFinishing());
        // The settings post and the socket line come from separate requests, so both are awaited
        // before either is checked.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return server.lastPost(SETTING) != null && !server.socketLines().isEmpty();
            }
        });
        assertEquals("1001", server.lastPost(SETTING).get("childrenId").getAsString());
        assertTrue(server.socketLines().get(0).contains("1001"));
    }

    /**
     * Sex, phone, grade and birthday are written to the server record before home is built. The
     * form therefore shows them only if it reads them from the server's answer. Caching k_IS_INPUT
     * as "0" is what makes home open the form.
     */
    @Test
    public void infoInputFormFromHome() throws Exception {
        String id = TestSupport.loginChild("Tom");
        CommonUtils.getInstance().stringCache(CommonUtils.k_IS_INPUT, "0");
        Map<String, String> child = server.child(id);
        child.put("sex", "2");
        child.put("phone", "13800000000");
        child.put("grade", "K3(三年级)");
        child.put("birthday", "2012-5-6");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        InfoInputActivity form = form(next(home, InfoInputActivity.class));
        TextView name = form.findViewById(R.id.name_input);
        TextView birth = form.findViewById(R.id.birthdate_btn);
        TextView grade = form.findViewById(R.id.grade_btn);
        TextView phone = form.findViewById(R.id.phone_btn);
        assertEquals("Tom", name.getText().toString());
        assertTrue(((RadioButton) form.findViewById(R.id.radio_girl)).isChecked());
        assertEquals("2012-5-6", birth.getText().toString());
        assertEquals("K3(三年级)", grade.getText().toString());
        assertEquals("13800000000", phone.getText().toString());

        // Back must be consumed (returns true) and leave the form open, so the profile cannot be
        // skipped.
        assertTrue(form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("请填写信息，并确认", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        name.setText("");
        sentNothing(form.findViewById(R.id.sure_btn), "请输入姓名");
        name.setText("Amy");
        // no radio can be unchecked from the screen, so the missing sex is set directly
        Field sexType = InfoInputActivity.class.getDeclaredField("sexType");
        sexType.setAccessible(true);
        sexType.set(form, null);
        sentNothing(form.findViewById(R.id.sure_btn), "请选择性别");
        ((RadioButton) form.findViewById(R.id.radio_boy)).setChecked(true);

        birth.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 here is shown as 3, with no zero padding:
        // "2015-3-5".
        picker.getDatePicker().updateDate(2015, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("2015-3-5", birth.getText().toString());

        // Row 7 confirmed with the positive button changes the grade; row 1 dismissed with the
        // negative button must leave the earlier choice in place.
        pickGrade(grade, 7, R.id.common_dialog_positive);
        assertEquals("K5(五年级)", grade.getText().toString());
        pickGrade(grade, 1, R.id.common_dialog_negtive);
        assertEquals("K5(五年级)", grade.getText().toString());

        // The phone row starts SetPhoneActivity for a result. Its result code and intent are
        // passed back to the form through receiveResult with the same intent, because Robolectric
        // does not deliver results on its own.
        Intent toPhone = next(phone, SetPhoneActivity.class);
        SetPhoneActivity setPhone = Robolectric.buildActivity(SetPhoneActivity.class, toPhone).setup().get();
        submit(setPhone, R.id.set_phone_input, "13912345678");
        shadowOf(form).receiveResult(toPhone, shadowOf(setPhone).getResultCode(), shadowOf(setPhone).getResultIntent());
        assertEquals("13912345678", phone.getText().toString());

        // Submitting posts the settings; finished() waits for the form to close and checks the
        // success toast.
        form.findViewById(R.id.sure_btn).performClick();
        finished(form);
        JsonObject sent = server.lastPost(SETTING);
        assertEquals("Amy", sent.get("childrenName").getAsString());
        assertEquals("2015-3-5", sent.get("birthday").getAsString());
        // The grade travels under the key "location", not "grade".
        assertEquals("K5(五年级)", sent.get("location").getAsString());
        // The server record itself is updated, not only the post log, so later screens read the
        // new name and phone.
        assertEquals("Amy", child.get("name"));
        assertEquals("13912345678", child.get("phone"));
        assertEquals("1", CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_INPUT));
    }

    /**
     * Home first shows the cached name. The server name is then changed so that "Tim" can only
     * come from my info's own request. Changing it again to "Tam" and pausing and resuming shows
     * that my info fetches again on resume.
     */
    @Test
    public void myInfoFromHomeQrRow() {
        String id = TestSupport.loginChild("Tom");
        server.child(id).put("sex", "2");
        server.child(id).put("phone", "13800000000");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text(home, R.id.name_home).equals("Tom");
            }
        });
        // The server's name now differs from the cached one, so "Tim" shows once my info's own answer is in.
        server.child(id).put("name", "Tim");
        ActivityController<MyInfoActivity> c = Robolectric.buildActivity(MyInfoActivity.class,
                next(home.findViewById(R.id.qr_code), MyInfoActivity.class)).setup();
        final MyInfoActivity info = c.get();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text(info, R.id.my_info_name).equals("Tim");
            }
        });
        assertEquals("女", text(info, R.id.my_info_sex));
        assertEquals("13800000000", text(info, R.id.my_info_phone));
        // The avatar view must have a drawable once the info has loaded.
        assertTrue(((ImageView) info.findViewById(R.id.my_info_avatar)).getDrawable() != null);

        server.child(id).put("name", "Tam");
        c.pause().resume();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text(info, R.id.my_info_name).equals("Tam");
            }
        });
        // Each next() taps a row and checks which edit screen it starts, in the order the rows are
        // listed.
        next(info.findViewById(R.id.my_info_name_view), SetNameActivity.class);
        next(info.findViewById(R.id.my_info_sex_view), SetSexActivity.class);
        next(info.findViewById(R.id.my_info_phone_view), SetPhoneActivity.class);
        next(info.findViewById(R.id.my_info_qr_view), MyQRCodeActivity.class);
    }

    /**
     * Name, sex and phone are edited in turn from one my info screen. Each edit screen is built
     * from the intent its row started, and each must finish with the success toast after changing
     * the server record.
     */
    @Test
    public void editNameSexPhone() {
        String id = TestSupport.loginChild("Tom");
        Map<String, String> child = server.child(id);
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();

        SetNameActivity setName = Robolectric.buildActivity(SetNameActivity.class,
                next(info.findViewById(R.id.my_info_name_view), SetNameActivity.class)).setup().get();
        ClearEditText edit = setName.findViewById(R.id.set_name_input);
        edit.requestFocus();
        edit.setText("abc");
        // The touch lands one pixel inside the right padding, where ClearEditText draws its clear
        // icon; an ACTION_UP there empties the field.
        float x = edit.getWidth() - edit.getPaddingRight() - 1;
        edit.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        assertEquals("", edit.getText().toString());
        sentNothing(setName.findViewById(R.id.tool_right), "请输入姓名");
        // k_URL is a static base URL. Appending a path makes the submit fail, which should show
        // the failure toast and keep the screen open. It is restored before the retry, because
        // every later request in this test would fail otherwise.
        String url = MyOkHttp.k_URL;
        MyOkHttp.k_URL = url + "/down";
        edit.setText("Amy");
        setName.findViewById(R.id.tool_right).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return "提交失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(setName.isFinishing());
        MyOkHttp.k_URL = url;
        setName.findViewById(R.id.tool_right).performClick();
        finished(setName);
        assertEquals("Amy", child.get("name"));

        SetSexActivity setSex = Robolectric.buildActivity(SetSexActivity.class,
                next(info.findViewById(R.id.my_info_sex_view), SetSexActivity.class)).setup().get();
        // Picking the girl row stores sex "2" on the server.
        setSex.findViewById(R.id.set_sex_girl_view).performClick();
        setSex.findViewById(R.id.tool_right).performClick();
        finished(setSex);
        assertEquals("2", child.get("sex"));

        SetPhoneActivity setPhone = Robolectric.buildActivity(SetPhoneActivity.class,
                next(info.findViewById(R.id.my_info_phone_view), SetPhoneActivity.class)).setup().get();
        // An empty phone and a five-digit phone are rejected with different toasts, and neither
        // reaches the server.
        sentNothing(setPhone.findViewById(R.id.tool_right), "请输入您的手机号");
        ((TextView) setPhone.findViewById(R.id.set_phone_input)).setText("12345");
        sentNothing(setPhone.findViewById(R.id.tool_right), "请输入合法的手机号");
        submit(setPhone, R.id.set_phone_input, "13912345678");
        // The screen returns result code 2 with the new number under "phone", which is what the
        // form test feeds back.
        assertEquals(2, shadowOf(setPhone).getResultCode());
        assertEquals("13912345678", shadowOf(setPhone).getResultIntent().getStringExtra("phone"));
        assertEquals("13912345678", child.get("phone"));
    }

    /**
     * The QR image is decoded back to text to check its JSON payload. The avatar is stored as an
     * absolute URL under k_URL but is expected in the code as the path only, so the screen strips
     * the base. The device id comes from the "common" preferences.
     */
    @Test
    public void myQrCodeEncodesChild() throws Exception {
        String id = TestSupport.loginChild("Tom");
        server.child(id).put("headerUrl", MyOkHttp.k_URL + "/img/tom.png");
        PreferenceUtil.write(app, "common", "childDevice", "dev-1");
        final MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text(info, R.id.my_info_name).equals("Tom");
            }
        });
        MyQRCodeActivity qr = Robolectric.buildActivity(MyQRCodeActivity.class,
                next(info.findViewById(R.id.my_info_qr_view), MyQRCodeActivity.class)).setup().get();
        Bitmap bmp = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.mycode_qr_img)).getDrawable()).getBitmap();
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] px = new int[w * h];
        // The pixels are copied row by row with stride w into ARGB ints. RGBLuminanceSource turns
        // them into grey levels, HybridBinarizer thresholds them to black and white, and
        // QRCodeReader decodes the result.
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, px)))).getText();
        JSONObject json = new JSONObject(text);
        assertEquals("Tom", json.getString("name"));
        assertEquals("dev-1", json.getString("device"));
        assertEquals(id, json.getString("childId"));
        assertEquals("/img/tom.png", json.getString("avatarUrl"));
    }

    /**
     * The accepted cases are all eleven digits starting with 1. The rejected ones cover empty
     * input, ten and twelve digits, a leading 2, a plus prefix, spaces and a letter.
     */
    @Test
    public void phoneNumberShapes() {
        for (String ok : new String[]{"13812345678", "10000000000", "19999999999"}) {
            assertTrue(ok, SetPhoneActivity.isPhoneNumber(ok));
        }
        for (String bad : new String[]{"", "1381234567", "138123456789", "23812345678", "+8613812345678",
                "138 1234 567", "1381234567a"}) {
            assertFalse(bad, SetPhoneActivity.isPhoneNumber(bad));
        }
    }

    /**
     * The post carries the sex as a word, while the server record stores a number. For example,
     * pass i=0 checks boy, expects "男" in the post and "1" on the record; pass i=1 checks girl,
     * expects "女" and "2".
     */
    @Test
    public void infoInputSendsSexAsServerWord() {
        String id = TestSupport.loginChild("Tom");
        int[] radios = {R.id.radio_boy, R.id.radio_girl};
        String[] words = {"男", "女"};
        for (int i = 0; i < 2; i++) {
            InfoInputActivity form = form(new Intent(app, InfoInputActivity.class));
            ((RadioButton) form.findViewById(radios[i])).setChecked(true);
            form.findViewById(R.id.sure_btn).performClick();
            finished(form);
            assertEquals(words[i], server.lastPost(SETTING).get("sex").getAsString());
            assertEquals(String.valueOf(i + 1), server.child(id).get("sex"));
        }
    }

    /**
     * Error codes -2 and -4 must each make the entry screen finish at once. After 200 ms, login
     * must still be open and not logged in, and no login post may have been sent.
     */
    @Test
    public void weChatAnswerOtherThanOkLeavesUserLoggedOut() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        for (int err : new int[]{-2, -4}) {
            Intent intent = new Intent(app, WXEntryActivity.class).putExtra("_wxapi_baseresp_errcode", err)
                    .putExtra("_wxauth_code", "c" + err);
            assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
        }
        TestSupport.idleFor(200);
        login.pause().resume();
        assertFalse(login.get().isFinishing());
        assertNotEquals("1", CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_LOGIN));
        assertTrue(server.posts(LOGIN).isEmpty());
    }

    /** Builds the form and waits for both child-info answers (the first binds the views). */
    private InfoInputActivity form(Intent intent) {
        // The form asks selectById twice, so the target is the current count plus 2. For example,
        // with 3 earlier posts the wait ends at 5, and only once the name field has text.
        final int asked = server.posts("restful/ChildrenPersonalInfo/selectById").size() + 2;
        final InfoInputActivity form = Robolectric.buildActivity(InfoInputActivity.class, intent).setup().get();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return server.posts("restful/ChildrenPersonalInfo/selectById").size() == asked
                        && text(form, R.id.name_input).length() > 0;
            }
        });
        // The extra idle gives the second answer's callback time to run before the test starts
        // changing views.
        TestSupport.idleFor(200);
        return form;
    }

    private void pickGrade(TextView grade, int position, int button) {
        grade.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.common_dialog_list);
        // getView builds a row view to pass as the clicked view; both position and id are given as
        // the row index.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        dialog.findViewById(button).performClick();
        // Both the positive and the negative button must close the dialog.
        assertFalse(dialog.isShowing());
    }

    /**
     * This is used for the phone screen. It fills the input, taps the toolbar's right button and
     * waits for the screen to close with the success toast.
     */
    private void submit(Activity screen, int inputId, String value) {
        ((TextView) screen.findViewById(inputId)).setText(value);
        screen.findViewById(R.id.tool_right).performClick();
        finished(screen);
    }

    private void finished(final Activity screen) {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // The toast is read only after finishing, so it reflects the reply to this submit.
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /** Taps button; checks the toast and that nothing reached userSetting. */
    private void sentNothing(android.view.View button, String toast) {
        // The post count before and after the tap must be equal; the 150 ms idle gives any request
        // time to reach the server first.
        int before = server.posts(SETTING).size();
        button.performClick();
        TestSupport.idleFor(150);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.posts(SETTING).size());
    }

    /** The activity the screen started next; checks its class. */
    private Intent next(Activity from, Class<?> expected) {
        // This consumes one queued intent. If nothing was started, intent is null and getComponent
        // throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps view and returns the activity it started; checks its class. */
    private Intent next(android.view.View view, Class<?> expected) {
        view.performClick();
        // The view's context is cast to Activity, so the view must belong to an activity window,
        // not a dialog.
        return next((Activity) view.getContext(), expected);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Every wait in this class uses the same five-second limit.
     */
    private static void until(Callable<Boolean> condition) {
        TestSupport.idleUntil(condition, 5000);
    }
}
