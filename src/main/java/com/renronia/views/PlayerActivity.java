/*
 * Player screen: it plays a YouTube video in the player fragment and shows a banner ad, a rewarded
 * ad, and the same server-driven custom ad and comment line as the main screen. onCreate reads
 * videoId, match_id and type from the intent, starts the player, loads the ads and requests the ad
 * list. onInitializationSuccess then plays videoId and sets playerReady. After that,
 * pull-to-refresh asks the ApiObservable for a stream by match id and type, and update loads the
 * returned UrlResponse value into the player. The rewarded ad is shown, once it has loaded, when
 * the player reports loading or a started video.
 */
package com.renronia.views;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renronia.R;
import com.renronia.helper.BaseYouTubeActivity;
import com.renronia.helper.CommentsResponse;
import com.renronia.helper.UrlResponse;
import com.renronia.network.ApiObservable;
import com.renronia.network.DialogHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Rewarded-ad listener and observer of apiObservable; every network result or failure, for the ad
 * list or the video, arrives in update.
 */
public class PlayerActivity extends BaseYouTubeActivity implements RewardedVideoAdListener, Observer {

    SwipeRefreshLayout refreshLayout;
    /**
     * Created once in onCreate and observed until onDestroy; both the ad list and the video url
     * come back through update.
     */
    protected ApiObservable apiObservable;
    /**
     * Both come from the intent. videoId is played first; matchId keys the refresh request.
     */
    private String videoId, matchId;
    /**
     * Intent extra type, 0 when the extra is absent, in which case loadVideoUrl makes no request.
     */
    private int videoType;
    private RewardedVideoAd rewardedAd;
    /**
     * Set only after onInitializationSuccess loads a video; until then pull-to-refresh only stops
     * its spinner.
     */
    private boolean playerReady = false;
    private AdView adView;
    private RelativeLayout customAdViewLayout;
    private TextView customAdTitle;
    private TextView customAdDetail;
    private TextView customAdDetailMore;
    private CircleImageView adImage;
    private Dialog loadingDialog;
    /**
     * Kept by onInitializationSuccess so that update can load another video; while it is null,
     * update ignores url responses.
     */
    private YouTubePlayer player;

    private TextView commentText;

    /**
     * Called once from onCreate. It makes and shows a progress dialog, which update cancels when
     * the first response arrives.
     */
    private void loadAdList() {
        loadingDialog = new DialogHelper(this).createProgressDialog();
        apiObservable.fetch(this, null, null
                , getString(R.string.adlist), CommentsResponse.class);
        loadingDialog.show();
    }

    /**
     * Needs videoId and a non-zero type, but the request is keyed on matchId. For example, matchId
     * "42" and type 2 give <getSingleUrl>42&Type=2. A null matchId concatenates as "null". If the
     * check fails, no dialog is made and the spinner stops.
     */
    private void loadVideoUrl() {
        if (videoId != null && videoType != 0) {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            loadingDialog = new DialogHelper(this).createProgressDialog();
            apiObservable.fetch(this, null, null
                    , getString(R.string.getSingleUrl) + matchId + "&Type=" + videoType, UrlResponse.class);
            loadingDialog.show();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected YouTubePlayer.Provider getPlayerProvider() {
        return (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_fragment);
    }

    /**
     * Requests a rewarded ad; once it is loaded, the player state listener shows it.
     */
    private void loadRewardedAd() {
        rewardedAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
                new AdRequest.Builder().build());
    }

    /**
     * The rewarded-ad callbacks do nothing; readiness is checked with isLoaded when the player
     * reports loading or a started video.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    /**
     * True from creation or onResume until onPause; while it is false, the custom-ad click opens
     * nothing.
     */
    private boolean resumed = true;

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);


        // Missing extras leave both ids null and the type 0.
        videoId = getIntent().getStringExtra("videoId");
        matchId = getIntent().getStringExtra("match_id");
        videoType = getIntent().getIntExtra("type", 0);


        customAdViewLayout = findViewById(R.id.customAdViewLayout);
        customAdTitle = findViewById(R.id.customAdTitle);
        customAdDetail = findViewById(R.id.adDetailCustom);
        customAdDetailMore = findViewById(R.id.adDetailMoreCustom);
        adImage = findViewById(R.id.infoIvAd);
        refreshLayout = findViewById(R.id.swipeToRefresh);

        commentText = findViewById(R.id.txtComment);

