/*
 * Wraps a single device number string with a plain getter and setter.
 */
package com.draviria.young.bean;

public class MyUserInfo {
    private String devicenumber;

    public String getDevicenumber() {
        return devicenumber;
    }

    public void setDevicenumber(String devicenumber) {
        this.devicenumber = devicenumber;
    }
}
