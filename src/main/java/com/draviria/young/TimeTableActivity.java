/*
 * Shows the child's time rules in a list, and the toolbar's right button opens the screen for
 * asking for a new rule. onCreate builds the toolbar and binds one list to the adapter. onResume,
 * which also runs after the first onCreate, posts the child's id to the rule list endpoint and
 * refills that same list from the answer. The list object is created once and only its contents
 * change, so the adapter shows the current rules after notifyDataSetChanged.
 */
package com.draviria.young;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draviria.young.adapter.TimeTableAdapter;
import com.draviria.young.bean.BaseEntity;
import com.draviria.young.bean.ListEntity;
import com.draviria.young.bean.TimeDuration;
import com.draviria.young.common.MyToolBar;
import com.draviria.young.common.myokhttp.MyOkHttp;
import com.draviria.young.common.myokhttp.response.RawResponseHandler;
import com.draviria.young.util.CommonUtils;
import com.draviria.young.util.GsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The child's time rules. The toolbar's right text opens ApplyAddActivity, and the list is
 * reloaded on every resume so a newly added rule shows.
 */
public class TimeTableActivity extends BaseActivity {

    private List<TimeDuration> timeArr;
    private TimeTableAdapter mArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table);

        MyToolBar toolBar = findViewById(R.id.my_tool);
        TextView rightText = toolBar.findViewById(R.id.nav_right_text);
        // The toolbar reports the tap through onRightClick, but the label and its visibility are
        // set here.
        rightText.setText("申请");
        rightText.setVisibility(View.VISIBLE);
        toolBar.setOnTitleClickListener(new MyToolBar.TitleOnClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                Intent intent = new Intent(TimeTableActivity.this, ApplyAddActivity.class);
                startActivity(intent);
            }
        });

        // The adapter keeps this same list object, so later loads must clear and fill it rather
        // than assign a new list.
        timeArr = new ArrayList<>();
        ListView listView = findViewById(R.id.time_table_list);
        mArrayAdapter = new TimeTableAdapter(this, R.layout.cell_time_table_layout, timeArr);
        listView.setAdapter(mArrayAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sends a new request, and each successful answer replaces the whole list.
        requestForTimeList();
    }

    private void requestForTimeList() {
        Map<String, String> params = new HashMap<>();
        // childInfo() must already hold the child's id, which is the only parameter sent.
        params.put("childrenId", CommonUtils.getInstance().childInfo().getId());
        MyOkHttp.get().post(this, "restful/rule/list", params, new RawResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                Log.d("debug", statusCode + " rule-list " + response);
                // fromJsonArray parses the body as a BaseEntity whose data holds a list of
                // TimeDuration. A null result is handled the same way as a non-zero code.
                BaseEntity<ListEntity<TimeDuration>> model = GsonHelper.getInstance().fromJsonArray(response, TimeDuration.class);
                if (model != null && model.getCode() == 0) {
                    timeArr.clear();
                    // A code of 0 with no data or no list leaves the list empty rather than
                    // showing the old rules.
                    if (model.getData() != null && model.getData().getList() != null) {
                        timeArr.addAll(model.getData().getList());
                    }
                    mArrayAdapter.notifyDataSetChanged();
                } else {
                    // On an error the rules already shown stay in place, and only a toast is
                    // added.
                    Toast.makeText(TimeTableActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Log.d("debug", statusCode + " rule-list " + error_msg);
                Toast.makeText(TimeTableActivity.this, "获取失败", Toast.LENGTH_LONG).show();
            }
        });
    }
}
