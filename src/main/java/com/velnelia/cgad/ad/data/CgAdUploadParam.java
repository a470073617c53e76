/*
 * Groups the parts of one report: the app id, the system fields in CgAdSystemParam, the app part
 * in CgAdAppParam, the user part and a timestamp. key is not tied to timestamp in any way here, so
 * whoever keeps the reports must give each one a distinct key.
 */
package com.velnelia.cgad.ad.data;

/**
 * One report, sent RSA-encrypted; key names it among the reports kept after a failed upload.
 */
public class CgAdUploadParam {
    public String appId;
    public CgAdSystemParam system_param;
    public long timestamp;
    public CgAdAppParam param;
    public CgAdUserParam user_param;
    public long key;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSystem_param(CgAdSystemParam system_param) {
        this.system_param = system_param;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setParam(CgAdAppParam param) {
        this.param = param;
    }

    public void setUser_param(CgAdUserParam user_param) {
        this.user_param = user_param;
    }

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }
}
