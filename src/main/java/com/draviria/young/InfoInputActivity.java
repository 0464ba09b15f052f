/*
 * Collects a child's profile (name, sex, birth date, grade, phone) and submits it, and the back
 * key cannot close the screen. onCreate starts two child-info requests: the first binds and fills
 * the views through initView when it completes, and the second refills them on success if the
 * views exist. It also registers for push messages when no device token has been stored. The date
 * picker, the grade dialog and SetPhoneActivity each write into their own TextView. sureBtnClick
 * reads those texts back, stores some in preferences and passes them to requestForSaveInfo, whose
 * success caches the input flag and closes the screen.
 */
package com.draviria.young;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.draviria.young.activity.myInfo.SetPhoneActivity;
import com.draviria.young.common.dialog.CommonDialog;
import com.draviria.young.common.myokhttp.MyOkHttp;
import com.draviria.young.common.myokhttp.response.JsonResponseHandler;
import com.draviria.young.common.myokhttp.response.MyFinishBlock;
import com.draviria.young.util.CommonUtils;
import com.draviria.young.util.DeviceIdUtil;
import com.draviria.young.util.PreferenceUtil;
import com.draviria.young.util.StringUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoInputActivity extends BaseActivity {
    /**
     * Held in a field so the item listener in showList can dismiss the dialog that is created
     * after that listener.
     */
    private AlertDialog alertDialog1; //定义下列表框
    private EditText nameInput;
    private RadioGroup sexRadio;
    private TextView  birthdate;
    private TextView    grade;
    private TextView   phoneBtn;
    private TextView    sureBtn;

    /**
     * Label text of the checked sex radio button, set by the listener in initView; while it is
     * null, sureBtnClick refuses to submit.
     */
    private String sexType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_input);
        // initView runs whatever the outcome, so the views are bound even when the request fails;
        // until then every view field is null.
        MyOkHttp.get().requestForChildInfo(new MyFinishBlock() {
            @Override
            public void finishBlock(boolean success, String data) {
                initView();
            }
        });

        // Registration runs only when no childDevice value is stored; sureBtnClick writes that
        // key, so later launches skip this.
        String deviceStr = PreferenceUtil.readString(this, "common", "childDevice");
        if (deviceStr==null||deviceStr.length()==0){
            Log.e("debug", "范德萨范德萨发撒范德萨发大水："+"-------->  ");
            UMConfigure.init(this,"YOUR_UMENG_APP_KEY"
                    ,"Umeng",UMConfigure.DEVICE_TYPE_PHONE,"YOUR_UMENG_MESSAGE_SECRET");
            PushAgent mPushAgent = PushAgent.getInstance(this);
            mPushAgent.register(new IUmengRegisterCallback() {

                @Override
                public void onSuccess(String deviceToken) {
                    //注册成功会返回device token
                    Log.i("debug", "注册成功：deviceToken："+"-------->  " +deviceToken);
                    // The token is only kept in memory here; sureBtnClick writes it to preferences
                    // and requestForSaveInfo sends it as devicenumber.
                    CommonUtils.getInstance().deviceStr = deviceToken;
                }

                @Override
                public void onFailure(String s, String s1) {
                    Log.e("debug", "注册失败："+"-------->  "+"s:"+s+",s1:"+s1);
                }
            });
        }

        MyOkHttp.get().requestForChildInfo(new MyFinishBlock() {
            @Override
            public void finishBlock(boolean success, String data) {
                if (success){
                    // Covers this request finishing before the first one has bound the views; in
                    // that case initView fills them itself from the same child info.
                    if (nameInput!=null){
                        nameInput.setText(StringUtil.notNullStr(CommonUtils.getInstance().childInfo().getName()));
                        phoneBtn.setText(StringUtil.notNullStr(CommonUtils.getInstance().childInfo().getPhone()));

                        RadioButton rbtnBoy = findViewById(R.id.radio_boy);
                        RadioButton rbtnGirl = findViewById(R.id.radio_girl);
                        if (StringUtil.notNullStr(CommonUtils.getInstance().childInfo().getSex()).equals("2")){
                            rbtnGirl.setChecked(true);
                        }else {
                            rbtnBoy.setChecked(true);
                        }

                        // An empty stored birthday or grade falls back to a default, and that
                        // default is what sureBtnClick sends if the user leaves it unchanged.
                        String birthdateText =  TextUtils.isEmpty(CommonUtils.getInstance().childInfo().getBirthday())?"2010-01-01":CommonUtils.getInstance().childInfo().getBirthday();
                        birthdate.setText(birthdateText);
                        String gradeText =  TextUtils.isEmpty(CommonUtils.getInstance().childInfo().getGrade())?"K1(一年级)":CommonUtils.getInstance().childInfo().getGrade();
                        grade.setText(gradeText);
                    }
                }
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("debug", "信息输入。。。。。。。。。。。。。。onResume"+"");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handled only for the request code used by phoneClick together with result code 2; the
        // returned phone extra replaces the displayed number.
        if (requestCode==1&&resultCode==2) {
            String phone=data.getStringExtra("phone");
            phoneBtn.setText(phone);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed with a reminder; the screen closes through finish after a successful
        // save.
        if (keyCode== KeyEvent.KEYCODE_BACK){
            Toast.makeText(this, "请填写信息，并确认", Toast.LENGTH_LONG).show();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    private void initView(){
        nameInput       = findViewById(R.id.name_input);
        sexRadio        = findViewById(R.id.sex_radio);
        // Registered before the buttons are checked below, so the initial setChecked also fires it
        // and sexType starts as the default button's label.
        sexRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                RadioButton radioButton = findViewById(id);
                // sexType holds the visible label, and sureBtnClick maps it to a code by comparing
                // it with the boy label, so changing the label text changes what is sent.
                sexType=String.valueOf(radioButton.getText());
                Log.w("debug"
                        ,"sexType:"+sexType);
            }
        });

        birthdate       = findViewById(R.id.birthdate_btn);
        birthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar calendar = Calendar.getInstance();
                showDatePickerDialog(InfoInputActivity.this, 2, calendar);
            }
        });

        grade           = findViewById(R.id.grade_btn);
        grade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDialog();
            }
        });

        phoneBtn        = findViewById(R.id.phone_btn);
        phoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneClick();
            }
        });


        sureBtn         = findViewById(R.id.sure_btn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sureBtnClick();
            }
        });

        nameInput.setText(StringUtil.notNullStr(CommonUtils.getInstance().childInfo().getName()));
        phoneBtn.setText(StringUtil.notNullStr(CommonUtils.getInstance().childInfo().getPhone()));

        RadioButton rbtnBoy = findViewById(R.id.radio_boy);
        RadioButton rbtnGirl = findViewById(R.id.radio_girl);
        // A stored sex of "2" checks the girl button; anything else, including empty, checks the
        // boy button.
        if (StringUtil.notNullStr(CommonUtils.getInstance().childInfo().getSex()).equals("2")){
            rbtnGirl.setChecked(true);
        }else {
            rbtnBoy.setChecked(true);
        }

        String birthdateText =  TextUtils.isEmpty(CommonUtils.getInstance().childInfo().getBirthday())?"2010-01-01":CommonUtils.getInstance().childInfo().getBirthday();
        birthdate.setText(birthdateText);
        String gradeText =  TextUtils.isEmpty(CommonUtils.getInstance().childInfo().getGrade())?"K1(一年级)":CommonUtils.getInstance().childInfo().getGrade();
        grade.setText(gradeText);
    }

    public void showDatePickerDialog(Activity activity, int themeResId, Calendar calendar) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, themeResId,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        Log.w("debug", "您选择了：" + year + "年" + (  month+ 1) + "月" + dayOfMonth + "日");
                        date(year,month,dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        DatePicker datePicker = datePickerDialog.getDatePicker();
        Date date = new Date();
        // Dates after now are blocked, so a birthday cannot lie in the future; the dialog opens on
        // today's date.
        datePicker.setMaxDate(date.getTime());
        datePickerDialog.show();
    }

    public void date(int year, int month, int dayOfMonth){
        // DatePicker months count from 0, hence the +1; parts are not zero-padded, so year 2012,
        // month 2, day 5 shows "2012-3-5".
        birthdate.setText(year+"-"+(month+1)+"-"+dayOfMonth);
    }

    public void showList() {
        final String items[] = {"K0(小班)", "K0(中班)", "K0(大班)", "K1(一年级)","K2(二年级)"
                , "K3(三年级)", "K4(四年级)", "K5(五年级)"
                , "K6(六年级)", "K7(初一)", "K8(初二)", "K9(初三)" };
        AlertDialog.Builder builder = new AlertDialog.Builder(InfoInputActivity.this); //先得到构造器
        builder.setTitle("选择年级"); //设置标题

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(InfoInputActivity.this, items[which], Toast.LENGTH_SHORT).show();
                alertDialog1.dismiss();
            }
        });

        //参数都设置完成了，创建并显示出来
        alertDialog1 = builder.create();
        alertDialog1.show();
    }

    private void initDialog(){
        final CommonDialog dialog = new CommonDialog(this);
        // A positive click passes the chosen grade text to grade(); either button closes the
        // dialog first.
        dialog.setTitle("选择年级")
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick(String gradeStr) {
                        dialog.dismiss();
                        grade(gradeStr);
                    }
                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                }).show();
    }

    public void grade(String gradeStr){
        grade.setText(gradeStr);
    }

    private void phoneClick(){
        Intent intent = new Intent(this, SetPhoneActivity.class);
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(intent, 1);
    }

    private void sureBtnClick(){
        Log.w("debug", "姓名：" +nameInput.getText());
        // Only name and sex are checked; birthdate and grade always hold text because of the
        // defaults set in initView.
        if (nameInput.getText().length()==0){
            Toast.makeText(InfoInputActivity.this, "请输入姓名", Toast.LENGTH_LONG).show();
            return;
        }
        if (sexType==null||sexType.length()==0){
            Toast.makeText(InfoInputActivity.this, "请选择性别", Toast.LENGTH_LONG).show();
            return;
        }

        // Preferences are written before the request, so they are kept even if the save fails.
        PreferenceUtil.write(this, "common", "childName",String.valueOf(nameInput.getText()));
        PreferenceUtil.write(this, "common", "childSex",sexType);
        PreferenceUtil.write(this, "common", "childDevice",String.valueOf(CommonUtils.getInstance().deviceStr));
        PreferenceUtil.write(this, "common", "childId",String.valueOf(CommonUtils.getInstance().childInfo().getId()));

        String headerUrl = CommonUtils.getInstance().childInfo().getHeaderUrl();
        String name = String.valueOf(nameInput.getText());
        // Only the exact label "男孩" maps to "1"; every other label maps to "2".
        String sex   = sexType.equals("男孩")?"1":"2";
        String grade = String.valueOf(this.grade.getText());
        String birthdate = String.valueOf(this.birthdate.getText());
        String id = CommonUtils.getInstance().childInfo().getId();

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("name", name);
        paramMap.put("sex", sex);
        paramMap.put("phone", "");
        paramMap.put("grade", grade);
        paramMap.put("birthday", birthdate);
        paramMap.put("id", id);
        paramMap.put("headerUrl", headerUrl);
        JSONObject json = new JSONObject(paramMap);
        Log.w("debug", "name："+CommonUtils.getInstance().childInfo().getName());
        requestForSaveInfo(name,sex,birthdate,grade,id);

    }

    private void requestForSaveInfo(String name,String sex,String birthdate,String grade,String id){
        Map<String,String> params = new HashMap<>();
        params.put("childrenId", id);
        params.put("childrenName", name);
        // sex is always "1" or "2" when it comes from sureBtnClick, so parseInt succeeds; "1" is
        // sent as 男 and anything else as 女.
        params.put("sex", Integer.parseInt(sex)==1?"男":"女");
        params.put("birthday", birthdate);
        // The grade text is sent under the location key.
        params.put("location", grade);
        params.put("devicenumber", StringUtil.notNullStr(CommonUtils.getInstance().deviceStr));
        params.put("code", StringUtil.notNullStr(DeviceIdUtil.getDeviceId(this)));
        MyOkHttp.get().post(this, "restful/ChildrenPersonalInfo/userSetting", params, new JsonResponseHandler() {
                    @Override
                public void onSuccess(int statusCode, JSONObject response) {
                        Log.d("debug", statusCode + " userSetting " + response);
                        try {
                            String code = response.getString("code");
                            if (code.equals("0")){
                                Toast.makeText(InfoInputActivity.this, "提交成功", Toast.LENGTH_LONG).show();
                                // On code "0" the input flag is cached and the screen finishes; a
                                // non-zero code, a missing code or a transport failure only shows
                                // the failure toast.
                                CommonUtils.getInstance().stringCache(CommonUtils.k_IS_INPUT, "1");
                                finish();
                            } else {
                                Toast.makeText(InfoInputActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(InfoInputActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                        }
                    }
                            @Override
                public void onFailure(int statusCode, String error_msg) {
                        Log.d("debug", statusCode + " userSetting " + error_msg);
                        Toast.makeText(InfoInputActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                    }
        });
    }
}
