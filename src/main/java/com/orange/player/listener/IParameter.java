package com.orange.player.listener;

/**
 * A result: its code, its message, and reCode for a number that goes with it.
 */
public class IParameter {
    public int code;
    public String msg;
    public int reCode;

    public IParameter(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
