package com.velnelia.cgad.ad.data;

/**
 * The ad server's answer: code 200 is success, data the payload, message the reason otherwise.
 */
public class CgAdBaseResult<T> {
    public int code;
    public String message;
    public T data;

    public boolean isSuccess() {
        return code == 200;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
