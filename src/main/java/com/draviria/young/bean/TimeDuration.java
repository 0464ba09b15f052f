package com.draviria.young.bean;

/**
 * One time rule from the server. beginTime and endTime look like "yyyy-MM-dd HH:mm:ss", ruleDate
 * like "yyyy-MM-dd".
 */
public class TimeDuration {
    private String beginTime;
    private String endTime;
    private String ruleDate;
    private String zxTimeTile;

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getRuleDate() {
        return ruleDate;
    }

    public String getZxTimeTile() {
        return zxTimeTile;
    }
}
