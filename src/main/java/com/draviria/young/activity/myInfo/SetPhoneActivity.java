/*
 * Lets the user edit the child's phone number, checks its format, and posts it to the same
 * user-setting endpoint used for the other profile fields. The current number appears as the input
 * hint. The toolbar's right action runs an empty check and then a regex check before sending. On a
 * "0" response code, the activity returns result code 2 with the new number under the "phone"
 * extra, then closes.
 */
package com.draviria.young.activity.myInfo;

import android.content.Intent;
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
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPhoneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_phone);

        // Declared final so the anonymous toolbar listener can read it.
        final ClearEditText phoneInputEdt = findViewById(R.id.set_phone_input);
        phoneInputEdt.setHint(TextUtils.isEmpty(CommonUtils.getInstance().childInfo().getPhone()) ? "请输入您的手机号" : CommonUtils.getInstance().childInfo().getPhone());

        MyToolBar toolBar = findViewById(R.id.my_tool);
        resetNavView(toolBar);
        toolBar.setOnTitleClickListener(new MyToolBar.TitleOnClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                String phoneStr = phoneInputEdt.getText().toString();
                // Empty input is checked first, so isPhoneNumber never receives an empty string
                // and the user sees a separate message for it.
                if (TextUtils.isEmpty(phoneStr)) {
                    Toast.makeText(SetPhoneActivity.this, "请输入您的手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!isPhoneNumber(phoneStr)) {
                    Toast.makeText(SetPhoneActivity.this, "请输入合法的手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                requestForSaveInfo(phoneStr);
            }
        });
    }

    /**
     * Pattern.matches requires the whole string to match: eleven digits starting with 1. The first
     * alternative already accepts any two digits after the 1, so the 15 and 18 branches add no
     * cases. For example, "13812345678" matches, while "1381234567" (ten digits) and
     * "+8613812345678" do not.
     */
    public static boolean isPhoneNumber(String mobile) {
        String regex = "(1[0-9][0-9]|15[0-9]|18[0-9])\\d{8}";
        return Pattern.matches(regex,mobile);
    }

    /**
     * phoneStr is final because the response handler places it in the result intent after the
     * request completes.
     */
    private void requestForSaveInfo(final String phoneStr) {
        Map<String,String> params = new HashMap<>();
        params.put("childrenId", CommonUtils.getInstance().childInfo().getId());
        params.put("phonenumber", phoneStr);

        MyOkHttp.get().post(this, "restful/ChildrenPersonalInfo/userSetting",
                params,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.d("debug", statusCode + " userSetting-name " + response);
                        try {
                            // A response without "code" throws and is handled by the catch block,
                            // giving the same failure toast as a non-zero code.
                            if (response.getString("code").equals("0")) {
                                Toast.makeText(SetPhoneActivity.this, "提交成功", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent();
                                intent.putExtra("phone",phoneStr);
                                // Result code 2 and the "phone" key are what the starting activity
                                // receives in its result, so changing either changes what that
                                // caller gets back.
                                setResult(2,intent);
                                finish();
                            } else {
                                Toast.makeText(SetPhoneActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SetPhoneActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Log.d("debug", statusCode + " userSetting " + error_msg);
                        Toast.makeText(SetPhoneActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                    }
                });
    }
}
