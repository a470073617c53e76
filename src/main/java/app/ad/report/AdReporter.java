/*
 * Builds an ad event report from one ad's details and sends it, encrypted, to the ad server's
 * report endpoint on a new thread. reportAdEvent fills the system, user and app parameter objects
 * and wraps them with the SDK app id, a timestamp and a key. It then passes the result to
 * uploadReport. uploadReport encrypts the whole object through HttpClient.encryptParam and posts
 * it as form data. A failed result or request error saves the object through SpUtil under its key,
 * and a successful result removes that key.
 */
package app.ad.report;

import app.net.http.AdRequestCallback;
import app.net.http.HttpClient;
import app.sdk.util.SpUtil;
import app.sdk.util.SystemParams;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.velnelia.cgad.CgAdSdk;
import com.velnelia.cgad.ad.data.CgAdAppParam;
import com.velnelia.cgad.ad.data.CgAdBaseResult;
import com.velnelia.cgad.ad.data.CgAdDetail;
import com.velnelia.cgad.ad.data.CgAdSystemParam;
import com.velnelia.cgad.ad.data.CgAdUploadParam;
import com.velnelia.cgad.ad.data.CgAdUserParam;
import com.velnelia.cgad.config.CgAdSdkConfig;

import java.util.HashMap;

public class AdReporter {
    /**
     * Event names that callers pass as eventName; the chosen string is sent unchanged in the
     * report's event field.
     */
    public static String playAdEvent= "play_ad";
    public static String closeAdEvent= "close_ad";
    public static String clickAdEvent= "click_ad";

    /**
     * Does nothing when the ad detail is null. watchTime and adDuration are divided by 1000 with
     * integer truncation, so 15500 and 30000 are sent as 15 and 30.
     */
    public static void reportAdEvent(String eventName, int gindex, CgAdDetail currentCgAdDetail, int watchTime, int adDuration){
        if(currentCgAdDetail==null){
            return;
        }

        final CgAdSystemParam cgAdSystemParam = SystemParams.create();
        cgAdSystemParam.set$watch_second(watchTime/1000);
        cgAdSystemParam.set$ad_duration(adDuration/1000);
        cgAdSystemParam.set$ad_id(currentCgAdDetail.getAdvertisingNo());//您的广告编号
        cgAdSystemParam.set$event(eventName);
        final CgAdUserParam cgAdUserParam = new CgAdUserParam();
        cgAdUserParam.setGindex(gindex);//当前服务器分区
        final CgAdAppParam cgAdAppParam = new CgAdAppParam();
        cgAdAppParam.setApplicationNo(currentCgAdDetail.getApplicationNo());
        cgAdAppParam.setUid(3);

        final CgAdSdkConfig config = CgAdSdk.getInstance().getConfig();

        final CgAdUploadParam cgAdUploadParam = new CgAdUploadParam();
        cgAdUploadParam.setAppId(config.getAppId());
        cgAdUploadParam.setSystem_param(cgAdSystemParam);
        // The timestamp is in whole seconds, but the key below keeps the full millisecond clock
        // value. uploadReport turns that key into the SpUtil storage key string, so two reports
        // built in the same millisecond share one stored entry.
        cgAdUploadParam.setTimestamp(System.currentTimeMillis()/1000);
        cgAdUploadParam.setParam(cgAdAppParam);
        cgAdUploadParam.setUser_param(cgAdUserParam);
        cgAdUploadParam.setKey(System.currentTimeMillis());
        //数据上传
        uploadReport(cgAdUploadParam);
    }


    /**
     * The work runs on a new thread, so key decoding and encryption stay off the caller's thread.
     * The HTTP call is then handed to HttpClient.postRequest, which schedules its own background
     * task and callbacks.
     */
    public static void uploadReport(final CgAdUploadParam cgAdUploadParam) {

        new Thread(){
            @Override
            public void run(){

                final CgAdSdkConfig config = CgAdSdk.getInstance().getConfig();
                final HashMap<String, String> map = new HashMap<String, String>();
                map.put("appId", config.getAppId());

                String authStr = HttpClient.encryptParam(cgAdUploadParam);

                // A null or empty result from encryptParam is reported to the init listener, if
                // one is set. The method does not return here, and the post below still runs.
                if(authStr==null || authStr.isEmpty()){
                    if(config.getCgAdInitListener()!=null){
                        config.getCgAdInitListener().initFail("init config error");
                    }
                }

                // encryptParam has already URL-encoded authStr, and buildQueryString joins values
                // without encoding, so the value goes into the body as it is.
                map.put("auth", authStr);
                String queryMsg = HttpClient.buildQueryString(map);
                HttpClient.postRequest("v1/advertisementReport/reportInfo",queryMsg, new TypeToken<CgAdBaseResult<String>>() {
                }.getType(), new AdRequestCallback<CgAdBaseResult<String>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(CgAdBaseResult<String> result) {
                        // A result counts as success only when its flag is set and it carries
                        // data. Then any entry saved under this upload's key string is removed.
                        if(result.isSuccess() && result.getData()!=null){
                            Log.d(CgAdSdk.logTag, "上传成功");
                            SpUtil.remove(cgAdUploadParam.getKey()+"");
                        }else{
                            Log.d(CgAdSdk.logTag, "上传失败"+result.getMessage());
                            // The failed upload is saved under its key only while SpUtil.count()
                            // returns 20 or less. Once the count is higher, the report is dropped,
                            // which bounds how many failed reports are kept.
                            if(SpUtil.count()<=20) {
                                SpUtil.putObject(cgAdUploadParam.getKey() + "", cgAdUploadParam);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.d(CgAdSdk.logTag, e.toString());
                        // HttpClient delivers non-200 statuses, request exceptions and null parse
                        // results here, and they are saved under the same cap.
                        if(SpUtil.count()<=20) {
                            SpUtil.putObject(cgAdUploadParam.getKey() + "", cgAdUploadParam);
                        }
                    }
                });
            }
        }.start();
    }
}
