/*
 * Only a failed initialisation is reported, through initFail with a message; there is no success
 * call.
 */
package com.velnelia.cgad.ad.listener;

public interface CgAdInitListener {
    void initFail(String msg);
}
