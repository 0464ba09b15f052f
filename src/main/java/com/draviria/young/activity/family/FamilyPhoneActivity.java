/*
 * Shows the family phone numbers the parents set for the child, loaded once when the screen is
 * created. The child's id is posted to the family number endpoint. On a code of "0", each element
 * of the data array becomes a FamilyPhoneInfo in the list the adapter holds, and the adapter is
 * told to redraw. Any other code, a JSON error or a failed request shows a toast instead.
 */
package com.draviria.young.activity.family;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.draviria.young.BaseActivity;
import com.draviria.young.R;
import com.draviria.young.adapter.FamilyPhoneAdapter;
import com.draviria.young.bean.FamilyPhoneInfo;
import com.draviria.young.common.MyToolBar;
import com.draviria.young.common.myokhttp.MyOkHttp;
import com.draviria.young.common.myokhttp.response.JsonResponseHandler;
import com.draviria.young.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the family numbers set by the parents. The call icon is left to the lock screen.
 */
public class FamilyPhoneActivity extends BaseActivity {

    private List<FamilyPhoneInfo> phoneArr;
    private FamilyPhoneAdapter mArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_phone);

        MyToolBar toolBar = findViewById(R.id.my_tool);
        setBack(toolBar);

        // Created once and handed to the adapter, so reloads change only its contents.
        phoneArr = new ArrayList<>();
        ListView listView = findViewById(R.id.family_phone_list);
        mArrayAdapter = new FamilyPhoneAdapter(this, R.layout.cell_family_phone_layout, phoneArr);
        listView.setAdapter(mArrayAdapter);

        // Loaded only here and not on resume, so changes the parents make show the next time this
        // screen opens.
        requestForPhoneList();
    }

    private void requestForPhoneList() {
        Map<String, String> params = new HashMap<>();
        params.put("childrenId", CommonUtils.getInstance().childInfo().getId());
        MyOkHttp.get().post(this, "restful/familynumber/selectAll", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("debug", statusCode + " familynumber " + response);
                try {
                    // getString turns a numeric 0 into "0", so either form of code passes. A
                    // missing code or data field throws and ends in the catch.
                    if (response.getString("code").equals("0")) {
                        JSONArray array = response.getJSONArray("data");
                        // Clearing first means the answer replaces the rows rather than adding to
                        // them, so duplicate rows don't build up.
                        phoneArr.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            FamilyPhoneInfo familyInfo = new FamilyPhoneInfo();
                            // optString gives "" for a missing name or phone, so the row shows
                            // blank text rather than failing.
                            familyInfo.setFamilyName(obj.optString("familyName"));
                            familyInfo.setPhone(obj.optString("phone"));
                            // false marks these rows as this screen's list rather than the lock
                            // screen's, so no call image is shown.
                            familyInfo.setScreen(false);
                            phoneArr.add(familyInfo);
                        }
                        mArrayAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(FamilyPhoneActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(FamilyPhoneActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Log.d("debug", statusCode + " familynumber " + error_msg);
                Toast.makeText(FamilyPhoneActivity.this, "获取失败", Toast.LENGTH_LONG).show();
            }
        });
    }
}
