// Stand-in for Google Mobile Ads' rewarded video ad: a load is done when loadAd returns, and show()
// puts up a plain toast that says it is the rewarded ad, tells the listener it opened and leaves
// the ad unloaded.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
        if (listener != null) {
            listener.onRewardedVideoAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Toast.makeText(context, "Rewarded ad (stand-in)", Toast.LENGTH_SHORT).show();
        // Only the open is reported: unlike the real ad, onRewardedVideoStarted, onRewarded and
        // onRewardedVideoAdClosed never fire.
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
        }
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }
}
