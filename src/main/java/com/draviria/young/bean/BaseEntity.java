package com.draviria.young.bean;

/**
 * Server answer {"code": 0, "msg": "...", "data": ...}. A code of 0 means success.
 */
public class BaseEntity<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
