/*
 * Shows a usage-tips screen with two text links that each open PolicyActivity. The two launches
 * differ only in the integer "authType" extra, 1 from the set_auth_policy_text link and 2 from
 * set_auth_secret_text, so PolicyActivity must read that key to tell which document to show.
 */
package com.draviria.young.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draviria.young.BaseActivity;
import com.draviria.young.R;
import com.draviria.young.activity.login.PolicyActivity;
import com.draviria.young.common.MyToolBar;

public class UseTipsActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_tips);
        MyToolBar myToolBar = findViewById(R.id.my_tool);
        setBack(myToolBar);
        TextView textView1 = findViewById(R.id.set_auth_policy_text);
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(UseTipsActivity.this, PolicyActivity.class);
                // The key string and the value 1 must match what PolicyActivity reads; renaming
                // either here silently changes what opens.
                it.putExtra("authType", 1);
                startActivity(it);
            }
        });
        TextView textView2 = findViewById(R.id.set_auth_secret_text);
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(UseTipsActivity.this, PolicyActivity.class);
                it.putExtra("authType", 2);
                startActivity(it);
            }
        });
    }
}
