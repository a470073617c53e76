package com.ipaynow.wechatpay.plugin.manager.route.impl;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;

/**
 * Stand-in (billing, see WechatPayPlugin): hears the outcome of a payment.
 */
public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams responseParams);
}
