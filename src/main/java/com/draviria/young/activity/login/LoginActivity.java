/*
 * Login screen that starts WeChat login from a tap on the logo, but only once
 * write-external-storage is granted. Creation initialises the WeChat helper and asks for storage
 * access at once. Every resume checks the cached login flag. When it reads "1", the screen reports
 * the device to the server, resets and restarts the TCP reconnect monitor, and closes.
 */
package com.draviria.young.activity.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.draviria.young.BaseActivity;
import com.draviria.young.R;
import com.draviria.young.common.dialog.AlertDialog;
import com.draviria.young.common.myokhttp.MyOkHttp;
import com.draviria.young.common.myokhttp.response.JsonResponseHandler;
import com.draviria.young.util.CommonUtils;
import com.draviria.young.util.DeviceIdUtil;
import com.draviria.young.util.Logger;
import com.draviria.young.util.StringUtil;
import com.draviria.young.util.TcpUtils;
import com.draviria.young.wxapi.WxLogin;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private Handler handler;

    private IWXAPI api;

    private ViewGroup viewgroup;
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    //权限请求码
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    //权限
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    /**
     * The WeChat helper is initialised here, before any tap can reach goToWX.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();

        handler = new Handler();
        WxLogin.initWx(this);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

        // This is the first and only in-app permission request; after that, goToWX handles a
        // refusal by sending the user to the system settings page.
        verifyStoragePermissions(this);
    }

    private void initView() {
        LinearLayout logoView = findViewById(R.id.logo_view);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goToWX();
            }
        });
    }

    /**
     * If the permission is missing, a dialog the user cannot cancel is shown. Its allow button
     * opens this app's system settings page and its deny button runs no code of its own. When the
     * permission is granted, WeChat login starts directly.
     */
    public void goToWX() {

        if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            new AlertDialog(LoginActivity.this)
                    .builder()
                    .setTitle("权限申请")
                    .setMsg("kiwi少年派申请开启读写权限")
                    .setCancelable(false)
                    .setPositiveButton("允许", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToSetPermission();
                        }
                    })
                    .setNegativeButton("拒绝", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        } else {

            WxLogin.longWx();
        }
    }

    /**
     * Sends the whole task to the background instead of finishing, so the activity stays alive.
     */
    public void moveToBack() {
        this.moveTaskToBack(true);
    }

    /**
     * Runs on every resume, including the first showing. The flag lookup is compared with equals
     * directly, so getStringCache must return a non-null string here.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.i("33333");
        if (CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_LOGIN).equals("1")) {
            Logger.i("44444");

            updateDevice();
            Toast.makeText(this, "登录成功!" , Toast.LENGTH_LONG).show();
            TcpUtils.getInstance().isConnecting = false;
            TcpUtils.getInstance().reConnectMonitor(true,true);

            // Finishing after a successful login keeps back navigation from returning to this
            // screen.
            finish();
        }
    }

    /**
     * Posts the child id, the cached device string and the local device id to the user-setting
     * endpoint. notNullStr wraps only the two device values; the child id is sent as returned.
     * Both callbacks are empty, so the response is ignored.
     */
    public void updateDevice() {
        Map<String, String> unLockMap = new HashMap<>();
        unLockMap.put("childrenId", CommonUtils.getInstance().childInfo().getId());
        unLockMap.put("devicenumber", StringUtil.notNullStr(CommonUtils.getInstance().deviceStr));
        unLockMap.put("code", StringUtil.notNullStr(DeviceIdUtil.getDeviceId(this)));
        MyOkHttp.get().post(this, "restful/ChildrenPersonalInfo/userSetting", unLockMap, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
            }
        });
    }

    /**
     * NEW_TASK is added to the intent that opens this app's system details page. Because
     * GINGERBREAD directly follows FROYO, the two branches together cover every API level. Newer
     * levels use the public action with a package URI. Older ones name the settings app's details
     * class and pass the package as an extra.
     */
    public void goToSetPermission() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", this.getPackageName(),
                    null));
        } else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName",
                    this.getPackageName());
        }
        startActivity(localIntent);
    }

    //权限处理
    public static void verifyStoragePermissions(Activity activity) {
        // 检测是否有写的权限
        try {
            // Only the write permission is checked, but both read and write are requested together
            // under request code 1.
            int permission = ActivityCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                Log.w("debug","没有写的权限，去申请写的权限，会弹出对话框");
                // requestPermissions returns at once and the system dialog appears asynchronously,
                // so the grant is only seen later when goToWX checks it again.
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
            }
        }catch (Exception e){
            // A failure in the check or request is only logged, and the permission stays
            // unrequested.
            e.printStackTrace();

        }
    }

}
