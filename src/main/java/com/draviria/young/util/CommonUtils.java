/*
 * Holds app-wide helpers behind a lazily created singleton. String and JSON values go through a
 * cache object that each accessor fetches from the application context on first use, a ChildInfo
 * is kept in memory, and mipmap ids are looked up by name. Static helpers spell ints in Chinese
 * numerals by four-digit sections, flatten a JSONObject into a string map, and read the package's
 * version code and name.
 */
package com.draviria.young.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.draviria.young.app.MyApplication;
import com.draviria.young.bean.ChildInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CommonUtils {

    //孩子信息JSON对象
    public  static String k_CHILD_INFO_JSON_OBJ = "k_CHILD_INFO_JSON_OBJ";
    //是否登录
    public  static String k_IS_LOGIN = "k_IS_LOGIN";
    //是否输入过密码
    public  static String k_IS_INPUT = "k_IS_INPUT";
    //是否锁定
    public  static String k_IS_LOCKING = "k_IS_LOCKING";
    //是否可以控制
    public  static String k_IS_CAN_CONTROL = "k_IS_CAN_CONTROL";
    public  static String k_IS_TOBACK = "k_IS_TOBACK";
    //是否授权
    public  static String k_IS_AUTH = "k_IS_AUTH";
    //孩子ID
    public  static String k_CHILD_ID = "k_CHILD_ID";


    public ACache mCache;

    public Map<String,String> infoMap;

    public  ChildInfo childInfoTemp;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed object.
     */
    private static volatile CommonUtils instance;

    public String deviceStr = "";

    public int globalLockCount = 0;
    public int globalUnlockCount = 0;

    private CommonUtils() {
    }

    public static CommonUtils getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (CommonUtils.class) {
                //锁
                if (instance == null) {
                    instance = new CommonUtils();
                }
            }
        }
        return instance;
    }


    /**
     * Each cache accessor creates mCache on first use, reading MyApplication.context at that
     * moment.
     */
    public void stringCache(String key, String stringValue) {
        if (mCache == null) {
            mCache = ACache.get(MyApplication.context);
        }
        mCache.put(key, stringValue);
    }

    public String getStringCache(String key) {
        if (mCache == null) {
            mCache = ACache.get(MyApplication.context);
        }
        String value = mCache.getAsString(key);
        // A missing key comes back as an empty string, so callers cannot tell it apart from a
        // stored empty value.
        if (value == null) {
            return "";
        }
        return value;
    }

    public void jsonObjCache(String key, JSONObject stringValue) {
        if (mCache == null) {
            mCache = ACache.get(MyApplication.context);
        }
        mCache.put(key, stringValue);
    }

    public JSONObject getJsonObjCache(String key) {
        if (mCache == null) {
            mCache = ACache.get(MyApplication.context);
        }
        // Unlike getStringCache, nothing replaces a missing result here.
        return mCache.getAsJSONObject(key);
    }


    /**
     * Lazily creates one ChildInfo and returns that same object on every call; it lives only in
     * memory and is not written to the cache.
     */
    public  ChildInfo childInfo() {
        if (childInfoTemp == null) {
            childInfoTemp = new ChildInfo();
        }
        return childInfoTemp;
    }

    public boolean isLogin() {
        return false;
    }

    public  int getResource(String imageName) {
        Context ctx = MyApplication.context;
        // Android's getIdentifier returns 0 when this package has no mipmap with that name.
        int resId= ctx.getResources().getIdentifier(imageName, "mipmap",
                ctx.getPackageName());
        return resId;
    }


    private static String[] nums = new String[]{"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    //个十百千
    private static String[] pos_units = new String[]{"", "十", "百", "千",};
    //万亿
    private static String[] weight_units=new String[]{"", "万", "亿",};

    /**
     * Works from the lowest four-digit section upward, appending 万 or 亿 to each non-zero section,
     * and prepends 零 before the next section when the lower one is between 1 and 999. For 10005
     * the first pass gives 五 and sets needZero, the second gives 一万, so the result is 一万零五. An int
     * has at most three sections, so pos stays within weight_units; negative input skips the loop
     * and yields an empty string.
     */
    public static String numberToChinese(int num) {
        if (num == 0) {
            return "零";
        }
        String chineseStr = "";
        boolean needZero = false;
        int pos = 0;
        while (num > 0) {
            int section = num % 10000;
            if (needZero) {
                chineseStr = nums[0] + chineseStr;
            }
            String sectionToChinese = sectionTrans(section);
            if (section != 0) {
                sectionToChinese = sectionToChinese + weight_units[pos];
            }
            chineseStr = sectionToChinese + chineseStr;
            Log.d("TAG", "");
            needZero = section < 1000 && section > 0;
            num = num / 10000;
            pos++;
        }
        // Drops the leading 一 in short 一十 forms: 10 becomes 十 and 100000, built as 一十万, becomes
        // 十万.
        if ((chineseStr.length() == 2 || chineseStr.length() == 3) && chineseStr.contains("一十")) {
            chineseStr = chineseStr.substring(1, chineseStr.length());
        }
        // Longer results starting with 一十 get the same change, so 一十一万 becomes 十一万.
        if (chineseStr.indexOf("一十")==0) {
            chineseStr = chineseStr.replaceFirst("一十","十");
        }

        return chineseStr;
    }

    /*
     *
     * @param section : 0到9999
     */
    public static String sectionTrans(int section) {
        // Reads digits from the units place up, inserting each digit and its place unit at the
        // front; since zero starts true, trailing zeros add nothing and an inner run of zeros adds
        // one 零. For 105 this builds 五, then 零五, then 一百零五; 0 yields an empty string.
        StringBuilder sectionToChinese = new StringBuilder();
        int pos = 0;
        boolean zero = true;
        while (section > 0) {
            int v = section % 10;
            if (v == 0) {
                if (!zero) {
                    zero = true;
                    sectionToChinese.insert(0, nums[0]);
                }
            } else {
                zero = false;
                sectionToChinese.insert(0, pos_units[pos]);
                sectionToChinese.insert(0, nums[v]);
            }
            pos++;
            section = section / 10;
        }
        return sectionToChinese.toString();
    }

    public static Map<Object, Object> jsonToHashMap(JSONObject json) {

        Map<Object, Object> map = new HashMap<>();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String s = String.valueOf(iterator.next());
            // Every value goes through optString, so numbers, booleans and nested objects are
            // stored as strings.
            map.put(s, json.optString(s));
        }
        return map;
    }


    /**
     * 获取当前程序的版本号
     */
    public static int getVersionCode(Context mcontext) {
        // 获取packagemanager的实例
        PackageManager packageManager = mcontext.getPackageManager();
        // getPackageName()是当前应用的包名，0代表不附加额外标志
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(mcontext.getPackageName(),
                    0);
            return packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup throws, so callers then see version code 0.
        return 0;
    }


    //获取版本名称
    public static String getVersionName(Context context) {
        //获取包管理者
        PackageManager pm = context.getPackageManager();
        //获取包信息
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            //返回版本名称
            return packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // On that failure the version name is null rather than an empty string.
        return null;
    }

}
