/*
 * Builds a signed Alipay order string and runs the payment on a background thread. It can also
 * check on a background thread whether a payment account exists and post the boolean through a
 * Handler. aliPay packs game and user details as JSON into the order body, formats the amount, and
 * signs the order text with the RSA private key from the application parameters. A result status
 * of 9000 records the flowers in a local file and reports -100001; 8000 only shows a toast; any
 * other status reports 200001. The context must be an Activity, since PayTask is built from it.
 */
package main.opalyer.business.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.orange.player.MyApplication;
import com.orange.player.listener.Callback;
import com.orange.player.listener.IParameter;
import com.umeng.umzid.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import main.box.logical.LSign;
import main.opalyer.Root.OrgLog.OLog;
import main.opalyer.business.payorder.MyUtils;
import main.opalyer.rbrs.utils.MyToast;
import main.opalyer.rbrs.utils.OrgConfigPath;
import main.opalyer.rbrs.utils.PayResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrder
{
    private Context context;

    public PayOrder(Context context)
    {
        this.context = context;
    }

    public void aliPay(final Callback.OnPayFinishListener onPayFinishListener, final int flower, int what, String goodsId, String goodsNum)
    {
        JSONObject jsonObject = new JSONObject();

        // A put that throws is swallowed, so that field is simply missing from the body and the
        // order still proceeds.
        try
        {
            jsonObject.put("vid", 0);
            jsonObject.put("amountcg", flower);
            jsonObject.put("goodsId", goodsId);
            jsonObject.put("goodsNum", goodsNum);
            jsonObject.put("gindex", "1581005");
            jsonObject.put("gname", MyApplication.AppContext.getResources().getString(R.string.app_name));
            jsonObject.put("ditchSort", "692145");
            jsonObject.put("username", MyApplication.userName);

        } catch (JSONException e)
        {
        }

        String body = jsonObject.toString();

        // The flower count is used as the price with two decimals: 6 becomes "6.00" and 0 becomes
        // ".00". The subject is fixed.
        final String orderInfo = getOrderInfo(0, "充值", body, new DecimalFormat("#.00").format(flower));
        String sign = sign(orderInfo);
        try
        {
            // Java guarantees UTF-8, so this catch is not reached in practice; the encoded
            // signature is then quoted into payInfo.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // The final string is the order fields, then &sign="…", then &sign_type="RSA".
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

        Runnable payRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // PayTask.pay blocks until the user finishes paying, which is why it runs on its
                // own thread.
                PayTask alipay = new PayTask((Activity) context);
                String result = alipay.pay(payInfo);
                PayResult payResult = new PayResult(result);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();

                if (TextUtils.equals(resultStatus, "9000"))
                {
                    OLog.i("--------pay----", "支付成功");
                    // A hash of the current time is written together with the amount to the file
                    // that SDKLogin.readFlowers reads.
                    String sign = LSign.getFileMD5("" + System.currentTimeMillis());
                    MyUtils.writeFlowers(OrgConfigPath.PathBase + "/comm.chengguang", flower, sign);
                    IParameter iParameter = new IParameter(-100001, "支付成功");
                    onPayFinishListener.onSuccess(iParameter);
                } else if (TextUtils.equals(resultStatus, "8000"))
                {
                    OLog.i("--------pay----", "支付结果确认中");
                    // No listener is called for this status, so the caller gets neither success
                    // nor failure.
                    MyToast.showToast(MyApplication.AppContext, "支付结果确认中");
                } else
                {
                    OLog.i("--------pay----", "支付失败");
                    IParameter iParameter = new IParameter(200001, "支付失败");
                    onPayFinishListener.onFailed(iParameter);
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //检查是否存在支付宝账户
    public void check(final Handler handler, final int what)
    {
        Runnable checkRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                PayTask payTask = new PayTask((Activity) context);
                boolean isExist = payTask.checkAccountIfExist();

                // obj carries a Boolean, and what lets the handler tell this reply apart from
                // others.
                Message msg = new Message();
                msg.what = what;
                msg.obj = isExist;
                handler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }

    public String getOrderInfo(int vid, String subject, String body, String price)
    {
        // Each field is quoted and joined with &, for example partner="P"&seller_id="S"&….
        // Partner, seller and notify URL come from app-level settings.
        String orderInfo = "partner=" + "\"" + ((MyApplication) MyApplication.AppContext.getApplicationContext()).parameter.PARTNER + "\"";
        orderInfo += "&seller_id=" + "\"" + ((MyApplication) MyApplication.AppContext.getApplicationContext()).parameter.SELLER + "\"";
        orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";
        orderInfo += "&subject=" + "\"" + subject + "\"";
        orderInfo += "&body=" + "\"" + body + "\"";
        OLog.i("--------getOrderInfo---", "price " + price);
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        orderInfo += "&notify_url=" + "\"" + OrgConfigPath.pathNotify2 + "\"";

        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        orderInfo += "&it_b_pay=\"1c\"";
        orderInfo += "&return_url=\"m.alipay.com\"";
        return orderInfo;
    }

    public String getOutTradeNo()
    {
        // Ten timestamp digits (month to second) are followed by a random int's text, and the
        // whole is cut to 15 characters. For example, 0305143022 with 123456789 gives
        // 030514302212345.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    public String sign(String content)
    {
        // Signs the whole unsigned order text through SignUtils, using the application's RSA
        // private key.
        return SignUtils.sign(content, ((MyApplication) MyApplication.AppContext.getApplicationContext()).parameter.RSA_PRIVATE);
    }

    public String getSignType()
    {
        return "sign_type=\"RSA\"";
    }
}
