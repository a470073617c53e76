/*
 * Shows a dialog for choosing a payment method, then drives a two-stage purchase. A click stores
 * the method in the static payType and asks PayOrder to generate an order. PayOrder's success code
 * 20001 hands the order to SDKPay, and SDKPay's final success or failure codes are forwarded to
 * the caller's listener. One onPayFinishListener instance is shared by PayOrder and SDKPay, so
 * every stage reports through the same two switches. pay must run before onClick, because it
 * creates payOrder and the listener that onClick uses.
 */
package main.opalyer.business.payorder;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.orange.player.listener.Callback;
import com.orange.player.listener.IParameter;
import com.rpg66.base4399.R;

import main.opalyer.business.sdk.SDKPay;

public class PayByOrange implements View.OnClickListener
{

    /**
     * Static, so PayOrder.onGenerate and SDKPay.startSDKPay read it directly instead of receiving
     * it as an argument; the last button clicked sets it for every instance.
     */
    public static int payType=0;//付款方式 0是支付宝 1是微信
    Dialog dialog;
    Callback.OnPayFinishListener onPayFinishListener;
    private PayOrder payOrder;
    private int flowerNum;

    public void pay(final Context context, int flowers, final String goodsId, final String goodsNum, final Callback.OnPayFinishListener finishListener,String goodsName)
    {
        flowerNum = flowers;
        payOrder = new PayOrder(context);

        final SDKPay sdkPay = new SDKPay();

        onPayFinishListener = new Callback.OnPayFinishListener()
        {
            @Override
            public void onSuccess(IParameter iParameter)
            {
                // -100001 is the final success sent by the SDK payment classes and goes to the
                // caller. 20001 comes from PayOrder.onBySDK once an order number exists and starts
                // the SDK payment. Other success codes are dropped.
                switch (iParameter.code)
                {
                    case -100001:
                        finishListener.onSuccess(iParameter);
                        break;
                    case 20001:
                        String orderString = payOrder.getOrder();
                        // extString is the order number followed by fixed segments and the flower
                        // count: order "A1" with 6 flowers gives "A1_1581005_692145_6". The same
                        // listener is passed on, so the SDK result comes back into these switches.
                        sdkPay.startSDKPay(context, orderString, orderString + "_1581005_692145_" + flowerNum, flowers, goodsName, goodsId, goodsNum, onPayFinishListener);
                        break;
                }
            }

            @Override
            public void onFailed(IParameter iParameter)
            {
                // Only -10001 (cancel or order failure) and 200001 (SDK payment failure) reach the
                // caller; other failure codes are not forwarded.
                switch (iParameter.code)
                {
                    case -10001:
                        finishListener.onFailed(iParameter);
                        break;
                    case 200001:
                        finishListener.onFailed(iParameter);
                        break;
                }
            }
        };
        // Passes "0" as the order ID, and readToChoosePayType hides that view anyway.
        readToChoosePayType(context, "0", flowers,goodsName);
    }

    private void readToChoosePayType(Context context, String mer_order_id, int flowers, String goodsName)
    {
        dialog = new Dialog(context, R.style.my_dialog);
        dialog.setContentView(R.layout.activity_main_activity_for_zy);

        dialog.findViewById(R.id.but_back).setOnClickListener(this);
        dialog.findViewById(R.id.but_wechat).setOnClickListener(this);
        dialog.findViewById(R.id.but_zhifubao).setOnClickListener(this);

        TextView tv_orderid = dialog.findViewById(R.id.tv_orderid);
        TextView tv_ordername = dialog.findViewById(R.id.tv_ordername);
        TextView tv_orderpay = dialog.findViewById(R.id.tv_orderpay);

        tv_orderid.setText(mer_order_id);
        tv_ordername.setText(goodsName);
        tv_orderpay.setText(flowers + " 元");

        tv_orderid.setVisibility(View.GONE);

        // With both cancel routes off, the dialog closes only through one of its three buttons, so
        // every path ends in onClick.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onClick(View v)
    {
        // Dismissed and cleared before branching, for all three buttons.
        dialog.dismiss();
        dialog = null;
        switch (v.getId())
        {
            case R.id.but_back:
                // Back is reported as a failure through the shared listener, which forwards -10001
                // to the caller.
                IParameter iParameter = new IParameter(-10001, "取消购买");
                onPayFinishListener.onFailed(iParameter);
                break;
            case R.id.but_zhifubao:
                payType = 0;
                // flowerNum goes out as the goods count text; for example, 6 becomes "6".
                payOrder.startPay("" + flowerNum, onPayFinishListener);
                break;
            case R.id.but_wechat:
                payType = 1;
                payOrder.startPay("" + flowerNum, onPayFinishListener);
                break;
        }
    }
}
