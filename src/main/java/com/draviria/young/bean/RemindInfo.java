package com.draviria.young.bean;

/**
 * One reminder message. createTime, msgTitle, msgContent, picture and userName come from the
 * server; formatInfo fills the shown fields. A year entry (isYear) is a month header that shows
 * remindDate.
 */
public class RemindInfo {
    private String createTime;
    private String msgTitle;
    private String msgContent;
    private String picture;
    private String userName;

    private String remindTime;
    private String remindDate;
    private String remindDes;
    private String remindTitle;
    private String headerUrl;
    private String remindName;
    private boolean year;

    /**
     * @param date    shown time, "MM-dd HH:mm"
     * @param month   month key and header text, "yyyy-MM"
     * @param content message text
     * @param title   message title
     * @param image   sender avatar path or URL
     * @param name    sender name
     * @param isYear  true for a month header entry
     */
    public void formatInfo(String date, String month, String content, String title, String image, String name, boolean isYear) {
        this.remindTime = date;
        this.remindDate = month;
        this.remindDes = content;
        this.remindTitle = title;
        this.headerUrl = image;
        this.remindName = name;
        this.year = isYear;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getPicture() {
        return picture;
    }

    public String getUserName() {
        return userName;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public String getRemindDate() {
        return remindDate;
    }

    public String getRemindDes() {
        return remindDes;
    }

    public String getRemindTitle() {
        return remindTitle;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getRemindName() {
        return remindName;
    }

    public boolean isYear() {
        return year;
    }
}
