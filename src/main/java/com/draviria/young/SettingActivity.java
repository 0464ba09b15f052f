/*
 * Builds the settings screen as a RecyclerView of rows. Each row is a three-string list holding a
 * key or icon, a label and a row type. The child's bound parents are fetched from the server and
 * spliced in right after the first fixed row. Tapping a fixed row opens usage tips or contact
 * details, or queries the server for the current version. When that version string differs from
 * the installed one, an in-page panel offers to download the APK with FileDownloader into a
 * cleared folder on external storage. The archive is installed only if it has this app's package
 * name and signatures.
 */
package com.draviria.young;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.draviria.young.activity.setting.ContactUsActivity;
import com.draviria.young.activity.setting.UseTipsActivity;
import com.draviria.young.adapter.SettingAdapter;
import com.draviria.young.bean.BindParentInfo;
import com.draviria.young.common.MyToolBar;
import com.draviria.young.common.myokhttp.MyOkHttp;
import com.draviria.young.common.myokhttp.response.JsonResponseHandler;
import com.draviria.young.util.CommonUtils;
import com.draviria.young.util.StringUtil;
import com.draviria.young.util.ToastUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

    /**
     * The adapter gets this list once; configData clears and refills the same instance, so the
     * adapter keeps seeing the current rows.
     */
    private List<List<String>> mDataList;
    private SettingAdapter settingAdapter;
    /**
     * Holds the parent rows (avatar URL, name, type "2"), rebuilt from scratch by configData.
     */
    private List<List<String>> controlList;
    private RelativeLayout updateView;
    private TextView updateTitle,updateContent,updateBtn;
    private ImageView updateClose;
    private String downUrlStr;
    /**
     * Set when a download starts and cleared on completion or error; while set, further taps on
     * the update button are ignored.
     */
    private boolean isDowningApk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        MyToolBar myToolBar = findViewById(R.id.my_tool);
        setBack(myToolBar);
        String[] str_key = new String[]{"set_control","set_tips","set_contact","set_update"};
        String[] str_name  = new String[]{"我的管理端","使用说明","联系我们","系统更新"};
        mDataList = new ArrayList<>();
        controlList = new ArrayList<>();
        // controlList is still empty here, so the first render shows only the four fixed rows of
        // type "1" until requestForControl's response rebuilds the list.
        for (int i=0;i<str_key.length;i++){
            List<String> tempList = new ArrayList<>();
            tempList.add(str_key[i]);
            tempList.add(str_name[i]);
            tempList.add("1");
            mDataList.add(tempList);
            if (i == 0){
                for (int j=0;j<controlList.size();j++){
                    mDataList.add(controlList.get(j));
                }
            }
        }

        RecyclerView recyclerView = findViewById(R.id.setting_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        settingAdapter = new SettingAdapter(mDataList);
        recyclerView.setAdapter(settingAdapter);
        settingAdapter.setOnItemClickLitener(new SettingAdapter.OnItemClickLitener()
        {
            @Override
            public void onItemClick(View view ,int position)
            {
                Log.w("debug","position:"+position);
                // Position 0 is the parent-list heading. Other rows are dispatched by their label,
                // so parent rows whose names match no fixed label do nothing.
                if (position != 0) {
                    String title = mDataList.get(position).get(1);
                    if (title.equals("使用说明")){
                        toUseTip();
                    }else if(title.equals("联系我们")){
                        toContactUs();
                    }else if(title.equals("系统更新")){
                        requestForVersion();
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position)
            {

            }
        });

        requestForControl();

    }

    public void toUseTip(){
        Intent intent_tips = new Intent(this, UseTipsActivity.class);
        startActivity(intent_tips);
    }

    public void toContactUs(){
        Intent intent_contact = new Intent(this, ContactUsActivity.class);
        startActivity(intent_contact);
    }

    //版本更新
    private void  requestForVersion(){
        Map<String,String> map = new HashMap<>();
        map.put("noticeId","3");
        MyOkHttp.get().post(this, "restful/notice/getVersion", map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("debug", statusCode + " userSetting-name " + response);
                try {
                    // The code field is read as a string and compared with "0". A missing field
                    // throws JSONException, which shows the same failure toast as a non-zero code.
                    if (response.getString("code").equals("0")) {
                        JSONObject resultObject = response.getJSONObject("data");
                        String downUrl = resultObject.getString("versionaddress");
                        String versionNum = resultObject.getString("versionnum");
                        String noticeContent = resultObject.getString("noticeContent");
                        updateApp(versionNum,downUrl,noticeContent);
                    } else {
                        Toast.makeText(SettingActivity.this, "查询失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SettingActivity.this, "查询失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Log.d("debug", statusCode + " userSetting " + error_msg);
                Toast.makeText(SettingActivity.this, "查询失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    //获取已绑定的管理端
    public void requestForControl(){
        Map<String, String> param = new HashMap<>();
        param.put("childrenId", CommonUtils.getInstance().childInfo().getId());
        MyOkHttp.get().post(this, "restful/device/selectParentBydevicenumber", param, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("debug", statusCode + " 1 " + response);
                JSONArray arrayObject = null;
                try {
                    // If data is absent or not an array, the caught exception leaves arrayObject
                    // null, and configData then renders no parent rows.
                    arrayObject = response.getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                configData(arrayObject);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Log.d("debug", statusCode + " 2 " + error_msg);
                // The handler's error text is shown to the user unchanged.
                Toast.makeText(SettingActivity.this, error_msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Rebuilds the row list in place: parent rows are parsed first, then the four fixed rows are
     * re-added with the parents inserted after the first one. With two parents the list becomes
     * heading, parent, parent, then the three remaining fixed rows, six rows in all.
     */
    public void configData(JSONArray jsonArray){
        String[] str_key = new String[]{"set_control","set_tips","set_contact","set_update"};
        String[] str_name  = new String[]{"我的管理端","使用说明","联系我们","系统更新"};
        mDataList.clear();
        controlList = new ArrayList<>();
        // a missing "data" array means no bound parents
        for (int i=0;jsonArray != null && i<jsonArray.length();i++){
            List<String> tempList = new ArrayList<>();
            Gson gson = new Gson();
            String infoModel_str = null;
            // An element that is not a JSON object throws here and is skipped, so only that parent
            // is missing from the list.
            try {
                infoModel_str = jsonArray.getJSONObject(i).toString();
                Log.w("debug","infoModel-str:"+infoModel_str);

                BindParentInfo infoModel = gson.fromJson(infoModel_str, BindParentInfo.class);
                Log.w("debug","infoModel:"+infoModel.getParentName());
                String name = StringUtil.notNullStr(infoModel.getParentName());
                String icon = StringUtil.notNullStr(infoModel.getHeadportrait());
                // Parent rows put the avatar URL in the first slot, where fixed rows put a key,
                // and mark themselves with type "2" instead of "1".
                tempList.add(icon);
                // A null or empty name is replaced by a placeholder label, so the row never shows
                // blank.
                if (TextUtils.isEmpty(name)){
                    name = "数据异常";
                }
                tempList.add(name);
                tempList.add("2");
                controlList.add(tempList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int i=0;i<str_key.length;i++){
            List<String> tempList = new ArrayList<>();
            tempList.add(str_key[i]);
            tempList.add(str_name[i]);
            tempList.add("1");
            mDataList.add(tempList);
            if (i == 0){
                for (int j=0;j<controlList.size();j++){
                    mDataList.add(controlList.get(j));
                }
            }
        }

        settingAdapter.notifyDataSetChanged();
    }

    /**
     * Resets the cached login and input flags to "0" and closes this screen; the View parameter
     * gives it the signature of a layout click handler.
     */
    public void logout(View view){
        CommonUtils.getInstance().stringCache(CommonUtils.k_IS_LOGIN,"0");
        CommonUtils.getInstance().stringCache(CommonUtils.k_IS_INPUT,"0");
        finish();
    }

    public void updateApp(String newVersion,String downUrl,String remind){
        // The panel opens on any difference between the server version string and the installed
        // version name, not only on a higher version.
        if (!newVersion.equals(CommonUtils.getVersionName(this))){
            String title = "版本更新：" + newVersion;
            String content = "";
            // The notice text uses "#" as a line separator, so "a#b#c" becomes three lines. Empty
            // pieces before the first text are dropped because content is still empty, while later
            // empty pieces become blank lines.
            String[] str_arr = remind.split("#");
            for (String str:str_arr) {
                if(TextUtils.isEmpty(content)) {
                    content = str;
                }else {
                    content = content + "\n" + str;
                }
            }
            initUpdateView(title,content,downUrl);
        }else{
            Toast.makeText(SettingActivity.this,"已是最新版本",Toast.LENGTH_SHORT).show();
        }
    }

    //初始化更新弹框
    private void initUpdateView(String title,String content,final String downUrl){
        // The views are looked up once and reused. The listeners are replaced on each call, so the
        // download button always uses the latest URL.
        if (updateView == null) {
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
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDowningApk) {
                    isDowningApk = true;
                    // The button label starts at 0%, and the progress callback rewrites it as
                    // bytes arrive.
                    updateBtn.setText("下载中（0%）");
                    downApk(downUrl);
                }
            }
        });
        updateClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the panel; a running download keeps going, and its completion
                // still triggers the install.
                updateView.setVisibility(View.GONE);
                if (isDowningApk){
                    ToastUtil.show("后台继续下载中");
                }
            }
        });
    }

    //下载更新
    private void downApk(String urlStr){
        FileDownloader.setup(this);
        // apkPath deletes the folder's earlier files before this task writes app.apk there.
        String path = apkPath() + File.separator + "app.apk";
        FileDownloader.getImpl().create(urlStr)
                .setPath(path)
                .setListener(new FileDownloadLargeFileListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        Log.e("DOWNLOAD_TAG", "pending");
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        // Integer percentage that truncates: 2,500,000 of 10,000,000 bytes gives
                        // 25, and 999 of 1000 gives 99. An unknown length (-1) keeps the last text.
                        if (totalBytes <= 0) return;
                        long progress = soFarBytes * 100 / totalBytes;
                        Log.e("DOWNLOAD_TAG","progress----"+progress);
                        updateBtn.setText("下载中（"+progress+"%）");
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        Log.e("DOWNLOAD_TAG", "paused");
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // On completion the panel is hidden and the file goes to installAPK, which
                        // refuses it unless the package and signature check passes.
                        Log.e("DOWNLOAD_TAG","completed----------"+task.getPath());
                        isDowningApk = false;
                        updateView.setVisibility(View.GONE);
                        installAPK(task.getPath());
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        isDowningApk = false;
                        // Clearing the flag and relabelling the button lets the next tap start a
                        // fresh download.
                        updateBtn.setText("再次尝试");
                        Toast.makeText(SettingActivity.this,"下载错误",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        // Called when a task with the same URL and path is already queued or
                        // running; it is only logged.
                        Log.e("DOWNLOAD_TAG", "warn--:在下载队列中(正在等待/正在下载)已经存在相同下载连接与相同存储路径的任务");
                    }
                }).start();
    }

    /**
     * Returns the AppApdate folder on external storage, or null when storage is not mounted. It
     * creates the folder if needed, or else deletes the regular files inside it and leaves
     * subfolders alone.
     */
    private String apkPath(){
        String latestApkPath = null;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sd = Environment.getExternalStorageDirectory();
            String path = sd.toString() + File.separator + "AppApdate";
            File file = new File(path);
            if (!file.exists() || !file.isDirectory()) {
                file.mkdir();
            } else {//删除文件夹下所有文件
                File[] files = file.listFiles();
                // listFiles can return null, which is handled as an empty folder.
                for (File f:files != null ? files : new File[0]) {
                    if (f.isFile())
                        f.delete();//删除文件
                }
            }
            latestApkPath = file.getAbsolutePath();//返回SD卡的路径
        }
        return latestApkPath;
    }

    private void installAPK(String path){
        File apkFile = new File(path);
        // A missing file, or an archive that fails the signature check, stops here with a failure
        // toast before the installer opens.
        if (!apkFile.exists() || !isSignedLikeThisApp(apkFile.getAbsolutePath())) {
            Toast.makeText(SettingActivity.this, "kiwi少年派更新失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri contentUri;
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(SettingActivity.this, "com.draviria.young.provider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } else {
            contentUri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(contentUri,"application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * True only when the archive parses, has signatures, declares this app's package name and
     * carries a signature array equal, element by element and in order, to the installed
     * package's.
     */
    private boolean isSignedLikeThisApp(String path){
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package info cannot be found, the archive counts as a mismatch.
            return false;
        }
    }
}
