/*
 * Formats today's date with a year, month and day pattern.
 */
package com.draviria.young.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    /**
     * 获得当前日期字符串，格式为"yyyy年MM月dd日"
     * @return
     */
    public static String getTodayDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }
}
