package com.velnelia.cgad.ad.listener;

/**
 * Told when an ad closes: watched to the end of its countdown, or not.
 */
public interface CgAdWatchListener {
    void watchAdSuccess(String requestCode);

    void watchAdFail(String requestCode, String msg);
}
