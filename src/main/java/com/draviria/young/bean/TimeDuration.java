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

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getRuleDate() {
        return ruleDate;
    }

    public void setRuleDate(String ruleDate) {
        this.ruleDate = ruleDate;
    }

    public String getZxTimeTile() {
        return zxTimeTile;
    }

    public void setZxTimeTile(String zxTimeTile) {
        this.zxTimeTile = zxTimeTile;
    }
}
