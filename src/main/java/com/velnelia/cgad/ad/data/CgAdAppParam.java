/*
 * The app part of an ad report: which application and which user id it concerns.
 */
package com.velnelia.cgad.ad.data;

public class CgAdAppParam {
    public String applicationNo;
    public int uid;

    public void setApplicationNo(String applicationNo) {
        this.applicationNo = applicationNo;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