        // Registered before loadAdList runs, so that response reaches update.
        apiObservable = new ApiObservable();
        apiObservable.addObserver(this);

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // onCreate already runs on the UI thread, so the Runnable runs at once. Initialisation
        // reports back to this activity, and success arrives in onInitializationSuccess.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_fragment))
                        .initialize("YOUR_YOUTUBE_API_KEY", PlayerActivity.this);
            }
        });


        adView = findViewById(R.id.adView);

        // The banner starts as GONE and is revealed only when an ad has loaded.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        // The rewarded instance is bound to this activity; onResume resumes it and onDestroy
        // destroys it.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);

        loadRewardedAd();

        // Stays hidden until update receives a successful ad list with at least one item.
        customAdViewLayout.setVisibility(View.GONE);

        loadAdList();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh only stops the spinner until the player has started a video.
                if (playerReady) {
                    loadVideoUrl();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * With an empty videoId nothing happens: the player is not kept and playerReady stays false,
     * so pull-to-refresh only stops its spinner.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {
        if (!TextUtils.isEmpty(videoId)) {
            this.player = player;
            player.loadVideo(videoId);
            player.play();
            playerReady = true;


            // onLoading and onVideoStarted each show the rewarded ad when one is loaded; every
            // other player event is ignored.
            player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {
                    if (rewardedAd != null && rewardedAd.isLoaded()) {
                        rewardedAd.show();
                    }
                }

                @Override
                public void onLoaded(String loadedVideoId) {

                }

                @Override
                public void onAdStarted() {

                }

                @Override
                public void onVideoStarted() {
                    if (rewardedAd != null && rewardedAd.isLoaded()) {
                        rewardedAd.show();
                    }
                }

                @Override
                public void onVideoEnded() {

                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {

                }
            });

        }
    }

    // Opens a URL directly, or a package's page in the Play Store app (falling back to the web page).
    public void openStore(String link, boolean isUrl) {
        if (!isUrl) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + link));
            final PackageManager pm = getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
            boolean found = false;
            for (final ResolveInfo info : matches) {
                // The first handler from the store package is used. It is pinned as the component
                // and started in its own task; if there is none, the https details page is opened
                // instead.
                if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                    final ActivityInfo activity = info.activityInfo;
                    final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setComponent(name);
                    startActivity(intent);
                    found = true;
                    break;
                }
            }
            if (!found) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        (Uri.parse("https://play.google.com/store/apps/details?id=" + link))));
            }
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    (Uri.parse(link))));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        rewardedAd.destroy(this);
        apiObservable.deleteObserver(this);
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    @Override
    public void onPause() {
        // Setting resumed to false blocks the custom-ad click while the screen is paused.
        resumed = false;
        adView.pause();

        super.onPause();
    }

    @Override
    public void onResume() {
        // Resumes the banner and the rewarded ad but refetches nothing; new data comes only from
        // pull-to-refresh.
        super.onResume();
        resumed = true;
        adView.resume();
        rewardedAd.resume(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any response closes the dialog, including one this method ignores. A failed call also
        // stops the spinner.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        if (arg instanceof Exception) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
        // Only the first ad item is used. Empty title, description or image values leave those
        // views as they were, and when success is false nothing changes, the spinner included.
        if (arg instanceof CommentsResponse && customAdViewLayout != null) {
            try {
                final CommentsResponse response = (CommentsResponse) arg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.success) {
                            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                            if (response.addList != null && !response.addList.isEmpty()
                                    && customAdViewLayout != null) {
                                final CommentsResponse.AdItem item = response.addList.get(0);

                                customAdViewLayout.setVisibility(View.VISIBLE);

                                if (!TextUtils.isEmpty(item.title)) {
                                    customAdTitle.setText(item.title);
                                }
                                if (!TextUtils.isEmpty(item.desc)) {
                                    customAdDetail.setText(item.desc);
                                }
                                if (!TextUtils.isEmpty(item.image) && URLUtil.isValidUrl(item.image)) {
                                    Picasso.with(PlayerActivity.this).load(item.image).into(adImage);
                                }
                                // A valid URL opens as is; any other non-empty value is treated as
                                // a package id. For example, com.example.app opens that app's
                                // store page.
                                customAdViewLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!TextUtils.isEmpty(item.url) && resumed) {
                                            if (URLUtil.isValidUrl(item.url)) {
                                                openStore(item.url, true);
                                            } else {
                                                openStore(item.url, false);
                                            }
                                        }
                                    }
                                });
                            }
                            // Shown only when messageShow is set and commentBox has text, hidden
                            // otherwise. A click listener is attached only when url is non-empty.
                            if (response.messageShow && !TextUtils.isEmpty(response.commentBox)) {
                                if (commentText != null) {
                                    commentText.setText(response.commentBox);
                                    commentText.setVisibility(View.VISIBLE);
                                    if (!TextUtils.isEmpty(response.url)) {
                                        commentText.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (URLUtil.isValidUrl(response.url)) {
                                                    openStore(response.url, true);
                                                } else {
                                                    openStore(response.url, false);
                                                }
                                            }
                                        });
                                    }
                                }
                            } else if (commentText != null) {
                                commentText.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Stops the spinner first. Then, only if success is set, url is non-empty and the player
        // exists, it switches to the default style and passes url to loadVideo, which takes a
        // video id, and plays it.
        if (arg instanceof UrlResponse) {
            try {
                final UrlResponse response = (UrlResponse) arg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (response.success && !TextUtils.isEmpty(response.url)
                                && PlayerActivity.this.player != null) {
                            PlayerActivity.this.player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);

                            PlayerActivity.this.player.loadVideo(response.url);
                            PlayerActivity.this.player.play();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
