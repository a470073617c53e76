package com.velnelia.cgad.ad.data;

/**
 * Sent RSA-encrypted as the "auth" of an ad request.
 */
public class CgAdAuth {
    public int timestamp;
    public String appSecret;

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
