/*
 * Requests a payment order on a background thread and reports the outcome to one listener. On
 * success it sends code 20001 with the optional fourth result field; on any failure it sends
 * -10001. Credentials are copied from MyApplication at construction, while the payment method is
 * read from PayByOrange.payType when the request runs. startPay is the entry point, because it
 * stores the listener that senFail and onBySDK both call. getOrder then supplies the order number
 * for the next stage.
 */
package main.opalyer.business.payorder;

import android.content.Context;
import android.text.TextUtils;

import com.orange.player.MyApplication;
import com.orange.player.listener.Callback;
import com.orange.player.listener.IParameter;

import main.opalyer.Root.OrgLog.OLog;
import main.opalyer.Splash.SplashModel;
import main.opalyer.rbrs.utils.OrgConfigPath;

public class PayOrder
{
    private final int generateFail = 401;//生成订单失败
    private final int generateSuccess = 101;//生成订单成功

    SplashModel splashModel;
    private String code;
    private String token;
    private String ts;
    /**
     * Field initializer, so the value is read once when the object is created.
     */
    private String uid = MyApplication.ssoid;

    private Callback.OnPayFinishListener onPayFinishListener;//支付结果回调

    private String goods_name;//生成订单参数 从生成订单接口取
    private String order;//生成订单参数 从生成订单接口取
    private String price;//生成订单参数 从生成订单接口取
    private String other;


    public PayOrder(Context context)
    {
        splashModel = new SplashModel(context);
        token = MyApplication.tokenBuyPay;
        code = MyApplication.codeBuyPay;
        ts = MyApplication.tsByPay;
    }

    /**
     * 生成订单，由于生成订单时需要按相应的支付渠道处理，所以必须先设置支付渠道
     *
     * @param onPayFinishListener
     *            支付完成回调
     */
    public void startPay(String goods_num, Callback.OnPayFinishListener onPayFinishListener)
    {
        this.onPayFinishListener = onPayFinishListener;
        onGenerate(goods_num);
    }

    //生成订单，获得支付需要订单号
    public void onGenerate(final String goods_num)
    {
        // Cleared first, so getOrder returns null until this request yields a number.
        order = null;

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Config info is fetched only when the generate path is not already set, and here
                // its text is only checked for emptiness.
                if (TextUtils.isEmpty(OrgConfigPath.pathGenerate))//为空从接口获取
                {
                    String info = splashModel.getCfgInfo();//获取基础信息
                    if (TextUtils.isEmpty(info))
                    {
                        OLog.d("--------onGenerate-----", "getCfgInfo  ");
                        senFail(generateFail);
                        return;//为空直接返回
                    }
                }
                // Reset so that a three-element result leaves other null instead of keeping an
                // earlier request's value.
                other = null;
                String result[] = splashModel.getGenerateOrder(code, token, "692145", ts, goods_num, PayByOrange.payType);

                if (result == null)
                {
                    OLog.d("--------onGenerate-----", "getGenerateOrder == null ");
                    senFail(generateFail);
                } else
                {
                    OLog.d("--------onGenerate-----", "result  " + result.length);
                    // Arrays of any other length leave order null, so onBySDK then reports
                    // failure.
                    if (result.length == 3)
                    {
                        order = result[0];
                        price = result[1];
                        goods_name = result[2];
                    } else if (result.length == 4)
                    {
                        order = result[0];
                        price = result[1];
                        goods_name = result[2];
                        other = result[3];
                    }
                    // Runs on this worker thread, so the listener callbacks arrive off the UI
                    // thread.
                    onBySDK();
                }
            }
        }).start();
    }

    public String getOrder()
    {
        return order;
    }

    /**
     * status is not used; the caller receives -10001 with an order-failure text whatever the
     * cause.
     */
    public void senFail(int status)
    {
        IParameter iParameter = new IParameter(-10001, "订单创建失败");
        onPayFinishListener.onFailed(iParameter);
    }

    public void onBySDK()
    {
        if (TextUtils.isEmpty(order))
            senFail(generateFail);
        else
        {
            OLog.i("------onApliayBySDK--", "onApliayBySDK");
            // other may be null; it travels as the message of the 20001 success.
            IParameter iParameter = new IParameter(20001, other);
            onPayFinishListener.onSuccess(iParameter);
        }
    }

}
