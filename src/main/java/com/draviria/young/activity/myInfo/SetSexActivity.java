/*
 * Lets the user pick the child's sex from two option rows and submit it. The field sexStr holds
 * the current choice. It is preset from the stored child info, changed by the row click listeners
 * (which also toggle the check-mark images), and read by the toolbar's right action, which posts
 * it to the user-setting endpoint. The value sent is the label text of the chosen row, not the
 * stored code. The screen closes when the server replies with code "0".
 */
package com.draviria.young.activity.myInfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.draviria.young.BaseActivity;
import com.draviria.young.R;
import com.draviria.young.common.MyToolBar;
import com.draviria.young.common.myokhttp.MyOkHttp;
import com.draviria.young.common.myokhttp.response.JsonResponseHandler;
import com.draviria.young.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetSexActivity extends BaseActivity {

    /**
     * Holds the selected sex label; an empty string means nothing is chosen, and the submit action
     * refuses to send in that case.
     */
    private String sexStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_sex);
        // Starts empty here and is set from the stored child info further down in this method.
        sexStr = "";

        MyToolBar toolBar = findViewById(R.id.my_tool);
        resetNavView(toolBar);
        toolBar.setOnTitleClickListener(new MyToolBar.TitleOnClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                if (TextUtils.isEmpty(sexStr)) {
                    Toast.makeText(SetSexActivity.this, "请选择性别", Toast.LENGTH_LONG).show();
                    return;
                }
                requestForSaveInfo(sexStr);
            }
        });

        final LinearLayout boyLayout = findViewById(R.id.set_sex_boy_view);
        final LinearLayout girlLayout = findViewById(R.id.set_sex_girl_view);
        final ImageView boyImg = findViewById(R.id.set_sex_boy_img);
        final ImageView girlImg = findViewById(R.id.set_sex_girl_img);

        // Only the stored value "2" preselects the girl row; any other value, such as "1" or "0",
        // preselects the boy row. For example, "2" makes gender false, which shows girlImg, hides
        // boyImg and sets sexStr to the girl label.
        boolean gender = !CommonUtils.getInstance().childInfo().getSex().equals("2");
        boyImg.setVisibility(gender ? View.VISIBLE : View.GONE);
        girlImg.setVisibility(gender ? View.GONE : View.VISIBLE);
        sexStr = gender ? "男" : "女";

        // Each row click sets the choice and shows only its own check image, so exactly one of the
        // two images stays visible.
        boyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexStr = "男";
                boyImg.setVisibility(View.VISIBLE);
                girlImg.setVisibility(View.GONE);
            }
        });

        girlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexStr = "女";
                boyImg.setVisibility(View.GONE);
                girlImg.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Posts the child id with the chosen label; the stored child info is not updated locally.
     * Unlike the other submit handlers, a successful response is not logged here.
     */
    private void requestForSaveInfo(String sex) {
        Map<String,String> params = new HashMap<>();
        params.put("childrenId", CommonUtils.getInstance().childInfo().getId());
        params.put("sex", sex);

        MyOkHttp.get().post(this, "restful/ChildrenPersonalInfo/userSetting",
                params,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            // A response without "code" goes to the catch block, and any code
                            // other than "0" keeps the screen open for another attempt.
                            if (response.getString("code").equals("0")) {
                                Toast.makeText(SetSexActivity.this, "提交成功", Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                Toast.makeText(SetSexActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SetSexActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Log.d("debug", statusCode + " userSetting " + error_msg);
                        Toast.makeText(SetSexActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                    }
                });
    }
}
