/*
 * Opens the shared ad player in landscape by setting landscape before the base onCreate runs.
 */
package com.velnelia.cgad.player;

import app.ad.play.AdPlayActivity;

import android.os.Bundle;

public class CgAdLandScapePlayActivity extends AdPlayActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.landscape = true;
        super.onCreate(savedInstanceState);
    }
}
