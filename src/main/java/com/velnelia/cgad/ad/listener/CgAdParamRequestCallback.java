package com.velnelia.cgad.ad.listener;

public interface CgAdParamRequestCallback {
    /**
     * The game's login status, reported with each ad event.
     */
    int getLoginStatus();
}
