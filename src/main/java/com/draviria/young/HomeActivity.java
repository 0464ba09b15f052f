/*
 * Drives the main screen of the child device. Each resume sends the user through authorization,
 * login and info-input screens until each cached flag reads "1". It then starts the background
 * services, refreshes the child's name and avatar, and shows the next scheduled lock time.
 * Notification and overlay permissions are checked next, one blocking dialog at a time. Only when
 * both pass does it check for an app update and reset the TcpUtils lock state. Screen on/off
 * broadcasts update TcpUtils.isLockedForSystem and reconnect. The update path runs
 * requestForVersion, updateApp, initUpdateView, downApk and installAPK, and shares the
 * isShowingForVer and isDowningApk flags so the check and the download are not repeated.
 */
package com.draviria.young;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import anet.channel.GlobalAppRuntimeInfo;

import com.bumptech.glide.Glide;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.draviria.young.activity.family.FamilyPhoneActivity;
import com.draviria.young.activity.login.LoginActivity;
import com.draviria.young.activity.login.SystemAuthorityActivity;
import com.draviria.young.activity.myInfo.MyInfoActivity;
import com.draviria.young.adapter.HomeMenuAdapter;
import com.draviria.young.app.MyApplication;
import com.draviria.young.bean.BaseEntity;
import com.draviria.young.bean.HomeMenu;
import com.draviria.young.bean.TimeDuration;
import com.draviria.young.common.GlideCircleTransform;
import com.draviria.young.common.dialog.AlertDialog;
import com.draviria.young.common.myokhttp.MyOkHttp;
import com.draviria.young.common.myokhttp.response.JsonResponseHandler;
import com.draviria.young.common.myokhttp.response.MyFinishBlock;
import com.draviria.young.scoket.AlarmService;
import com.draviria.young.util.CommonUtils;
import com.draviria.young.util.DeviceIdUtil;
import com.draviria.young.util.GsonHelper;
import com.draviria.young.util.Logger;
import com.draviria.young.util.NetWorkStateReceiver;
import com.draviria.young.util.PreferenceUtil;
import com.draviria.young.util.TcpUtils;
import com.draviria.young.util.ToastUtil;
import com.draviria.young.util.WindowUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

    private View openLl;
    private ImageView homeAvatar;
    private RelativeLayout updateView;
    private TextView updateTitle;
    private TextView updateContent;
    private TextView updateBtn;
    private ImageView updateClose;

    private Button btn_connect;
    private Button btn_disconnect;
    private Button btn_send;
    private ListView menuListView;
    private List<HomeMenu> menuArr;
    private HomeMenuAdapter mArrayAdapter;
    NetWorkStateReceiver netWorkStateReceiver;

    private long MIN_CLICK_INTERVAL = 1000;
    private long MIN_CLICK = 6;
    private int mSecretNumber;
    private long mLastClickTime;
    /**
     * Request code given to startActivityForResult when opening the system overlay settings
     * screen; onActivityResult handles only this code.
     */
    private int REQUEST_CODE_OVERLAY = 0x1;

    /**
     * Set to true as soon as updateApp runs and cleared only when a download completes or fails.
     * While it is true, onResume skips requestForVersion, so the server is asked at most once
     * until then for this activity instance.
     */
    private boolean isShowingForVer = false;
    /**
     * Keeps the lost-session dialog from stacking when several child-info requests fail in a row
     * across resumes; the dialog's only button clears it.
     */
    private boolean isShowingForLogin = false;
    /**
     * True from the update button click until the download completes or errors. It ignores further
     * taps on the button, and it makes the close button show a toast that the download goes on.
     */
    private boolean isDowningApk = false;
    private String downUrlStr ;
    private static final String GITHUB = "github: https://code.example/developer";
    private static final String GITHUB_URL = "https://code.example/developer";
     TextView developer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        // init looks up views with findViewById, so it must run after setContentView has inflated
        // the layout, or every lookup would return null.
        init();

        // Restore the saved device string
        String deviceId = PreferenceUtil.readString(this, "common", "childDevice");
        // Only a non-empty stored value overwrites the in-memory device string. onResume writes
        // the value back on each resume, so it survives a process restart.
        if (deviceId != null && deviceId.length() != 0) {
            CommonUtils.getInstance().deviceStr = deviceId;
        }

        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so it listens for the whole life of the
        // activity and not only while it is in the foreground.
        registerReceiver(netWorkStateReceiver, filter);

        System.out.println("\u6ce8\u518c");

        CommonUtils.getInstance().stringCache("test_key1", "test value222222222222222");
        String stringCache1 = CommonUtils.getInstance().getStringCache("test_key1");
        Log.d("debug", "value:" + stringCache1);

        IntentFilter screenOnOff = new IntentFilter();
        screenOnOff.addAction(Intent.ACTION_SCREEN_ON);
        screenOnOff.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts are delivered only to receivers registered at runtime, not
        // to ones declared in the manifest, which is why this registration happens in code.
        registerReceiver(receiver, screenOnOff);

        Logger.i("DeviceIdUtil.getDeviceId(this):" + DeviceIdUtil.getDeviceId(this));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key consumes it, so back never finishes this screen; leaving
        // it goes through other paths such as moveToBack.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("debug", "home-onResumeonResumeonResumeonResume");

        String deviceStr = CommonUtils.getInstance().deviceStr;
        // The empty check keeps an unset device string from replacing a good stored value with an
        // empty one.
        if (deviceStr != null && deviceStr.length() != 0) {
            PreferenceUtil.write(this, "common", "childDevice", String.valueOf(CommonUtils.getInstance().deviceStr));
        }

        // Walk through authorization, login and info input in order
        String is_auth = CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_AUTH);
        // Each gate starts its screen and returns at once. The later gates and the rest of
        // onResume run only when the user comes back with every flag equal to "1".
        if (!is_auth.equals("1")) {
            Intent intent = new Intent(this, SystemAuthorityActivity.class);
            startActivity(intent);
            return;
        }

        String is_login = CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_LOGIN);
        if (!is_login.equals("1")) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
        }

        String isinput = CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_INPUT);
        if (!isinput.equals("1")) {
            Intent intent = new Intent(this, InfoInputActivity.class);
            startActivity(intent);
            return;
        }

        MyApplication application = new MyApplication();
        application.setSendSucInterface(sendSucInterface);

        // Both services are started on every resume that passes the gates. startService on a
        // service that is already running delivers another start command; it does not create a
        // second instance.
        startService(new Intent(this, KeepAliveService.class));
        Intent alarmIntent = new Intent(this, AlarmService.class);
        startService(alarmIntent);

        // Marks control as possible only after authorization, login and info input have all
        // passed.
        CommonUtils.getInstance().stringCache(CommonUtils.k_IS_CAN_CONTROL, "1");

        // Refreshes the cached child info from the server. On success the name and avatar are
        // drawn again from CommonUtils.childInfo(), the same source init read from when the screen
        // was created.
        MyOkHttp.get().requestForChildInfo(new MyFinishBlock() {
            @Override
            public void finishBlock(boolean isSuccess, String message) {
                if (isSuccess) {
                    String name = CommonUtils.getInstance()
                            .childInfo()
                            .getName();
                    TextView infoTv = findViewById(R.id.name_home);
                    infoTv.setText(name);

                    // Glide is given the application-wide context from GlobalAppRuntimeInfo, so
                    // this load follows the application lifecycle rather than this activity's.
                    Glide.with(GlobalAppRuntimeInfo.getContext())
                            .load(CommonUtils.getInstance().childInfo().getHeaderUrl())
                            .error(R.mipmap.avatar_default)
                            .transform(new GlideCircleTransform(GlobalAppRuntimeInfo.getContext()))
                            .into(homeAvatar);
                }else {
                    // Session was taken over by another device
                    if(message.equals("\u767b\u5f55\u5931\u6548")){
                        if(!isShowingForLogin){

                            isShowingForLogin = true;
                            // Not cancelable, so the only way out is the positive button, which
                            // clears the guard flag and leads to login.
                            AlertDialog alertDialog = new AlertDialog(HomeActivity.this).builder()
                                    .setTitle("\u767b\u5f55\u5f02\u5e38")
                                    .setMsg("\u5f53\u524d\u8d26\u53f7\u5df2\u5728\u53e6\u4e00\u53f0\u8bbe\u5907\u767b\u5f55")
                                    .setCancelable(false)
                                    .setPositiveButton("\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            isShowingForLogin = false;
                                            // The login flag is cleared before the login screen
                                            // opens, so the login gate in onResume sends the user
                                            // back to login on every later resume until a new
                                            // login sets it again.
                                            CommonUtils.getInstance().stringCache(CommonUtils.k_IS_LOGIN, "0");
                                            Intent login = new Intent(HomeActivity.this, LoginActivity.class);
                                            startActivity(login);
                                        }
                                    });
                            alertDialog.show();
                        }
                    }
                }
            }
        });

        // Runs before the permission checks, so the lock time text is refreshed even when a
        // permission dialog below stops the rest of onResume.
        requestForNear();

        // Overlay permission is checked only when notifications are already enabled, so at most
        // one permission dialog shows per resume. The return after each dialog skips the version
        // check and the TCP reset until the permission is granted and onResume runs again.
        if (!isNotificationEnabled(this)) {
            AlertDialog alertDialog = new AlertDialog(this).builder()
                    .setTitle("\u6743\u9650\u7533\u8bf7")
                    .setMsg("kiwi\u5c11\u5e74\u6d3e\u7533\u8bf7\u4f7f\u7528\u901a\u77e5\u6743\u9650")
                    .setCancelable(false)
                    .setPositiveButton("\u5141\u8bb8", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            gotoSetNotification();
                        }
                    })
                    .setNegativeButton("\u62d2\u7edd", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Refusing sends the task to the background instead of finishing. The
                            // next time the app comes forward, onResume runs again and shows the
                            // same dialog.
                            moveToBack();
                        }
                    });
            alertDialog.show();
            return;
        } else {
            if (!isFloatEnabled(this)) {

                AlertDialog alertDialog = new AlertDialog(this).builder()
                        .setTitle("\u6743\u9650\u7533\u8bf7")
                        .setMsg("kiwi\u5c11\u5e74\u6d3e\u7533\u8bf7\u4f7f\u7528\u60ac\u6d6e\u7a97\u6743\u9650")
                        .setCancelable(false)
                        .setPositiveButton("\u5141\u8bb8", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                gotoSetFloat();
                            }
                        })
                        .setNegativeButton("\u62d2\u7edd", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                moveToBack();
                            }
                        });
                alertDialog.show();

                return;
            } else {
                // Skips the version request while an update prompt or download from an earlier
                // resume is still active.
                if (!isShowingForVer) {
                    requestForVersion();
                }
                // Clears both the TcpUtils flag and the cached locking flag before reconnecting,
                // so the monitor restarts from an unlocked state.
                TcpUtils.getInstance().isLocked = false;
                CommonUtils.getInstance().stringCache(CommonUtils.k_IS_LOCKING, "0");
                TcpUtils.getInstance().reConnectMonitor(false, true);
            }

        }
    }

    public void moveToBack() {
        // Passing true moves the whole task to the back even when this activity is not its root;
        // the activity itself keeps running.
        moveTaskToBack(true);

    }



    @Override
    public void onPause() {
        super.onPause();

    }


    /**
     * An intent with an explicit component is needed, because getComponent() returns null for an
     * implicit intent and getClassName() would then throw. When not logged in, the intent is
     * pointed at SystemAuthorityActivity, and the original target class name travels in the
     * "className" extra.
     */
    public void startActivityAfterLogin(Intent intent) {
        // Route through the authority screen when not logged in, remembering the target
        boolean isLogin = CommonUtils.getInstance().isLogin();
        if (!isLogin) {
            ComponentName componentName = new ComponentName(HomeActivity.this, SystemAuthorityActivity.class);
            intent.putExtra("className", intent.getComponent().getClassName());
            intent.setComponent(componentName);
            super.startActivity(intent);
        } else {
            super.startActivity(intent);
        }
    }


    /**
     * Registered only for screen on and screen off, so any action other than off is screen on.
     * Both branches reconnect with the same arguments; only isLockedForSystem differs.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.w("debug", "\u9996\u9875-onReceive-\u624b\u673a\u9501\u5c4f\u5566");
                TcpUtils.getInstance().isLockedForSystem = true;
                TcpUtils.getInstance().reConnectMonitor(false,true);

            } else {
                Log.e("debug", "\u9996\u9875-onReceive-\u624b\u673a\u89e3\u9501\u5566");
                TcpUtils.getInstance().isLockedForSystem = false;
                TcpUtils.getInstance().reConnectMonitor(false,true);

            }
        }
    };


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            NetworkInfo activeNetInfo = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);

            if (activeNetInfo != null) {
                if (!activeNetInfo.isConnected() && !wifiNetworkInfo.isConnected()) {
                    mobileNetworkInfo.isConnected();
                }
            }
        }
    };

    // Refreshes the next lock time when the time table changes
    private MyApplication.SendSucInterface sendSucInterface = new MyApplication.SendSucInterface() {
        @Override
        public void sendSuc() {
            Log.w("debug",  "\u9996\u9875-\u65f6\u95f4\u7ba1\u7406\u8868\u53d8\u5316\u4e86\uff0c\u5f00\u59cb\u66f4\u65b0\u9501\u5c4f\u65f6\u95f4");
            // Called when MyApplication reports a successful send. It repeats the same lock-time
            // request that onResume makes, so the text follows changes to the schedule.
            requestForNear();
        }
    };

    /**
     * Fills the name and avatar from the child info cached at creation time. It may be stale until
     * the requestForChildInfo call in onResume returns and redraws them.
     */
    private void init() {

        openLl = findViewById(R.id.open_ll);

        homeAvatar = findViewById(R.id.home_avatar);
        homeAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("debug", "\u70b9\u51fb\uff1a\u5934\u50cf");
                headerClick();
            }
        });


        btn_connect = findViewById(R.id.btn_connect);
        btn_disconnect = findViewById(R.id.btn_disconnect);
        btn_send = findViewById(R.id.btn_send);


        menuListView = findViewById(R.id.list_view);

        // The order of entries matters, because menuClick maps list positions 0 to 3 to screens in
        // this same order. Adding or reordering items here needs a matching change in menuClick.
        menuArr = new LinkedList<>();
        menuArr.add(new HomeMenu("\u65f6\u95f4\u8868", R.mipmap.icon_shijianguanli));
        menuArr.add(new HomeMenu("\u4eb2\u60c5\u53f7\u7801", R.mipmap.icon_qinqinghao));
        menuArr.add(new HomeMenu("\u8bbe\u7f6e", R.mipmap.icon_shezhi));
        menuArr.add(new HomeMenu("\u63d0\u9192", R.mipmap.icon_tixing));

        mArrayAdapter = new HomeMenuAdapter(HomeActivity.this, R.layout.home_menu_layout, menuArr);
        menuListView.setAdapter(mArrayAdapter);
        menuListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, // The ListView where the click happened
                                    View v, // The view that was clicked within the ListView

                                    int position, // The position of the view in the list
                                    long id // The row id of the item that was clicked
            ) {
                // With no header views added to this list, the clicked position is the index into
                // menuArr that menuClick expects.
                menuClick(position);

            }

        });


        LinearLayout qr_code_ll = findViewById(R.id.qr_code);
        qr_code_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMyInfo();
            }
        });

        String name = CommonUtils.getInstance()
                .childInfo()
                .getName();
        TextView infoTv = findViewById(R.id.name_home);
        infoTv.setText(name);

        Glide.with(GlobalAppRuntimeInfo.getContext())
                .load(CommonUtils.getInstance().childInfo().getHeaderUrl())
                .error(R.mipmap.avatar_default)
                .transform(new GlideCircleTransform(GlobalAppRuntimeInfo.getContext()))
                .into(homeAvatar);
    }


    /**
     * Positions outside 0 to 3 match no case, so the click does nothing.
     */
    private void menuClick(int type) {
        switch (type) {
            case 0:
                toTimeTab();
                break;
            case 1:
                toPhoneNum();
                break;
            case 2:
                toSet();
                break;
            case 3:
                toRemind();
                break;
        }
    }

    /**
     * Asks the user to exempt the app from battery optimization.
     *
     * @param activity
     */
    private void ignoreBatteryOptimization(Activity activity) {

        // The battery optimization exemption exists only from API 23, so on older versions this
        // method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
            // The system request screen opens only when the app is not yet exempt, so it is not
            // shown again once the user has allowed it.
            if (!hasIgnored) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                startActivity(intent);
            }
        }

    }


    private void toTimeTab() {
        Intent intent = new Intent(this, TimeTableActivity.class);
        startActivity(intent);
    }

    private void toSet() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    private void toRemind() {
        Intent intent = new Intent(this, RemindActivity.class);
        startActivity(intent);
    }

    private void toMyInfo() {
        Intent intent = new Intent(this, MyInfoActivity.class);
        startActivity(intent);
    }

    private void toPhoneNum() {
        Intent intent = new Intent(this, FamilyPhoneActivity.class);
        startActivity(intent);
    }


    private void headerClick() {

    }

    /**
     * Copies the device code to the clipboard.
     */
    private void copyStr() {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard receives the device string with a "code:" prefix; a device string of
        // "A1B2" is copied as "code:A1B2".
        cmb.setText("code:" + CommonUtils.getInstance().deviceStr);
        Toast.makeText(this, "\u590d\u5236\u6210\u529f!", Toast.LENGTH_LONG).show();
    }

    /**
     * Requests the overlay permission, using the MIUI settings page where needed.
     */
    private void requestPermission() {

        // From API 23, when overlays are not yet allowed, the ROM check in WindowUtils chooses the
        // vendor permission screen or the standard overlay settings. The standard screen is opened
        // for a result, which comes back in onActivityResult under REQUEST_CODE_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {


                if (WindowUtils.isMIUIRom()) {

                    Log.w("debug", "6\u662fMIUI");
                    WindowUtils.openMiuiPermissionActivity(this);

                } else {
                    Log.w("debug", "6\u4e0d\u662fMIUI");

                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, REQUEST_CODE_OVERLAY);

                }

            } else {
                Log.w("debug", "6\u6709\u6743\u9650");
            }

        } else {


            // Below API 23 there is no standard overlay settings screen, so only the ROM that
            // WindowUtils detects can be sent to a permission page; any other ROM only logs.
            if (WindowUtils.isMIUIRom()) {
                boolean isEnabled = WindowUtils.isMiuiFloatWindowOpAllowed(this);
                if (isEnabled) {

                    Log.w("debug", "\u5c0f\u4e8e6miui\u6709\u6743\u9650");

                } else {
                    WindowUtils.openMiuiPermissionActivity(this);
                }
                Log.w("debug", "\u5c0f\u4e8e6\u662fMIUI");

            } else {
                Log.w("debug", "\u5c0f\u4e8e6\u4e0d\u662fMIUI");
            }


        }
    }

    private void permission() {
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Toast.makeText(HomeActivity.this, "\u5df2\u52a0\u8f7d\u6743\u9650", Toast.LENGTH_SHORT).show();
                // On a grant, init runs again: it looks up the views anew, builds a new four-item
                // menu and adapter, and reloads the name and avatar.
                init();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(HomeActivity.this, "\u6ca1\u6709\u6743\u9650\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };
        new TedPermission(this)
                .setPermissionListener(permissionListener)
                .setDeniedMessage("\u4f60\u6ca1\u6709\u6743\u9650\uff0c\u9700\u8981\u624b\u52a8\u53bb\u8bbe\u7f6e\u4e00\u4e0b\n\n\u8bf7\u8df3\u8f6c\u53bb\u8bbe\u7f6e")
                .setPermissions("android.permission.SYSTEM_ALERT_WINDOW")
                .check();
    }

    public void requestForParents() {
    }


    /**
     * Loads the next scheduled lock time and shows it.
     */
    public void requestForNear() {

        final TextView near = findViewById(R.id.home_lock_time_text);
        // A layout without this view ends the method here, before any request is sent.
        if (near == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // The child id is read from the cached child info at call time, so this call asks about
        // whichever child that cache holds right now.
        map.put("childrenId", CommonUtils.getInstance()
                .childInfo()
                .getId()
        );
        MyOkHttp.get().okgoPost("restful/rule/nearby", map, new MyOkHttp.OkgoNetBlock() {
            @Override
            public void onOkgoSuc(com.lzy.okgo.model.Response<String> response) {
                BaseEntity baseEntity = GsonHelper.getInstance().fromJsonObject(response.body(), TimeDuration.class);
                // A code of 0 means success. Any other code and a network error both show the same
                // fallback text.
                if (baseEntity.getCode() == 0) {

                    TimeDuration timeDuration = (TimeDuration) baseEntity.getData();
                    if (timeDuration != null) {

                        Log.d("debug", " getEndTime :" + timeDuration.getEndTime()
                                + " getRuleDate :" + timeDuration.getRuleDate());
                        String endTime;
                        String date;
                        endTime = timeDuration.getEndTime();
                        date = timeDuration.getRuleDate();
                        // Keep "HH:mm" of the end time and "MM-dd" of the rule date
                        if (!TextUtils.isEmpty(endTime)) {
                            // For a value shaped yyyy-MM-dd HH:mm:ss, indexes 11 to 15 hold the
                            // hour, colon and minute. A non-empty string shorter than 16
                            // characters would throw StringIndexOutOfBoundsException here.
                            endTime = endTime.substring(11, 16);
                        }

                        if (!TextUtils.isEmpty(date)) {
                            // Indexes 5 to 9 of a yyyy-MM-dd value hold the month, dash and day,
                            // so the date needs at least 10 characters.
                            date = date.substring(5, 10);
                        }
                        String near_str = date + " " + endTime;
                        near.setText("\u8bbe\u5907\u672a\u9501\u5c4f\uff0c" + near_str + " \u5c06\u81ea\u52a8\u9501\u5c4f");
                    } else {
                        near.setText("\u5c1a\u672a\u8bbe\u7f6e\u9501\u5c4f\u65f6\u95f4");
                    }
                } else {
                    near.setText("\u670d\u52a1\u5668\u6253\u76f9\u4e86");
                }
            }

            @Override
            public void onOkgoErr(com.lzy.okgo.model.Response<String> response) {
                near.setText("\u670d\u52a1\u5668\u6253\u76f9\u4e86");
            }
        });
    }


    /**
     * Whether notifications are enabled for the app.
     */
    private boolean isNotificationEnabled(Context context) {

        // Starts as false, so an exception thrown by the check counts as notifications off and
        // leads to the permission dialog in onResume.
        boolean isOpened = false;
        try {
            isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpened;
    }

    private void gotoSetNotification() {

        Intent localIntent = new Intent();
        // From API 26 the package goes in the public extra key. From 21 to 25 the same action
        // takes the package and uid extras that those versions' settings screen reads. Older
        // versions fall back to the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 and above
            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            localIntent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0 - 7.x
            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            localIntent.putExtra("app_package", getPackageName());
            localIntent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            // Older versions: open the app details page
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(localIntent);


    }


    /**
     * Whether the overlay (floating window) permission is granted.
     *
     * @param context
     * @return
     */
    public static boolean isFloatEnabled(Context context) {
        // Before KitKat no check is made and overlays are reported as allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }

        // Below 6.0 the op is checked through AppOpsManager by reflection (op 24 = SYSTEM_ALERT_WINDOW)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                // On API 19 to 22 everything is reached through reflection. It reads the service
                // name string from Context.APP_OPS_SERVICE, fetches that service, and calls
                // AppOpsManager.checkOp. The result is compared with MODE_ALLOWED, which is also
                // read by reflection.
                Class<?> clazz = Class.forName("android.content.Context");
                Field field = clazz.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);

                // APP_OPS_SERVICE is a static field, so the object passed to get is ignored and
                // the class itself works as the argument.
                Object object = field.get(clazz);
                String name = null;

                if (object instanceof String) {
                    name = (String) object;
                } else {
                    return false;
                }

                Method method = clazz.getMethod("getSystemService", String.class);
                object = method.invoke(context, name);
                clazz = Class.forName("android.app.AppOpsManager");
                field = clazz.getDeclaredField("MODE_ALLOWED");
                field.setAccessible(true);

                method = clazz.getMethod("checkOp", int.class, int.class, String.class);
                int value = (Integer) method.invoke(object,
                        24, Binder.getCallingUid(), context.getPackageName());
                if (value != field.getInt(clazz)) {
                    return false;
                }
            } catch (Exception e) {
                // Any reflection failure, such as a missing field or method, counts as not
                // allowed.
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0
            // From API 26 the op is checked by name with checkOpNoThrow, which returns a mode
            // instead of throwing. API 23 to 25 use Settings.canDrawOverlays in the branch below.
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager == null) {
                return false;
            }
            int result = appOpsManager.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(),
                    context.getPackageName());
            if (result != AppOpsManager.MODE_ALLOWED) {
                return false;
            }
        } else {
            if (!Settings.canDrawOverlays(context)) {
                return false;
            }

        }
        // Reached only when the branch for the running API level found nothing blocking.
        return true;
    }

    private void gotoSetFloat() {

        // Takes the same routes as the API 23 branch of requestPermission but does not first check
        // canDrawOverlays. Below 23, a ROM that WindowUtils does not detect gets no screen, so the
        // dialog comes back on the next resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (WindowUtils.isMIUIRom()) {

                Log.w("debug", "6\u662fMIUI");
                WindowUtils.openMiuiPermissionActivity(this);

            } else {
                Log.w("debug", "6\u4e0d\u662fMIUI");

                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_OVERLAY);
            }
        } else {
            if (WindowUtils.isMIUIRom()) {

                WindowUtils.openMiuiPermissionActivity(this);

                Log.w("debug", "\u5c0f\u4e8e6\u662fMIUI");

            } else {
                Log.w("debug", "\u5c0f\u4e8e6\u4e0d\u662fMIUI");
            }
        }

    }

    private void alert() {

    }

    private void sendLock() {

    }

    /**
     * Opens the given URL in a browser.
     *
     * @param url
     */
    private void toUpdate(String url) {
        // This is an implicit VIEW intent, so startActivity throws ActivityNotFoundException when
        // no installed app can open the URL.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }


    /**
     * Checks the server for a newer app version.
     */
    private void requestForVersion() {

        Map<String, String> params = new HashMap<>();
        params.put("noticeId", "3");
        MyOkHttp.get()
                .post(this, "restful/notice/getVersion", params,
                        new JsonResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, JSONObject response) {
                                Log.d("debug", statusCode + " userSetting-name " + response);


                                // A missing data field or key throws JSONException, which is
                                // caught and printed. In that case no prompt is shown and
                                // isShowingForVer stays false, so the next resume asks again.
                                try {
                                    String aCode = response.getString("code");
                                    // The code is compared as a string, so only "0" continues. Any
                                    // other code leaves the version flag untouched and the check
                                    // runs again on the next resume.
                                    if (aCode.equals("0")) {

                                        JSONObject jsonMsg = response.getJSONObject("data");
                                        String downUrl = jsonMsg.getString("versionaddress");


                                        String versionNum = jsonMsg.getString("versionnum");
                                        String noticeinfo = jsonMsg.getString("noticeContent");

                                        updateApp(versionNum, downUrl,noticeinfo);


                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String error_msg) {
                                Log.d("debug", statusCode + " userSetting " + error_msg);
                            }
                        });
    }

    /**
     * Shows the update view when the server version differs from the installed one.
     *
     * @param newVersion
     * @param url
     */
    public void updateApp(String newVersion, final String url,String noticeinfo) {

        // The flag is set before the versions are compared, so even a matching version stops
        // further checks. They resume only after a download completes or fails.
        isShowingForVer = true;

        String name = CommonUtils.getVersionName(this);
        // Any difference in the strings shows the prompt, not only a higher version; "1.2" and
        // "1.10" count as different.
        if (!newVersion.equals(name)) {

            String title = "\u7248\u672c\u66f4\u65b0\uff1a"+newVersion;
            // Notice lines are separated by '#'
            String[] split = noticeinfo.split("#");
            String content = "";
            // Pieces are joined with newlines, and the empty check skips leading empty pieces:
            // "#a#b" splits into "", "a" and "b", and becomes "a\nb".
            for (String str: split){
                if (TextUtils.isEmpty(content)){
                    content = str;
                }else {
                    content = content+"\n"+str;
                }
            }
            initUpdateView(title,content,url);
        }

    }

    private void initUpdateView(String title ,String content ,final String downUrl){
        // The update views are looked up only on first use and then kept, so a later prompt reuses
        // the same references.
        if (updateView == null){
            updateView = findViewById(R.id.home_update_view);
            updateTitle = findViewById(R.id.home_update_title);
            updateContent = findViewById(R.id.home_update_content);
            updateBtn = findViewById(R.id.home_update_btn);
            updateClose = findViewById(R.id.home_update_close);

        }
        downUrlStr = downUrl;
        updateView.setVisibility(View.VISIBLE);
        updateTitle.setText(title);
        updateContent.setText(content);
        // The click listener is replaced on each call, so the button always downloads the URL from
        // the latest prompt.
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDowningApk) {
                    // The flag is set before the download starts, so a second tap while the
                    // download is running is ignored.
                    isDowningApk = true;
                    updateBtn.setText("\u4e0b\u8f7d\u4e2d\uff080%\uff09");
                    downApk(downUrl);
                }
            }
        });

        updateClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the view. A running download goes on, and when it completes
                // the installer still opens.
                updateView.setVisibility(View.GONE);
                if (isDowningApk){
                    ToastUtil.show("\u540e\u53f0\u7ee7\u7eed\u4e0b\u8f7d\u4e2d");
                }
            }
        });

    }

    /**
     * Downloads the APK and installs it when finished.
     *
     * @param url
     */
    private void downApk(String url) {

        // FileDownloader must be set up with a context before getImpl is used. Calling it on every
        // download keeps that order without separate setup.
        FileDownloader.setup(this);
        // The file name is fixed and apkPath empties the folder first, so each download replaces
        // the previous package.
        String path = apkPath() + File.separator + "app.apk";
        FileDownloader.getImpl()
                .create(url)
                .setPath(path)
                .setListener(new FileDownloadLargeFileListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        Log.e("DOWNLOAD_TAG", "pending");

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        // Progress as a percentage 0-100; an unknown length (-1) keeps the last text
                        if (totalBytes <= 0) return;
                        // Multiplying before dividing keeps integer precision: 3,000,000 of
                        // 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25. The long type
                        // keeps large files from overflowing the product.
                        long current = soFarBytes * 100 / totalBytes;
                        Log.e("DOWNLOAD_TAG", "progress----" + current);
                        updateBtn.setText("\u4e0b\u8f7d\u4e2d\uff08"+current +"%\uff09");
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        Log.e("DOWNLOAD_TAG", "paused");

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Log.e("DOWNLOAD_TAG", "completed----------" + task.getPath());
                        // Both flags are cleared on completion, so a later resume can check the
                        // version again and the button can start a new download.
                        isDowningApk = false;
                        isShowingForVer = false;
                        updateView.setVisibility(View.GONE);
                        installAPK(task.getPath());

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // The button's click listener stays in place, so after the error text
                        // appears, a tap runs downApk again with the same URL.
                        isDowningApk = false;
                        isShowingForVer = false;
                        updateBtn.setText("\u518d\u6b21\u5c1d\u8bd5");
                        Toast.makeText(HomeActivity.this, "\u4e0b\u8f7d\u9519\u8bef", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        Log.e("DOWNLOAD_TAG", "warn--:\u5728\u4e0b\u8f7d\u961f\u5217\u4e2d(\u6b63\u5728\u7b49\u5f85/\u6b63\u5728\u4e0b\u8f7d)\u5df2\u7ecf\u5b58\u5728\u76f8\u540c\u4e0b\u8f7d\u8fde\u63a5\u4e0e\u76f8\u540c\u5b58\u50a8\u8def\u5f84\u7684\u4efb\u52a1");

                    }
                })
                .start();

    }


    /**
     * Download directory for the APK; old files in it are deleted.
     *
     * @return the directory path, or null when external storage is not mounted
     */
    private String apkPath() {
        String filePath = null;
        // When external storage is not mounted, nothing is created or deleted and the method
        // returns null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "AppApdate");
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles can return null on an I/O error, so an empty array stands in. Only
                // regular files are deleted; subfolders stay.
                for (File f : files != null ? files : new File[0]) {
                    if (f.isFile()) {
                        f.delete();
                    }
                }
            } else {
                // mkdir creates only the last folder, which works here because the external
                // storage root already exists.
                file.mkdir();
            }
            filePath = file.getAbsolutePath();
        }

        return filePath;
    }



    /**
     * Starts the system installer for the downloaded APK.
     *
     * @param url
     */
    private void installAPK(String url) {
        File file = new File(url);
        // A missing file at the reported path shows a failure toast instead of opening the
        // installer.
        if (!file.exists()) {
            Toast.makeText(HomeActivity.this, "kiwi\u5c11\u5e74\u6d3e\u66f4\u65b0\u5931\u8d25", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        // Android 7.0+ needs a content URI from the FileProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared by the app whose paths cover the
            // download folder; otherwise getUriForFile throws IllegalArgumentException.
            data = FileProvider.getUriForFile(this, "com.draviria.young.provider", file);
            // Gives the installer temporary read access to the content URI; without it, the
            // installer cannot open the file on API 24 and above.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else {
            data = Uri.fromFile(file);
        }
        i.setDataAndType(data, "application/vnd.android.package-archive");
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        // Unregisters exactly the two receivers registered in onCreate. Unregistering a receiver
        // that was never registered would throw IllegalArgumentException.
        unregisterReceiver(netWorkStateReceiver);
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {

        // resultCode is not used; whether the grant happened is read back directly from
        // Settings.canDrawOverlays, and the check runs only on API 23 and above, where that call
        // exists.
        if (requestCode == REQUEST_CODE_OVERLAY) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, "\u6743\u9650\u6388\u4e88\u5931\u8d25\uff0c\u65e0\u6cd5\u5f00\u542f\u60ac\u6d6e\u7a97", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(this, "\u6743\u9650\u6388\u4e88\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
                }
            }


        }

    }
}
