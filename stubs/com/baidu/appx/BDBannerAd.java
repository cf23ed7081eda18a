/*
 * Stand-in for the ad SDK's banner (an ad service, not rebuilt here): an empty view that
 * takes the calls MainActivity and BookActivity make and shows no ad.
 */
package com.baidu.appx;

import android.app.Activity;
import android.view.View;

public class BDBannerAd extends View {

    public interface BannerAdListener {
        void onAdvertisementDataDidLoadSuccess();

        void onAdvertisementDataDidLoadFailure();

        void onAdvertisementViewDidShow();

        void onAdvertisementViewDidClick();

        void onAdvertisementViewWillStartNewIntent();
    }

    public BDBannerAd(Activity activity, String appKey, String adId) {
        super(activity);
    }

    public void setAdSize(int size) {
    }

    public void setAdListener(BannerAdListener listener) {
    }
}
