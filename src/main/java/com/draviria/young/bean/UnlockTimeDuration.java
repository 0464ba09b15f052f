package com.draviria.young.bean;

/**
 * One unlock duration row: the shown title, the minutes sent ("0" = until 24:00) and whether it
 * is the chosen one.
 */
public class UnlockTimeDuration {
    private String timeTitle;
    private String timeValue;
    private boolean selected;

    public String getTimeTitle() {
        return timeTitle;
    }

    public void setTimeTitle(String timeTitle) {
        this.timeTitle = timeTitle;
    }

    public String getTimeValue() {
        return timeValue;
    }

    public void setTimeValue(String timeValue) {
        this.timeValue = timeValue;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
