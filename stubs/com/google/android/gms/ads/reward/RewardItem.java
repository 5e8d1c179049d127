// Stand-in for Google Mobile Ads' reward item, which the app receives and doesn't read.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
