/*
 * When the process starts, initializes the Audience Network ads SDK first and then the app's own
 * AppInitializer, before any activity is created.
 */
package com.syvinor.cutculong;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;
import com.syvinor.cutculong.data.AppInitializer;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
        AudienceNetworkAds.isInAdsProcess(this);
        AppInitializer.init(this);
    }


}
