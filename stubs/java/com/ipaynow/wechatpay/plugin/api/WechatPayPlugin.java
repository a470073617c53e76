package com.ipaynow.wechatpay.plugin.api;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;

/**
 * Stand-in for the WeChat pay plugin (billing: not rebuilt here). No payment is made: pay()
 * answers the receiver that the user cancelled (02). Only a test may set another answer.
 */
public class WechatPayPlugin {
    private static final WechatPayPlugin instance = new WechatPayPlugin();
    /** The respCode pay() answers; set only by a test. */
    public static volatile String answerCode = "02";

    private ReceivePayResult receiver;

    public static WechatPayPlugin getInstance() {
        return instance;
    }

    public WechatPayPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String preSignMessage) {
        ResponseParams params = new ResponseParams();
        params.respCode = answerCode;
        params.respMsg = "00".equals(answerCode) ? "支付成功" : "用户取消";
        receiver.onIpaynowTransResult(params);
    }
}
