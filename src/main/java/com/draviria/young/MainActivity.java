/*
 * Shows a full-screen lock overlay through the window manager instead of the activity's own
 * content, and keeps it in step with screen on/off broadcasts and callbacks from MyApplication and
 * MyPhoneStateListener. While locked, the overlay shows the next unlock time from the server and
 * offers several exits: a timed unlock request, a QR-code panel, a tapped letter sequence, or
 * calling a family number. Every unlock path sets the k_IS_LOCKING cache to "0", removes the
 * overlays in unlock_view, and ends in hideLockViewTo1px, which finishes the activity and leaves a
 * 1x1 view in the top-left corner. The overlays (viewgroup, unlockSendView, phoneView) all share
 * one wm and one wmParams object, so changes to wmParams affect views added later.
 */
package com.draviria.young;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.draviria.young.adapter.FamilyPhoneAdapter;
import com.draviria.young.adapter.SendLockAdapter;
import com.draviria.young.app.MyApplication;
import com.draviria.young.bean.BaseEntity;
import com.draviria.young.bean.FamilyPhoneInfo;
import com.draviria.young.bean.TimeDuration;
import com.draviria.young.bean.UnlockTimeDuration;
import com.draviria.young.common.MyToolBar;
import com.draviria.young.common.myokhttp.MyOkHttp;
import com.draviria.young.common.myokhttp.response.JsonResponseHandler;
import com.draviria.young.common.myokhttp.response.RawResponseHandler;
import com.draviria.young.receiver.MyPhoneStateListener;
import com.draviria.young.util.CommonUtils;
import com.draviria.young.util.GsonHelper;
import com.draviria.young.util.Logger;
import com.draviria.young.util.TcpUtils;
import com.draviria.young.util.ToastUtil;
import com.draviria.young.util.UtilsStyle;
import com.lzy.okgo.model.Response;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Request code for the CALL_PHONE prompt; onRequestPermissionsResult acts only on this value.
     */
    public static final int REQUEST_CALL_PERMISSION = 10111;
    /**
     * COUNT / 10 = 2 is the threshold the clock-tap counter uses to switch from slow taps to fast
     * taps.
     */
    private static final int COUNT = 20;// 定义次数
    private WindowManager wm;
    /**
     * Shared by every overlay added in this class; hideLockViewTo1px shrinks it to 1x1, so any
     * view added after that call gets those values.
     */
    private WindowManager.LayoutParams wmParams;

    private ImageView phoneImg;
    private ImageView lockImg;
    private ViewGroup viewgroup;
    private ViewGroup sendView;

    private RelativeLayout dialogLockView;
    private RelativeLayout codeLockView;
    /**
     * currentTime, lastClickTime and clickCount belong only to the tap counter on the clock view.
     */
    private long currentTime;// 当前时间
    private long lastClickTime;// 上一次点击的时间
    private int clickCount;// 总的点击次数
    /**
     * These three sec fields belong only to the letter-sequence unlock; secLastClickTime stays 0
     * until the first letter is tapped.
     */
    private long secCurrentTime;// 当前时间
    private long secLastClickTime;// 上一次点击的时间
    private int secClickCount;// 总的点击次数
    /**
     * Index i holds the letter for the secret button passed as i + 1 to secretClick.
     */
    private String[] secretStrArr = {"A", "B", "C", "D"};
    private String secretStr = "ABCDAA";
    /**
     * Letters entered so far; secretClick restarts it after a pause of 3 s or more.
     */
    private String secretClickStr = "";
    private TextView secretPassInputText;
    private ImageView qrCode;
    private TextView qrTipsText;
    //电话
    private ViewGroup phoneView;
    private ViewGroup unlockSendView;

    private ViewGroup px1View;
    private ListView phoneListView;
    private FamilyPhoneAdapter mArrayAdapter;
    private List<FamilyPhoneInfo> phoneArr;
    /**
     * Saved tel: URI, so the call can be placed once the permission prompt returns.
     */
    private String callUrl;// 授权后拨打的号码

    /**
     * Each time the activity comes back, marks the device as locked for TcpUtils and the cache,
     * and refreshes the unlock-time text.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("debug", "onResume-锁屏111111111111111111111");
        TcpUtils.getInstance().isLocked = true;
        // Returns at once if the overlay was never built or has already been removed.
        requestForNear();
        // Only "1" triggers an unlock, so passing "2" here leaves the lock as it is.
        requestForLockStatus("2");
        CommonUtils.getInstance().stringCache(CommonUtils.k_IS_LOCKING, "1");
    }

    /**
     * Registered for both ACTION_SCREEN_ON and ACTION_SCREEN_OFF, so any action other than
     * screen-off is handled as the screen turning on.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                //熄屏
                Log.w("debug", "onReceive-手机锁屏啦");
                // When the device is not under control, or control is on but the lock flag is "0",
                // the lock screen retreats to the 1px view instead of staying up.
                if (CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_CAN_CONTROL).equals("1")) {
                    if (CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_LOCKING).equals("1")) {
                        TcpUtils.getInstance().reConnectMonitor(false, true);
                        TcpUtils.getInstance().isLocked = true;
                        TcpUtils.getInstance().isLockedForSystem = true;
                    } else {
                        hideLockViewTo1px();
                    }

                } else {
                    hideLockViewTo1px();
                }
            } else {
                //点亮屏幕
                Log.e("debug", "onReceive-手机解锁啦");
                // On screen-on the lock stays set, but isLockedForSystem is cleared, so the
                // monitor reconnects with the system-lock state off.
                TcpUtils.getInstance().isLocked = true;
                TcpUtils.getInstance().isLockedForSystem = false;
                TcpUtils.getInstance().reConnectMonitor(false, true);
            }
            // Runs for both screen events; requestForNear returns early when viewgroup is null.
            requestForNear();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The control flag is read before super.onCreate and again below; both reads use the same
        // cache key.
        String isLock = CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_CAN_CONTROL);
        Log.d("debug", "onCreate1111111：" + isLock);
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.translucent(this);
        UtilsStyle.StatusBarDarkMode(this, 3);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered before the control check so that onDestroy, which always unregisters, finds a
        // registration on either path.
        registerReceiver(receiver, filter);

        // Without control the activity finishes at once; wm is still null here, so
        // hideLockViewTo1px adds no 1px view.
        if (!CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_CAN_CONTROL).equals("1")) {
            hideLockViewTo1px();
            return;
        }

        // Order matters: initWindow creates viewgroup, which initView and the later callbacks look
        // up views in.
        initWindow();
        initView();
        initData();

        // The listeners are registered only after the overlay exists, so their unlock calls have
        // views to remove.
        MyApplication.setLockInterface(lockInterface);
        new MyApplication().setSendSucInterface(sendSucInterface);
        MyPhoneStateListener.setLockInterface(appLockInterface);
    }

    /**
     * MyApplication sends a type string; "unlock" clears the lock flag and removes the overlays,
     * "toBackFor1px" only retreats to the 1px view, and any other value is ignored.
     */
    private MyApplication.LockInterface lockInterface = new MyApplication.LockInterface() {
        @Override
        public void unlock(String type) {
            if (type.equals("unlock")) {
                Log.d("debug", "开启解锁");
                CommonUtils.getInstance().stringCache(CommonUtils.k_IS_LOCKING, "0");
                requestForLockStatus("1");
            } else if (type.equals("toBackFor1px")) {
                hideLockViewTo1px();
            }
        }

        @Override
        public void deviceStr(String deviceStr) {
            Log.d("debug", "设备号：" + deviceStr);
        }
    };
    //电话打开应用解锁
    private MyPhoneStateListener.AppLockInterface appLockInterface = new MyPhoneStateListener.AppLockInterface() {
        @Override
        public void unlock(String type) {
            Log.d("debug", "电话-开启解锁");
            CommonUtils.getInstance().stringCache(CommonUtils.k_IS_LOCKING, "0");
            requestForLockStatus("1");
        }
    };
    //更新锁屏时间
    private MyApplication.SendSucInterface sendSucInterface = new MyApplication.SendSucInterface() {
        @Override
        public void sendSuc() {
            Log.w("debug", "锁屏-时间管理表变化了，开始更新锁屏时间");
            requestForNear();
        }
    };

    /**
     * Sends the task to the back, then draws lock_screen as a full-screen system overlay, so the
     * lock does not depend on the activity being visible.
     */
    private void initWindow() {
        moveTaskToBack(true);
        viewgroup = (ViewGroup) View.inflate(this, R.layout.lock_screen, null);
        //获取应用的Context
        wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.RGBA_8888);

        // Above Android 7.1.1, TYPE_APPLICATION_OVERLAY is the overlay type apps may use; on 7.1.1
        // and below, all three branches pick TYPE_PRIORITY_PHONE.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N_MR1) { // 7.1.1
            wmParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            wmParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        }
        // Replaces the flags given to the constructor; the constructor's flag value has no effect
        // after this line.
        wmParams.flags = 36177706;
        wm.addView(viewgroup, wmParams);

        // globalLockCount goes up by one here and globalUnlockCount by one in hideLockViewTo1px.
        CommonUtils.getInstance().globalLockCount += 1;
        Logger.e("加锁计数：" + CommonUtils.getInstance().globalLockCount);
    }

    private void initData() {
        // Realm is initialised here, on the controlled path only.
        Realm.init(this);


        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.i("debug", "锁屏页面---注册成功：deviceToken：-------->  " + deviceToken);
                // The push device token is kept in CommonUtils.deviceStr for later use; on failure
                // it stays unchanged and only a log line is written.
                CommonUtils.getInstance().deviceStr = deviceToken;
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("debug", "锁屏页面---注册失败：-------->  " + "s:" + s + ",s1:" + s1);
            }
        });
    }

    /**
     * Returns 0 to id - 1 in random order, so id = 3 gives some order of 0, 1, 2. Arrays.asList is
     * backed by ids, so shuffling the list shuffles ids, and toArray(ids) fills that same array
     * because its length fits.
     */
    public static Integer[] getRandomId(int id) {
        Integer[] ids = new Integer[id];
        for (int i = 0; i < id; i++) {
            ids[i] = i;
        }

        List<Integer> list = Arrays.asList(ids);
        Collections.shuffle(list);
        return list.toArray(ids);
    }

    /**
     * Looks up the controls in the overlay (not in the activity layout) and wires them: lock icon
     * to the choice dialog, phone icon to the call list, and the dialog buttons to the request
     * list or the QR panel.
     */
    private void initView() {

        phoneImg = viewgroup.findViewById(R.id.s_phone);
        lockImg = viewgroup.findViewById(R.id.s_lock);

        lockImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("debug", "点击：解锁");
                lockClick();
            }
        });
        phoneImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCall();
            }
        });

        Button sendBtn = viewgroup.findViewById(R.id.send_lock_btn);
        Button codeBtn = viewgroup.findViewById(R.id.code_lock_btn);
        TextView notBtn = viewgroup.findViewById(R.id.not_lock_btn);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("debug", "点击：发送请求");
                // The dialog is hidden before the request list is added, so both never show at
                // once.
                hideLockDialog();
                goSendLock();
            }
        });

        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("debug", "点击：二维码解锁");
                hideLockDialog();
                showCodeLock();
            }
        });

        notBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only the QR panel; the lock overlay under it stays.
                hideCodeLock();
            }
        });

        dialogLockView = viewgroup.findViewById(R.id.dialog_lock_view);
        codeLockView = viewgroup.findViewById(R.id.code_lock_view);

        final LinearLayout backViewLayout = viewgroup.findViewById(R.id.dialog_lock_back_view);
        // Tapping the dim background closes the unlock choice dialog.
        backViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLockDialog();
            }
        });

        final TextClock clock = viewgroup.findViewById(R.id.s_time);
        // Counts a tap pattern on the clock. Trace: the first tap resets to 0, and three more taps
        // 1–3 s apart raise it to 3. The next tap, at any delay, makes it 4. After that each tap
        // within 300 ms adds one; a slower tap resets to 0, and passing 10 also resets to 0.
        clock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取当前时间
                currentTime = System.currentTimeMillis();
                Logger.w("currentTime:" + currentTime);
                Logger.w("lastClickTime:" + lastClickTime);
                //和上次点击的时间差在1-3秒之间
                if (1000L < currentTime - lastClickTime && currentTime - lastClickTime < 3000L && clickCount <= COUNT / 10) {
                    Logger.w("1-3秒内点击");
                    clickCount++;
                } else if (clickCount > COUNT / 10) {
                    Logger.w("开始快速点");
                    // The first tap of the fast phase only arms the timer, since the gap before it
                    // was a slow one.
                    if (clickCount == COUNT / 10 + 1) {
                        clickCount++;
                        Logger.w("clickCount:" + clickCount);
                        // Updated before the early return, so the next fast tap is timed from this
                        // tap.
                        lastClickTime = currentTime;
                        return;
                    }
                    if (0L < currentTime - lastClickTime && currentTime - lastClickTime < 300L) {
                        Logger.w("0.3秒内点击");
                        clickCount++;
                    } else {
                        clickCount = 0;
                    }
                    if (clickCount > 10) {
                        clickCount = 0;
                    }
                } else {
                    //否则，重置点击次数
                    clickCount = 0;
                }
                Logger.w("clickCount:" + clickCount);
                // Every path except the early return above records this tap as the reference for
                // the next interval.
                lastClickTime = currentTime;
            }
        });


        secretInit();
    }

    /**
     * Wires the four letter buttons to secretClick with values 1–4; the title shows a prompt only,
     * never the expected code.
     */
    public void secretInit() {
        final TextView secretA = viewgroup.findViewById(R.id.secret_text_a);
        final TextView secretB = viewgroup.findViewById(R.id.secret_text_b);
        final TextView secretC = viewgroup.findViewById(R.id.secret_text_c);
        final TextView secretD = viewgroup.findViewById(R.id.secret_text_d);
        TextView secretTitle = viewgroup.findViewById(R.id.secret_pass_text);
        secretTitle.setText("请输入强制解锁码");// 解锁码不显示在锁屏上


        secretA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secretClick(1);
            }
        });
        secretB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secretClick(2);
            }
        });
        secretC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secretClick(3);
            }
        });
        secretD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secretClick(4);
            }
        });
    }

    /**
     * Builds the typed sequence. A tap within 3 s of the last one appends its letter; a later tap
     * starts over with that letter. For example C, then D 2 s later gives "CD"; A after a 4 s
     * pause gives "A".
     */
    public void secretClick(int count) {
        //获取当前时间
        secCurrentTime = System.currentTimeMillis();

        // The very first tap has no previous time to compare, so it always appends, whatever the
        // clock value.
        if (secLastClickTime == 0) {
            secretClickStr += secretType(count);
            secLastClickTime = secCurrentTime;
            Logger.w("secretClickStr:" + secretClickStr);
            toCheckSecret();
            return;
        }
        if (secCurrentTime - secLastClickTime < 3000L) {
            secretClickStr += secretType(count);
        } else {
            secretClickStr = secretType(count);
        }

        secLastClickTime = secCurrentTime;
        toCheckSecret();
        Logger.w("secretClickStr:" + secretClickStr);
    }

    /**
     * Shows what has been typed and unlocks as soon as the whole string equals secretStr. Extra
     * letters after a match stop it matching until a pause restarts the input.
     */
    public void toCheckSecret() {
        if (secretPassInputText == null) {
            secretPassInputText = viewgroup.findViewById(R.id.secret_pass_input_text);
        }
        secretPassInputText.setText("当前输入的校验码：" + secretClickStr);
        if (secretClickStr.equals(secretStr)) {
            Logger.w("触发强制解锁");
            // Follows the same unlock order as the other paths: clear the lock flag first, then
            // remove the overlays.
            CommonUtils.getInstance().stringCache(CommonUtils.k_IS_LOCKING, "0");
            requestForLockStatus("1");
        }
    }

    /**
     * Maps 1–4 to the letters at indexes 0–3; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public String secretType(int count) {
        return secretStrArr[count - 1];
    }

    public void showLockDialog() {
        dialogLockView.setVisibility(View.VISIBLE);
    }

    public void hideLockDialog() {
        dialogLockView.setVisibility(View.GONE);
    }

    /**
     * The QR views are looked up each time the panel opens, and a new request starts each time.
     */
    public void showCodeLock() {
        codeLockView.setVisibility(View.VISIBLE);
        qrCode = viewgroup.findViewById(R.id.mini_program_code);
        qrTipsText = viewgroup.findViewById(R.id.mini_program_tips);
        requestForQRCode();

        qrTipsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retries only when the label shows the failure text, so taps while the code is
                // loading or shown do nothing.
                if (qrTipsText.getText().equals("获取失败，点我重试")) {
                    Logger.i("重新获取二维码");
                    qrTipsText.setText("二维码生成中...");
                    requestForQRCode();
                }
            }
        });
    }

    public void hideCodeLock() {
        codeLockView.setVisibility(View.GONE);
    }

    public void lockClick() {
        showLockDialog();
    }

    /**
     * Asks the server for a code image for this child: scene is the child id and width is 300.
     */
    private void requestForQRCode() {

        Map<String, String> params = new HashMap<>();
        params.put("scene", CommonUtils.getInstance().childInfo().getId());
        params.put("width", "300");

        MyOkHttp.get().post(this, "restful/AppLoginInfo/getUnlimited", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("debug", statusCode + " getAccessToken " + response);
                try {
                    // fastjson turns the data field into raw image bytes. A missing field or bad
                    // content throws, and the catch below shows the retry label.
                    byte[] data = JSONArray.parseObject(response.getString("data"), byte[].class);
                    // decodeByteArray returns null for bytes it cannot decode, which just clears
                    // the image.
                    Bitmap thumb = BitmapFactory.decodeByteArray(data, 0, data.length);
                    qrCode.setImageBitmap(thumb);
                } catch (JSONException | RuntimeException e) {
                    e.printStackTrace();
                    qrTipsText.setText("获取失败，点我重试");
                }

            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                Log.d("debug", statusCode + " getAccessToken " + responseString);
                qrTipsText.setText("获取失败，点我重试");
            }
        });
    }


    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Fetches the nearest time rule for this child and writes the unlock time into the overlay's
     * text view. Without an overlay or that view it does nothing.
     */
    public void requestForNear() {
        if (viewgroup == null) {
            return;
        }
        final TextView timeText = this.viewgroup.findViewById(R.id.unlock_time);
        if (timeText == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("childrenId", CommonUtils.getInstance().childInfo().getId());

        // The callback writes to timeText, a view that was looked up before the request, so it
        // still points at the same view when the reply arrives.
        MyOkHttp.get().okgoPost("restful/rule/nearby", params, new MyOkHttp.OkgoNetBlock() {
            @Override
            public void onOkgoSuc(Response<String> response) {
                BaseEntity<TimeDuration> baseRaw = GsonHelper.getInstance().fromJsonObject(response.body(), TimeDuration.class);
                if (baseRaw.getCode() == 0) {
                    TimeDuration duration = baseRaw.getData();
                    if (duration != null) {
                        Log.d("debug", " getEndTime :" + duration.getEndTime() + " getRuleDate :" + duration.getRuleDate());

                        String beginTimeStr = duration.getBeginTime();
                        String dateStr = duration.getRuleDate();
                        if (!TextUtils.isEmpty(beginTimeStr)) {
                            // Keeps characters 11–15; for a value shaped yyyy-MM-dd HH:mm:ss that
                            // is the HH:mm part. Strings shorter than 16 characters throw.
                            beginTimeStr = beginTimeStr.substring(11, 16);
                        }
                        if (!TextUtils.isEmpty(dateStr)) {
                            // Keeps characters 5–9, the MM-dd part of a yyyy-MM-dd value.
                            dateStr = dateStr.substring(5, 10);
                        }
                        dateStr = dateStr + " " + beginTimeStr;

                        timeText.setText("设备锁定中，" + dateStr + " 可解锁");
                    } else {
                        timeText.setText("尚未设置解锁时间");
                    }
                } else {
                    // A non-zero code and a network error both show the same message.
                    timeText.setText("服务器打盹了");
                }
            }

            @Override
            public void onOkgoErr(Response<String> response) {
                timeText.setText("服务器打盹了");
            }
        });

    }


    /**
     * 对话框
     */
    private void showAlertDialog() {
        new AlertDialog.Builder(this)
                .setTitle("标题")
                .setIcon(R.mipmap.ic_launcher)
                .setMessage("消息内容")
                .create()
                .show();
    }

    @Override
    protected void onDestroy() {
        // The overlays are added to the window manager rather than to this activity, so each one
        // still present must be removed explicitly. The fields are null after earlier removals,
        // which keeps a view from being removed twice.
        setContentView(R.layout.transparent);
        if (wm != null) {
            if (viewgroup != null) {
                wm.removeView(viewgroup);// 移除全屏视图
            }
            if (unlockSendView != null) {
                wm.removeView(unlockSendView);// 移除请求列表视图
            }
            if (phoneView != null) {
                wm.removeView(phoneView);// 移除电话列表视图
            }
        }
        // Matches the registerReceiver call made in onCreate on both paths.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * * 隐藏viewgroup, 把页面推到后台，做一个1px的view。
     */
    public void hideLockViewTo1px() {

        // Runs on every unlock and every retreat, so the counter may go up more than once for a
        // single lock.
        CommonUtils.getInstance().globalUnlockCount += 1;
        Logger.e("解锁计数：" + CommonUtils.getInstance().globalUnlockCount);

        finish();
        moveTaskToBack(true);

        // 窗口未初始化时无法添加1px视图
        if (px1View == null && wm != null && wmParams != null) {
            // Reuses the shared wmParams, so any overlay added afterwards also gets these flags
            // and the 1x1 size.
            wmParams.flags = 36176680;
            wmParams.width = 1;
            wmParams.height = 1;
            wmParams.gravity = Gravity.LEFT | Gravity.TOP;

            px1View = (ViewGroup) View.inflate(this, R.layout.activity_1px_layout, null);
            wm.addView(px1View, wmParams);
        }
    }

    /**
     * 状态为"1"时解锁
     */
    public final void requestForLockStatus(final String isLock) {
        // Only "1" unlocks; onResume passes "2", which does nothing.
        if (isLock.equals("1")) {
            unlock_view();
        }
    }


    /**
     * Removes the lock and request overlays and nulls their fields so that onDestroy skips them,
     * then retreats to the 1px view. The call list is not removed here; goCall removes it before
     * calling this.
     */
    public void unlock_view() {
        Log.w("debug", "lockStatus-unlock_view:");
        if (wm != null) {
            if (viewgroup != null) {
                wm.removeView(viewgroup);// 移除全屏视图
                viewgroup = null;
            }
            if (unlockSendView != null) {
                wm.removeView(unlockSendView);// 移除请求列表视图
                unlockSendView = null;
            }
        }
        hideLockViewTo1px();
    }

    //判断是否有SIM卡
    public static boolean ishasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        boolean result = true;
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // 没有SIM卡
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
        }
        Log.d("debug", result ? "有SIM卡" : "无SIM卡");
        return result;
    }

    /**
     * Adds the family-number list as a further overlay with the shared wmParams, shows a hint when
     * there is no SIM, and fills the list from the server.
     */
    public void goCall() {
        phoneView = (ViewGroup) View.inflate(this, R.layout.activity_screen_phone, null);
        wm.addView(phoneView, wmParams);
        MyToolBar phoneToolBar = phoneView.findViewById(R.id.my_tool);
        if (phoneToolBar != null) {
            phoneToolBar.setOnTitleClickListener(new MyToolBar.TitleOnClickListener() {
                @Override
                public void onBackClick() {
                    // The back button removes only the list; the lock overlay beneath stays.
                    wm.removeView(phoneView);// 移除电话列表视图
                    phoneView = null;
                }

                @Override
                public void onRightClick() {
                }
            });
        }


        TextView hintText = phoneView.findViewById(R.id.screen_phone_sim_text);
        hintText.setVisibility(ishasSimCard(this) ? View.GONE : View.VISIBLE);

        phoneArr = new ArrayList<>();
        phoneListView = phoneView.findViewById(R.id.screen_phone_list);
        mArrayAdapter = new FamilyPhoneAdapter(this, R.layout.cell_family_phone_layout, phoneArr);
        phoneListView.setAdapter(mArrayAdapter);
        phoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a SIM the tap is ignored and the device stays locked.
                if (!ishasSimCard(MainActivity.this)) {return;}
                wm.removeView(phoneView);
                phoneView = null;
                // The device is unlocked before the call is placed, even if the call permission
                // turns out to be missing or refused.
                CommonUtils.getInstance().stringCache(CommonUtils.k_IS_LOCKING, "0");
                unlock_view();
                FamilyPhoneInfo phoneInfo = phoneArr.get(position);
                String url = "tel:" + phoneInfo.getPhone();
                // Saved so onRequestPermissionsResult can place the call after the user answers
                // the prompt.
                callUrl = url;
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // When the system suggests explaining the permission, the app-details settings
                    // screen opens instead of a prompt, and no call is placed from here.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.CALL_PHONE)) {
                        Toast.makeText(MainActivity.this, "请授权！", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", "com.draviria.young", null);
                        intent.setData(uri);
                        startActivity(intent);
                    } else {
                        // The answer comes back in onRequestPermissionsResult, which dials callUrl
                        // on a grant.
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
                    }
                } else {
                    //拨打电话
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }

            }
        });

        requestForPhoneList();

    }

    /**
     * Adds the unlock-request list as an overlay. It offers seven durations, with 60 minutes
     * pre-selected, and sends the chosen one as an unlock request.
     */
    public void goSendLock() {
        unlockSendView = (ViewGroup) View.inflate(this, R.layout.activity_send_lock, null);
        wm.addView(unlockSendView, wmParams);
        MyToolBar sendTool = unlockSendView.findViewById(R.id.my_tool);
        if (sendTool != null) {
            sendTool.setOnTitleClickListener(new MyToolBar.TitleOnClickListener() {
                @Override
                public void onBackClick() {
                    wm.removeView(unlockSendView);// 移除请求列表视图
                    unlockSendView = null;
                }

                @Override
                public void onRightClick() {
                }
            });
        }


        String[] timeTitleS = {"3分钟", "10分钟", "20分钟", "30分钟", "1小时", "2小时", "24点以前"};
        // Values are minutes and line up by index with the titles; "0" goes with the "until
        // midnight" entry.
        String[] timeValueS = {"3", "10", "20", "30", "60", "120", "0"};
        final List<UnlockTimeDuration> timeDurArr = new ArrayList<>();

        for (int i = 0; i < timeTitleS.length; i++) {
            UnlockTimeDuration obj = new UnlockTimeDuration();
            obj.setTimeTitle(timeTitleS[i]);
            obj.setTimeValue(timeValueS[i]);
            if (timeValueS[i].equals("60")) {
                obj.setSelected(true);
            }
            timeDurArr.add(obj);
        }
        ListView listView = unlockSendView.findViewById(R.id.time_duration_list);
        final SendLockAdapter mArrayAdapter = new SendLockAdapter(this, R.layout.cell_time_duration_layout, timeDurArr);
        listView.setAdapter(mArrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UnlockTimeDuration obj = timeDurArr.get(position);
                for (UnlockTimeDuration durObj : timeDurArr) {
                    // Marks selected only the entries whose value equals the tapped one; the
                    // values are unique, so exactly one entry stays selected.
                    durObj.setSelected(obj.getTimeValue().equals(durObj.getTimeValue()));
                }
                ToastUtil.show(obj.getTimeTitle());
                //刷新选中状态
                mArrayAdapter.notifyDataSetChanged();
            }
        });

        Button sendReqBtn = unlockSendView.findViewById(R.id.send_lock_net_btn);
        sendReqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to 60 if no entry is selected; otherwise the first selected entry
                // wins.
                String timeDurStr = "60";//默认1h
                for (UnlockTimeDuration durObj : timeDurArr) {
                    if (durObj.isSelected()) {
                        timeDurStr = durObj.getTimeValue();
                        break;
                    }
                }
                requestForUnlock(timeDurStr);
                // The request list closes right after the request is sent, whatever its result.
                wm.removeView(unlockSendView);// 移除请求列表视图
                unlockSendView = null;
            }
        });

    }

    /**
     * Posts a temporary unlock rule for this child, with timeRule set to the chosen minutes. The
     * other fields are fixed, and the reply is only logged.
     */
    public void requestForUnlock(String minutes) {
        Map<String, String> params = new HashMap<>();
        params.put("childrenId", CommonUtils.getInstance().childInfo().getId());
        params.put("reason", "临时需要使用手机");
        params.put("timeRule", minutes);
        params.put("timeType", "4");
        params.put("timeMode", "1");
        params.put("setType", "2");
        params.put("status", "1");
        params.put("lockStatus", "1");
        params.put("requestType", "2");
        MyOkHttp.get().post(this, "restful/rule/add", params, new RawResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                Log.d("debug", statusCode + "onSuccess WechatPublicNumber:" + response);


            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Log.d("debug", statusCode + "onFailure WechatPublicNumber:" + error_msg);
            }
        });
    }


    /**
     * Returns true only when the permission is already granted. Otherwise it opens the system
     * prompt and returns false, and the answer arrives later in onRequestPermissionsResult.
     */
    public boolean checkReadPermission(String permission, int requestCode) {
        boolean flag = false;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            flag = true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
        }
        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CALL_PERMISSION) {
            // An empty result array, as when the prompt is dismissed, is treated the same as a
            // denial.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MainActivity.this, "请允许拨号权限后再试", Toast.LENGTH_SHORT).show();
            } else {
                // The permission is granted by now, so checkReadPermission inside call returns
                // true and the call is placed.
                call(callUrl);
            }
        }
    }

    public void call(String phoneNum) {
        if (checkReadPermission(Manifest.permission.CALL_PHONE, REQUEST_CALL_PERMISSION)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneNum));
            startActivity(intent);
        }
    }


    /**
     * Replaces the list contents with the family numbers from the server. The adapter is refreshed
     * only when code is "0", and a failure leaves the list unchanged.
     */
    public void requestForPhoneList() {
        final Map<String, String> params = new HashMap<>();
        params.put("childrenId", CommonUtils.getInstance().childInfo().getId());

        MyOkHttp.get().post("restful/familynumber/selectAll ", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    String code = response.getString("code");
                    response.getString("msg");
                    if (code.equals("0")) {
                        // The list is cleared only after a successful code, so earlier entries
                        // stay if the request fails.
                        org.json.JSONArray array = response.getJSONArray("data");
                        phoneArr.clear();
                        int listLength = array.length();
                        for (int i = 0; i < listLength; i++) {
                            JSONObject obj = array.optJSONObject(i);
                            String name = obj.optString("familyName");
                            String phone = obj.optString("phone");

                            FamilyPhoneInfo familyInfo = new FamilyPhoneInfo();
                            familyInfo.setFamilyName(name);
                            familyInfo.setPhone(phone);
                            // Every entry built here is marked for the lock-screen list.
                            familyInfo.setScreen(true);
                            phoneArr.add(familyInfo);
                        }
                        // mArrayAdapter is the adapter created in goCall, and phoneArr is its
                        // backing list, so this refresh shows the new entries.
                        mArrayAdapter.notifyDataSetChanged();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

            }
        });
    }

}
