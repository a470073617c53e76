package com.velnelia.opalyer.antiaddictionkit.bean;

/**
 * The user server's answer: code 200 is success; otherwise msg says why.
 */
public class BaseResult<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isOk() {
        return code == 200;
    }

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
