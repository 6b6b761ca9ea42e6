// Stand-in for Google Mobile Ads' RewardedAd (play-services-ads is not served here): loads fail
// with no fill unless a test set MobileAds.setTestFill; a loaded one shows nothing, it opens, gives
// its reward and closes.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

/**
 * Each load sets the loaded flag on the main thread; show clears it at once, so a second show
 * reports not ready.
 */
public final class RewardedAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loaded = false;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback callback) {
        final boolean filled = MobileAds.isTestFill();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = filled;
                if (filled) {
                    callback.onRewardedAdLoaded();
                } else {
                    callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        final boolean ready = loaded;
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    callback.onRewardedAdFailedToShow(RewardedAdCallback.ERROR_CODE_NOT_READY);
                    return;
                }
                callback.onRewardedAdOpened();
                callback.onUserEarnedReward(new RewardItem() {
                });
                callback.onRewardedAdClosed();
            }
        });
    }
}
