/*
 * Holds a child's profile: text fields, a header image URL and an optional decoded Bitmap. The
 * text getters return their fields passed through StringUtil.notNullStr rather than directly. The
 * id is not kept on the object but read and written through the CommonUtils singleton's string
 * cache under k_CHILD_ID, so all instances share one child id.
 */
package com.draviria.young.bean;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.draviria.young.common.myokhttp.MyOkHttp;
import com.draviria.young.util.CommonUtils;
import com.draviria.young.util.StringUtil;

public class ChildInfo {
    private String id;
    private String name;
    private String sex;
    private String phone;
    private String grade;
    private String birthday;
    private String headerUrl;
    private Bitmap headerBitmap;

    public String getHeaderUrl() {
        return headerUrl;
    }

    /**
     * Returns "" for a null or empty URL. Otherwise it removes every occurrence of MyOkHttp.k_URL,
     * so a URL that starts with that prefix becomes the part after it.
     */
    public String getWxHeaderUrl(){
        if(TextUtils.isEmpty(headerUrl)){
            return "";
        }else{
            return headerUrl.replace(MyOkHttp.k_URL, "");
        }
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getName() {
        return StringUtil.notNullStr(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return StringUtil.notNullStr(sex);
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return StringUtil.notNullStr(phone);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGrade() {
        return StringUtil.notNullStr(grade);
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getBirthday() {
        return StringUtil.notNullStr(birthday);
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getId() {
        return StringUtil.notNullStr(CommonUtils.getInstance().getStringCache(CommonUtils.k_CHILD_ID));
    }

    public void setId(String id) {
        CommonUtils.getInstance().stringCache(CommonUtils.k_CHILD_ID,id);
    }

    /**
     * An empty value or "1" maps to 男, and any other number maps to 女; for example "2" gives 女. A
     * non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    public String sexDes(){
        String res;
        if(!TextUtils.isEmpty(getSex()) && Integer.parseInt(getSex()) != 1){
            res = "女";
        }else{
            res = "男";
        }
        return res;
    }

    public Bitmap getHeaderBitmap() {
        return headerBitmap;
    }

    public void setHeaderBitmap(Bitmap headerBitmap) {
        this.headerBitmap = headerBitmap;
    }
}
