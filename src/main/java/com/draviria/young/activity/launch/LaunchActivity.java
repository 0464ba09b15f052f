/*
 * Shows the launch layout, then after a two-second pause on a background thread opens the home
 * screen and finishes itself, so back does not return here.
 */
package com.draviria.young.activity.launch;

import android.content.Intent;
import android.os.Bundle;

import com.draviria.young.BaseActivity;
import com.draviria.young.HomeActivity;
import com.draviria.young.R;

public class LaunchActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        new Thread() {  //子线程
            @Override
            public void run() {
                try {
                    // The sleep runs off the main thread so the layout is not blocked; if it is
                    // interrupted, the catch logs it and the home screen is never opened.
                    sleep(2000);
                    Intent intent =new Intent(getApplicationContext(), HomeActivity.class);
                    startActivity(intent);
                    finish(); //关闭当前活动
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
