/*
 * Common base for the app's screens. On creation it reports the app start to the push agent, makes
 * the status bar translucent and locks portrait. It forwards resume and pause to the analytics
 * agent, and it offers helpers that wire or reshape the shared MyToolBar.
 */
package com.draviria.young;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draviria.young.common.MyToolBar;
import com.draviria.young.util.UtilsStyle;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("debug", "BaseActivity-----onCreate:" + getLocalClassName());
        PushAgent.getInstance(this).onAppStart();
        barChange();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏显示

    }

    /**
     * Swaps the back icon for the back text and shows the right-hand text.
     */
    public void resetNavView(MyToolBar myToolBar){
        ImageView backBtn = myToolBar.findViewById(R.id.nav_back_img);
        TextView backText = myToolBar.findViewById(R.id.nav_back_text);
        TextView rightText = myToolBar.findViewById(R.id.nav_right_text);
        backBtn.setVisibility(View.GONE);
        backText.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);

    }

    /**
     * A null toolbar is skipped; the back action finishes the activity and the right action does
     * nothing.
     */
    public void setBack(MyToolBar backText){
        if (backText != null) {
            backText.setOnTitleClickListener(new MyToolBar.TitleOnClickListener() {
                @Override
                public void onBackClick() {
                    finish();
                }

                @Override
                public void onRightClick() {

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below; subclasses that override either method need their
        // super call to keep the pair.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * ApplyAddActivity and InfoInputActivity call super.onCreate before setContentView, so this
     * runs before their layouts are set.
     */
    public void barChange(){
        QMUIStatusBarHelper.translucent(this);
        UtilsStyle.statusBarLightMode(this);
    }
}
