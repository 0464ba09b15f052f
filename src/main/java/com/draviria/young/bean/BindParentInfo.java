/*
 * Holds one parent–child binding record as ten plain String fields. Each has a getter and setter
 * that read or write the field directly, with no validation, defaults or conversion. Nothing here
 * fills the fields, so the code that builds the object must set them, and any field never set
 * reads back as null. Flag-like values such as status and isonline are kept as raw strings, so
 * callers must parse or compare them themselves.
 */
package com.draviria.young.bean;

public class BindParentInfo {
    /**
     * Every field starts as null and changes only through its setter.
     */
    private String userId;
    private String childrenId;
    private String parentName;
    private String childrencode;
    private String devicenumber;
    private String status;
    private String headportrait;
    private String cname;
    private String isonline;
    private String childportrait;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChildrenId() {
        return childrenId;
    }

    public void setChildrenId(String childrenId) {
        this.childrenId = childrenId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getChildrencode() {
        return childrencode;
    }

    public void setChildrencode(String childrencode) {
        this.childrencode = childrencode;
    }

    public String getDevicenumber() {
        return devicenumber;
    }

    public void setDevicenumber(String devicenumber) {
        this.devicenumber = devicenumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHeadportrait() {
        return headportrait;
    }

    public void setHeadportrait(String headportrait) {
        this.headportrait = headportrait;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getIsonline() {
        return isonline;
    }

    public void setIsonline(String isonline) {
        this.isonline = isonline;
    }

    public String getChildportrait() {
        return childportrait;
    }

    public void setChildportrait(String childportrait) {
        this.childportrait = childportrait;
    }
}
