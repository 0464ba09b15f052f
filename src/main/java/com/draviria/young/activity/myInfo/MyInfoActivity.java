/*
 * Shows the child's profile and sends each row to the screen that edits it. onResume first draws
 * the cached ChildInfo from CommonUtils, then asks the server for fresh data, which
 * requestForChildInfo writes into that same ChildInfo. On success the views are drawn again from
 * it. Every return from an edit screen resumes this one, so an edit shows up after the refresh.
 */
package com.draviria.young.activity.myInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import anet.channel.GlobalAppRuntimeInfo;

import com.bumptech.glide.Glide;
import com.draviria.young.BaseActivity;
import com.draviria.young.R;
import com.draviria.young.bean.ChildInfo;
import com.draviria.young.common.GlideCircleTransform;
import com.draviria.young.common.MyToolBar;
import com.draviria.young.common.myokhttp.MyOkHttp;
import com.draviria.young.common.myokhttp.response.MyFinishBlock;
import com.draviria.young.util.CommonUtils;

/**
 * The child's profile: avatar, name, sex and phone, fetched again on every resume. The rows open
 * the edit screens and the QR code screen.
 */
public class MyInfoActivity extends BaseActivity {

    private ImageView avatarImg;
    private TextView nameText;
    private TextView sexText;
    private TextView phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);

        MyToolBar toolBar = findViewById(R.id.my_tool);
        setBack(toolBar);

        avatarImg = findViewById(R.id.my_info_avatar);
        nameText = findViewById(R.id.my_info_name);
        sexText = findViewById(R.id.my_info_sex);
        phoneText = findViewById(R.id.my_info_phone);

        // Each row's whole view is the tap target. The screens it starts send nothing back, so the
        // refresh in onResume is what picks up their edits.
        findViewById(R.id.my_info_name_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyInfoActivity.this, SetNameActivity.class));
            }
        });
        findViewById(R.id.my_info_sex_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyInfoActivity.this, SetSexActivity.class));
            }
        });
        findViewById(R.id.my_info_phone_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyInfoActivity.this, SetPhoneActivity.class));
            }
        });
        findViewById(R.id.my_info_qr_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyInfoActivity.this, MyQRCodeActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drawing the cached values before the request keeps the screen filled while the request
        // runs and if it fails.
        showInfo();
        MyOkHttp.get().requestForChildInfo(new MyFinishBlock() {
            @Override
            public void finishBlock(boolean isSuccess, String message) {
                // On failure the cached values stay on screen, and the message is not shown.
                if (isSuccess) {
                    showInfo();
                }
            }
        });
    }

    private void showInfo() {
        // childInfo() is read fresh on each call, so the second call picks up the fields
        // requestForChildInfo has just set.
        ChildInfo childInfo = CommonUtils.getInstance().childInfo();
        nameText.setText(childInfo.getName());
        sexText.setText(childInfo.sexDes());
        phoneText.setText(childInfo.getPhone());
        // error() puts the default avatar in place when the header URL cannot be loaded, and the
        // circle transform crops the loaded image round.
        Glide.with(GlobalAppRuntimeInfo.getContext())
                .load(childInfo.getHeaderUrl())
                .error(R.mipmap.avatar_default)
                .transform(new GlideCircleTransform(GlobalAppRuntimeInfo.getContext()))
                .into(avatarImg);
    }
}
