/*
 * A user's login record: id, name, password, age and login time. Only time can be changed after
 * the object is built; TimerUtil treats an age below 18 as a minor's.
 */
package com.velnelia.opalyer.antiaddictionkit.bean;

public class LoginResult {
    private long uid;
    private String loginName;
    private String loginPassword;
    private int age;
    /**
     * SystemClock.elapsedRealtime() when the user logged in.
     */
    private long time;

    public long getUid() {
        return uid;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public int getAge() {
        return age;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
