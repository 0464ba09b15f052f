/*
 * Lists seven unlock durations as selectable rows, with the one-hour row marked at start. A tap
 * moves the mark to the tapped row and refreshes the adapter. The confirm button reads the marked
 * value and only shows it in a toast.
 */
package com.draviria.young.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.draviria.young.BaseActivity;
import com.draviria.young.R;
import com.draviria.young.adapter.SendLockAdapter;
import com.draviria.young.bean.UnlockTimeDuration;
import com.draviria.young.common.MyToolBar;
import com.draviria.young.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SendLockActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_lock);
        MyToolBar tool = findViewById(R.id.my_tool);
        setBack(tool);
        // The title and value arrays are paired by index and must stay the same length, because
        // the loop walks the titles and reads values at the same index. Values are minutes; for
        // example, "60" pairs with the one-hour title, and the last value, "0", pairs with the
        // before-midnight title.
        String[] array = new String[]{"3分钟", "10分钟", "20分钟", "30分钟", "1小时", "2小时", "24点以前"};
        String[] arrayVal = new String[]{"3", "10", "20", "30", "60", "120", "0"};
        final List<UnlockTimeDuration> timeDurArr = new ArrayList<>();
        for (int k = 0; k< array.length; k++){
            UnlockTimeDuration timeDur = new UnlockTimeDuration();
            timeDur.setTimeTitle(array[k]);
            timeDur.setTimeValue(arrayVal[k]);
            // The default mark is chosen by value, so reordering the arrays does not move it.
            if (arrayVal[k].equals("60")){
                timeDur.setSelected(true);
            }
            timeDurArr.add(timeDur);
        }
        final ListView mListView = findViewById(R.id.time_duration_list);
        final SendLockAdapter mArrayAdapter = new SendLockAdapter(this, R.layout.cell_time_duration_layout, timeDurArr);
        mListView.setAdapter(mArrayAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UnlockTimeDuration timeDur = timeDurArr.get(position);
                for (UnlockTimeDuration item: timeDurArr){
                    // Rows are matched by value rather than by identity, so rows sharing a value
                    // would be marked together. With the current unique values, exactly one row
                    // stays marked.
                    item.setSelected(timeDur.getTimeValue().equals(item.getTimeValue()));
                }
                ToastUtil.show(timeDur.getTimeTitle());
                mArrayAdapter.notifyDataSetChanged();
            }
        });
        Button confirmBtn = findViewById(R.id.send_lock_net_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "60" is the fallback if no row is marked, although the list always starts with
                // one marked.
                String val = "60";
                for (UnlockTimeDuration item: timeDurArr){
                    if (item.isSelected()){
                        val = item.getTimeValue();
                        break;
                    }
                }
                ToastUtil.show("val:"+val);
            }
        });
    }
}
