/*
 * Lets the user pick a start and an end time of day on a three-column wheel (hour, a fixed ":"
 * column, quarter-hour minute) and submit them with a reason. onCreate builds the wheel lists and
 * binds the views. showTime opens the picker and accepts a pick only if isRightTime and isChongDie
 * allow it, which keeps the start strictly before the end. Accepted values live both in the four
 * int fields and in the two TextViews, and the other methods use the emptiness of those TextViews
 * to tell whether a side has been chosen. applySureBtnClick checks the three inputs and posts
 * them.
 */
package com.draviria.young;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.draviria.young.common.MyToolBar;
import com.draviria.young.common.myokhttp.MyOkHttp;
import com.draviria.young.common.myokhttp.response.JsonResponseHandler;
import com.draviria.young.util.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyAddActivity extends BaseActivity {

    /**
     * Stays empty until a start pick is accepted; isChongDie and applySureBtnClick test this
     * emptiness, not the int fields.
     */
    private TextView   startText;
    private TextView   endText;
    private EditText   reasonText;

    private OptionsPickerView pvOptions;
    private List<String>      options1Items;
    private List<String>      options2Items;
    private List<String>      options3Items;

    /**
     * Hour and minute of the last accepted picks, written together with the matching TextView;
     * their initial 0 means nothing until that text is set.
     */
    private int startHH=0;
    private int startMM=0;
    private int endHH=0;
    private int endMM=0;

    private Calendar c = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_apply_add);
        MyToolBar toolBar = findViewById(R.id.my_tool);
        setBack(toolBar);

        LinearLayout startTimeBtn = findViewById(R.id.apply_start_time_view);
        startTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTime(true);
            }
        });

        LinearLayout endTimeBtn = findViewById(R.id.apply_end_time_view);
        endTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTime(false);
            }
        });

        options1Items = new ArrayList<>();
        // Hours 00 through 24, 25 entries; 24 is kept so an end of 24:00 can be chosen, and
        // isRightTime rejects 24 with any minute but 00.
        for (int i = 0; i < 25; i++) {//循环添加小时
            DecimalFormat df = new DecimalFormat("00");
            String hour = df.format(i);
            options1Items.add(hour);
        }
        options2Items = new ArrayList<>();
        options2Items.add(":");

        options3Items = new ArrayList<>();
        // Minutes are limited to quarter hours, so every pick is HH:00, HH:15, HH:30 or HH:45.
        options3Items.add("00");
        options3Items.add("15");
        options3Items.add("30");
        options3Items.add("45");

        startText = findViewById(R.id.apply_start_time_text);
        endText = findViewById(R.id.apply_end_time_text);

        reasonText = findViewById(R.id.apply_reason_text);
    }


    public void showTime(final boolean isStart) {
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The wheel indexes map straight into the lists and the middle index is ignored,
                // e.g. options1=9, options3=2 give "09:30".
                String timeText = options1Items.get(options1) + ":" + options3Items.get(options3);
                // The fields and the text are only written after both checks pass, so a
                // rejected pick leaves the previous value in place.
                int hour = Integer.parseInt(options1Items.get(options1));
                int minute = Integer.parseInt(options3Items.get(options3));
                if (!isRightTime(hour,minute)){
                    Toast.makeText(ApplyAddActivity.this, "时间不合法", Toast.LENGTH_SHORT).show();
                    return;
                }
                //检测是否重叠
                if (isChongDie(hour,minute,isStart)){
                    Toast.makeText(ApplyAddActivity.this, "时间段重叠", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (isStart){
                    startHH = hour;
                    startMM = minute;
                    startText.setText(timeText);
                }else{
                    endHH = hour;
                    endMM = minute;
                    endText.setText(timeText);
                }
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {

            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {
            }
        }).setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("起始时间设定")//标题
                .setSubCalSize(15)//确定和取消文字大小
                .setTitleSize(15)//标题文字大小
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.parseColor("#407CD5"))//确定按钮文字颜色
                .setCancelColor(Color.argb(255 * 4 / 10,0,0,0))//取消按钮文字颜色
                .setTitleBgColor(Color.WHITE)//标题背景颜色 Night mode
                .setBgColor(Color.WHITE)//滚轮背景颜色 Night mode
                .setContentTextSize(15)//滚轮文字大小
                .setLabels("", "", "")//设置选择的三级单位
                .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setCyclic(false, false, false)//循环与否
                .setSelectOptions(0, 0, 0)  //设置默认选中项
                .setOutSideCancelable(false)//点击外部dismiss default true
                .isDialog(true)//是否显示为对话框样式
                .isRestoreItem(true)
                .build();
        pvOptions.setNPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }



    /**
     * Returns true when accepting the pick would leave the start not strictly before the end. The
     * parameters shadow the fields of the same names, so the stored picks are read through this.
     */
    public boolean isChongDie(int startHH,int startMM,boolean isStart) {
        // With no counterpart chosen yet there is nothing to compare, so any pick passes.
        if (TextUtils.isEmpty(startText.getText())&&TextUtils.isEmpty(endText.getText())){
            return false;
        }

        if (isStart&&TextUtils.isEmpty(endText.getText())){
            return false;
        }

        if (!isStart&&TextUtils.isEmpty(startText.getText())){
            return false;
        }
        // the picked time is the start when isStart, otherwise it is the end
        int endHH=isStart?this.endHH:startHH;
        int endMM=isStart?this.endMM:startMM;
        startHH=isStart?startHH:this.startHH;
        startMM=isStart?startMM:this.startMM;

        // Hours are compared first, then minutes, and equal times count as a conflict. Example:
        // stored start 10:30 and picked end 10:15 give equal hours and 30 < 15 is false, so this
        // returns true and the pick is rejected; a picked end of 10:45 returns false.
        if (startHH<endHH){
            return false;
        }else if (startHH==endHH){
            if (startMM<endMM){
                return false;
            }
        }
        return true;
    }

    /**
     * 申请界面-申请按钮
     * @param view
     */
    public void applySureBtnClick(View view){
        if (TextUtils.isEmpty(startText.getText())){
            Toast.makeText(ApplyAddActivity.this, "请选择起始时间", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(endText.getText())){
            Toast.makeText(ApplyAddActivity.this, "请选择终止时间", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(reasonText.getText())){
            Toast.makeText(ApplyAddActivity.this, "请输入申请原因", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String,String> params = new HashMap<>();
        params.put("childrenId", CommonUtils.getInstance().childInfo().getId());
        params.put("reason", reasonText.getText().toString());
        // Times are sent as full timestamps: a fixed date prefix, the HH:mm text and ":00"
        // seconds, so 09:30 becomes "<prefix> 09:30:00".
        params.put("beginTime", "1949-10-01 "+startText.getText()+":00");
        // An end of 24:00 is sent as 00:00:00 on the same date prefix.
        if (endText.getText().equals("24:00")){
            params.put("endTime", "1949-10-01 "+"00:00:00");
        }else{
            params.put("endTime", "1949-10-01 "+endText.getText()+":00");
        }
        // Fixed values sent with every request, unaffected by any input on this screen.
        params.put("timeType", "4");
        params.put("timeMode", "1");
        params.put("setType", "2");
        params.put("status", "1");
        params.put("lockStatus", "1");
        params.put("requestType", "1");
        // The activity finishes only when the response code is "0"; another code, a missing code
        // (JSONException) or a transport failure shows the failure toast and keeps the form open.
        MyOkHttp.get().post(this, "restful/rule/add", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    String code = response.getString("code");
                    if (code.equals("0")){
                        Toast.makeText(ApplyAddActivity.this, "提交成功", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(ApplyAddActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ApplyAddActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Log.d("debug", statusCode + " userSetting " + error_msg);
                Toast.makeText(ApplyAddActivity.this, "提交失败", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Only hour 24 with a non-zero minute is rejected, so 24:00 passes, and so does every hour
     * 0-23 with any minute.
     */
    public boolean isRightTime(int hour,int minute){
        if (hour==24&&minute>0){
            return false;
        }
        return true;
    }
}
