/*
 * Holds the ad SDK's one shared configuration. getInstance creates the instance lazily under a
 * lock. init stores the config that other classes, such as CgAdJsInterface, read through
 * getConfig, which returns null until init has run.
 */
package com.velnelia.cgad;

import app.ad.report.AdReporter;
import app.sdk.util.ReadRecordUtil;

import com.velnelia.cgad.ad.data.CgAdUploadParam;
import com.velnelia.cgad.config.CgAdSdkConfig;

import java.util.ArrayList;

public class CgAdSdk {
    public static String logTag = "CgAdSdk";

    /**
     * volatile, so a thread that sees a non-null instance also sees it fully built.
     */
    private static volatile CgAdSdk instance;

    private CgAdSdkConfig config;

    public static CgAdSdk getInstance() {
        if (instance == null) {
            synchronized (CgAdSdk.class) {
                if (instance == null) {
                    instance = new CgAdSdk();
                }
            }
        }
        return instance;
    }

    public CgAdSdkConfig getConfig() {
        return config;
    }

    /**
     * Keeps the caller's configuration, then sends again the reports kept after a failed upload.
     */
    public CgAdSdk init(CgAdSdkConfig config) {
        this.config = config;
        ArrayList<CgAdUploadParam> pending = ReadRecordUtil.loadPendingUploads();
        if (pending != null) {
            for (CgAdUploadParam param : pending) {
                AdReporter.uploadReport(param);
            }
        }
        return this;
    }
}
