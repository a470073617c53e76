/*
 * Opens the shared ad player in portrait by clearing landscape before the base onCreate runs.
 */
package com.velnelia.cgad.player;

import app.ad.play.AdPlayActivity;

import android.os.Bundle;

public class CgAdPortraitScapePlayActivity extends AdPlayActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.landscape = false;
        super.onCreate(savedInstanceState);
    }
}
