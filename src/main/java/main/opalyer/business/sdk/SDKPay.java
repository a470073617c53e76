/*
 * Pays for an already generated order using the method in PayByOrange.payType. A value of 0 hands
 * off to sdk.PayOrder.aliPay; any other value starts WechatPayPlugin on the UI thread with
 * extString. The plugin's result comes back through onIpaynowTransResult, apart from startSDKPay,
 * so amount and the listener are kept in fields. Response code 00 records the amount in the local
 * flower file and reports -100001; every other code reports 200001 with a status text.
 */
package main.opalyer.business.sdk;

import android.app.Activity;
import android.content.Context;

import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.orange.player.listener.Callback;
import com.orange.player.listener.IParameter;

import main.box.logical.LSign;
import main.opalyer.Root.OrgLog.OLog;
import main.opalyer.business.payorder.MyUtils;
import main.opalyer.business.payorder.PayByOrange;
import main.opalyer.rbrs.utils.OrgConfigPath;

public class SDKPay implements ReceivePayResult {

    private Callback.OnPayFinishListener payFinishListener;

    /**
     * Kept for onIpaynowTransResult, which writes it to the flower file.
     */
    private int amount;

    public void startSDKPay(Context context, String orderString, final String extString, int amount
                            , String productName, String goodsId, String goodsNum
            ,final Callback.OnPayFinishListener payFinishListener) {
        OLog.i("---------startSDKPay---",orderString+" amout "+this.amount);
        this.payFinishListener = payFinishListener;
        this.amount = amount;
        // Only 0 selects the Alipay path; 1 or any other value goes to the plugin.
        if(PayByOrange.payType==0){//0是支付宝支付
            PayOrder payOrder = new PayOrder(context);
            // orderString, extString and productName are not used on this path.
            payOrder.aliPay(payFinishListener,amount, 0,goodsId,goodsNum
            );
        }else {
            OLog.i("---------startSDKPay---",orderString+" extString "+extString);

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Registering SDKPay.this sends the outcome to onIpaynowTransResult; if
                        // this call throws, 200001 is reported directly instead.
                        WechatPayPlugin.getInstance().setCallResultReceiver(SDKPay.this).pay(extString);
                    } catch (Exception e) {
                        e.printStackTrace();
                        OLog.i("---------startSDKPay---"," Exception "+e.toString());
                        IParameter iParameter = new IParameter(200001, "参数有误");
                        payFinishListener.onFailed(iParameter);
                    }
                }
            });

        }
    }

    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {
        String respCode = responseParams.respCode;
        String errorCode = responseParams.errorCode;
        String errorMsg = responseParams.respMsg;
        //错误码获取建议在交易失败时获取

        StringBuilder temp = new StringBuilder();
        if (respCode.equals("00")) {
            temp.append("交易状态:成功");

            // The same write as the Alipay success path, using the amount stored by startSDKPay.
            String sign = LSign.getFileMD5("" + System.currentTimeMillis());
            MyUtils.writeFlowers(OrgConfigPath.PathBase + "/comm.chengguang", amount, sign);
            IParameter iParameter = new IParameter(-100001, "");
            payFinishListener.onSuccess(iParameter);
        } else {
            // Cancel, failure, unknown and any other code all report 200001; only the message text
            // built here differs.
            if (respCode.equals("02")) {
                temp.append("交易状态:取消");
            } else if (respCode.equals("01")) {
                temp.append("交易状态:失败")
                        .append("\n")
                        .append("错误码:")
                        .append(errorCode)
                        .append("原因:" + errorMsg);

            } else if (respCode.equals("03")) {
                temp.append("交易状态:未知")
                        .append("\n")
                        .append("原因:" + errorMsg);
            } else {
                temp.append("respCode=").append(respCode)
                        .append("\n").append("respMsg=").append(errorMsg);
            }
            System.out.println(temp.toString());

            IParameter iParameter = new IParameter(200001, temp.toString());
            payFinishListener.onFailed(iParameter);
        }

    }

}
