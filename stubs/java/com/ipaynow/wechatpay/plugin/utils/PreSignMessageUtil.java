package com.ipaynow.wechatpay.plugin.utils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the pay plugin's pre-sign message (see WechatPayPlugin): the order's fields as
 * "key=value" pairs sorted by key and joined by "&", leaving out the empty ones.
 */
public class PreSignMessageUtil {
    public String appId;
    public String mhtOrderNo;
    public String mhtOrderName;
    public String mhtOrderAmt;
    public String mhtOrderDetail;
    public String mhtOrderStartTime;
    public String mhtReserved;
    public String notifyUrl;
    public String mhtOrderType;
    public String mhtCurrencyType;
    public String mhtOrderTimeOut;
    public String mhtCharset;
    public String payChannelType;
    public String consumerId;
    public String mhtLimitPay;

    public String generatePreSignMessage() {
        Map<String, String> sorted = new TreeMap<>();
        for (Field field : PreSignMessageUtil.class.getFields()) {
            try {
                Object value = field.get(this);
                if (value != null && !value.toString().isEmpty()) {
                    sorted.put(field.getName(), value.toString());
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        StringBuilder message = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (message.length() > 0) {
                message.append('&');
            }
            message.append(e.getKey()).append('=').append(e.getValue());
        }
        return message.toString();
    }
}
