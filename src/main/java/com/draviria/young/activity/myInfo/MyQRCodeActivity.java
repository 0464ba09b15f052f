/*
 * Builds a QR code for the current child and shows it on screen. It first reconciles the shared
 * device string with a stored preference, then rebuilds the shared info map from the name, device,
 * child id and avatar URL. That map is serialized to JSON and drawn as a 260 by 260 bitmap. All of
 * this state lives in the CommonUtils singleton, so other screens see the updated map.
 */
package com.draviria.young.activity.myInfo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.draviria.young.BaseActivity;
import com.draviria.young.R;
import com.draviria.young.common.MyToolBar;
import com.draviria.young.util.CommonUtils;
import com.draviria.young.util.PreferenceUtil;
import com.draviria.young.util.ZXingUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyQRCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);

        MyToolBar toolBar = findViewById(R.id.my_tool);
        setBack(toolBar);

        // This check runs before the stored preference is applied, so the warning reflects the
        // singleton's value on entry even if a saved device string fills it just below.
        if (CommonUtils.getInstance().deviceStr == null || CommonUtils.getInstance().deviceStr.length() <= 0) {
            Log.d("debug","友盟注册失败");
            Toast.makeText(this, "友盟注册失败", Toast.LENGTH_LONG).show();
        }

        String phoneStr = PreferenceUtil.readString(this,"common","childDevice");
        if (phoneStr != null && phoneStr.length() != 0) {
            // A non-empty stored value always replaces the in-memory device string.
            CommonUtils.getInstance().deviceStr = phoneStr;
        }
        String name = CommonUtils.getInstance().childInfo().getName();
        // When the name is empty, the previous infoMap is left unchanged and that older map is
        // what gets encoded below.
        if (name != null && name.length() != 0) {
            Map<String, String> params = new HashMap<>();
            params.put("name",name);
            // Concatenating with an empty string turns a null device into the text "null" rather
            // than a null entry.
            params.put("device",CommonUtils.getInstance().deviceStr + "");
            params.put("childId",CommonUtils.getInstance().childInfo().getId());
            params.put("avatarUrl",CommonUtils.getInstance().childInfo().getWxHeaderUrl());
            Log.w("debug","infoMap：" + params);
            CommonUtils.getInstance().infoMap = params;
        }

        ImageView qrCodeImg = findViewById(R.id.mycode_qr_img);

        JSONObject jsonObject = new JSONObject(CommonUtils.getInstance().infoMap);
        Bitmap bitmap = ZXingUtils.createQRImage(jsonObject.toString(),260, 260);
        qrCodeImg.setImageBitmap(bitmap);
    }
}
