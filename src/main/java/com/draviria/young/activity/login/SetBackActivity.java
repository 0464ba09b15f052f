/*
 * Asks the user to lock the app in the recent-tasks view. Confirming stores "1" under the to-back
 * cache key, which SystemAuthorityActivity reads to set its to-back switch.
 */
package com.draviria.young.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.draviria.young.BaseActivity;
import com.draviria.young.R;
import com.draviria.young.common.MyToolBar;
import com.draviria.young.util.CommonUtils;

public class SetBackActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_back);
        MyToolBar tool = findViewById(R.id.my_tool);
        setBack(tool);

    }



    /**
     * Only shows the instruction toast and changes no state.
     */
    public void toSetClick(View view) {
        Toast.makeText(SetBackActivity.this,"请在多任务窗口锁定少年派", Toast.LENGTH_LONG).show();
    }

    public void setOkClick(View view) {
        CommonUtils.getInstance().stringCache(CommonUtils.k_IS_TOBACK, "1");
        finish();
    }
}
