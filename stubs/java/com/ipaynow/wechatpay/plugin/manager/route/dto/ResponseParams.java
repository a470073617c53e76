package com.ipaynow.wechatpay.plugin.manager.route.dto;

/**
 * Stand-in (billing, see WechatPayPlugin): the outcome of a WeChat payment.
 */
public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
