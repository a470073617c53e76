package com.orange.player;

import android.content.pm.ProviderInfo;

import com.velnelia.cgad.util.CgInitContentProvider;

/**
 * Android creates the manifest's providers before the Application's onCreate; Robolectric does not,
 * so this does it for the tests, then runs the app's own onCreate.
 */
public class HostApplication extends MyApplication {
    @Override
    public void onCreate() {
        new CgInitContentProvider().attachInfo(this, new ProviderInfo());
        super.onCreate();
    }
}
