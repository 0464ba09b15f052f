/*
 * Lets the user edit the child's name and submit it to the server. When a current name exists, it
 * is shown as the input hint. Tapping the toolbar's right action checks the text and posts it with
 * the child id to the user-setting endpoint. The screen closes only when the response code is "0".
 */
package com.draviria.young.activity.myInfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.draviria.young.BaseActivity;
import com.draviria.young.R;
import com.draviria.young.common.ClearEditText;
import com.draviria.young.common.MyToolBar;
import com.draviria.young.common.myokhttp.MyOkHttp;
import com.draviria.young.common.myokhttp.response.JsonResponseHandler;
import com.draviria.young.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNameActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_name);

        ClearEditText nameInputEdt = findViewById(R.id.set_name_input);
        // The current name goes into the hint, not the text, so submitting without typing leaves
        // the field empty and is rejected below.
        nameInputEdt.setHint(TextUtils.isEmpty(CommonUtils.getInstance().childInfo().getName()) ? "请输入您的姓名" : CommonUtils.getInstance().childInfo().getName());


        MyToolBar toolBar = findViewById(R.id.my_tool);
        resetNavView(toolBar);

        toolBar.setOnTitleClickListener(new MyToolBar.TitleOnClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                String nameStr = nameInputEdt.getText().toString();
                // Only empty input is rejected; a name of only spaces is still sent.
                if (TextUtils.isEmpty(nameStr)) {
                    Toast.makeText(SetNameActivity.this, "请输入姓名", Toast.LENGTH_LONG).show();
                    return;
                }

                requestForSaveInfo(nameStr);
            }
        });
    }

    /**
     * Posts the child id and the new name, and the asynchronous handler decides whether to close
     * the screen. Nothing in the shared child info is updated here.
     */
    private void requestForSaveInfo(String name) {
        Map<String,String> params = new HashMap<>();
        params.put("childrenId", CommonUtils.getInstance().childInfo().getId());
        params.put("childrenName", name);

        MyOkHttp.get().post(this, "restful/ChildrenPersonalInfo/userSetting",
                params,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.d("debug", statusCode + " userSetting-name " + response);
                        try {
                            // The code is read as a string, so a response without "code" raises
                            // JSONException and ends in the failure toast. Any value other than
                            // "0" keeps the screen open so the user can retry.
                            if (response.getString("code").equals("0")) {
                                Toast.makeText(SetNameActivity.this, "提交成功", Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                Toast.makeText(SetNameActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SetNameActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Network or HTTP failures show the same failure toast as a rejected
                        // response.
                        Log.d("debug", statusCode + " userSetting " + error_msg);
                        Toast.makeText(SetNameActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                    }
                });
    }
}
