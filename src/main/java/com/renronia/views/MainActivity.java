/*
 * Main screen: it lists live and upcoming matches, shows a banner ad, a custom ad and a comment
 * line sent by the server, and links to SecondActivity and the store. onResume and pull-to-refresh
 * both call loadData, which asks one shared ApiObservable for a match list and an ad list. The
 * activity observes that ApiObservable, so each result or Exception arrives in update. update
 * closes the loading dialog, stops the spinner where needed, and hands the view changes to
 * runOnUiThread. onPause and onResume flip the resumed flag, which gates clicks on the custom ad.
 * A first-run flag in SharedPreferences makes a share dialog that cannot be cancelled appear once.
 */
package com.renronia.views;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renronia.R;
import com.renronia.helper.CommentsResponse;
import com.renronia.helper.ExpandableHeightListView;
import com.renronia.helper.MatchListAdapter;
import com.renronia.helper.MatchListResponse;
import com.renronia.network.ApiObservable;
import com.renronia.network.DialogHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Observer of the ApiObservable held in loader; update is the single entry point for every network
 * result and failure.
 */
public class MainActivity extends AppCompatActivity implements Observer {

    /**
     * Created by the first loadData call and reused for every later fetch; onDestroy unregisters
     * this activity from it.
     */
    protected ApiObservable loader;
    /**
     * Progress dialog for the current fetch. loadData issues two fetches, so whichever of the two
     * responses reaches update first cancels it.
     */
    protected Dialog loadingDialog;
    SwipeRefreshLayout refreshLayout;
    private ExpandableHeightListView liveMatchList;
    private ExpandableHeightListView upcomingMatchList;
    /**
     * Holds whichever adapter update built last; each list gets its own new adapter on every
     * response.
     */
    private MatchListAdapter matchAdapter;
    /**
     * True from onCreate or onResume until onPause; the custom-ad click listener opens nothing
     * while it is false.
     */
    private boolean resumed = true;
    boolean enabled = true;
    private AdView adView;
    private RelativeLayout customAdViewLayout;
    private TextView customAdTitle;
    private TextView customAdDetail;
    private TextView customAdDetailMore;
    private CircleImageView adImage;

    private ImageView downloadAdImage;
    private TextView noUpcomingText;
    private TextView noLiveText;
    private TextView commentText;
    /**
     * Private preferences that hold the first-run flag read in onCreate.
     */
    private SharedPreferences prefs;
    private CardView cardHightlights, cardOther, cardOtherLive;


    /**
     * Asks PackageManager for the package's info; a NameNotFoundException means the package is not
     * installed, and the method returns false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * With isFirst true, back and outside touches cannot close the dialog, Cancel is hidden and
     * the share_content text is shown, so only Share closes it. With isFirst false, the
     * share_string text is shown and Cancel is visible.
     */
    private void showShareDialog(boolean isFirst) {
        final Dialog dialog = new Dialog(this);
        final View rootView = LayoutInflater.from(this).inflate(R.layout.layout_dialog, null, false);
        dialog.setContentView(rootView);
        dialog.setCancelable(!isFirst);
        ((TextView) rootView.findViewById(R.id.txtDescription))
                .setText(isFirst ? getString(R.string.share_content)
                        : getString(R.string.share_string));
        ((TextView) rootView.findViewById(R.id.txtTitle)).setText("Share");
        ((TextView) rootView.findViewById(R.id.btnDone)).setText("Share");
        rootView.findViewById(R.id.btnCancel).setVisibility(isFirst ? View.GONE : View.VISIBLE);
        dialog.show();

        rootView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        rootView.findViewById(R.id.btnDone)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Plain-text ACTION_SEND that carries a fixed message and the app's store
                        // link.
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Wow! I found Cricket Live TV application for Android, never miss every single cricket moment. \n" +
                                "Watch live streaming of cricket matches.\n" +
                                "Check Out on Play Store https://play.google.com/store/apps/details?id=com.renronia");
                        shareIntent.setType("text/plain");

                        // If one particular messaging app's package is installed, the intent is
                        // sent straight to it without a chooser; otherwise the system chooser
                        // lists every app that accepts text/plain.
                        if (isAppInstalled("com.whatsapp")) {
                            shareIntent.setPackage("com.whatsapp");
                            startActivity(shareIntent);
                        } else {
                            startActivity(Intent.createChooser(shareIntent, "Share Cricket Live TV"));
                        }

                        // Runs on both branches, after the share activity has been started.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Each call makes a new dialog and overwrites the field, after closing the earlier dialog, so
     * only the newest is reachable from update(). The loader is made on the first call and kept.
     */
    private void loadData() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
        loadingDialog = new DialogHelper(this).createProgressDialog();
        if (loader == null) {
            loader = new ApiObservable();
            loader.addObserver(this);
        }
        // Two independent requests. Their results come back through update as a MatchListResponse
        // and a CommentsResponse, in whatever order they finish.
        loader.fetch(this, null, null, getString(R.string.matchList), MatchListResponse.class);
        loader.fetch(this, null, null, getString(R.string.adlist), CommentsResponse.class);
        loadingDialog.show();
    }

    /**
     * Has the public void (View) signature that Android needs for a layout onClick handler; opens
     * the share dialog in its cancellable form.
     */
    public void Share(View view) {
        showShareDialog(false);
    }

    /**
     * Reuses the share dialog's layout with the DMCA text; Done only closes it. Cancel is left as
     * the layout defines it.
     */
    public void ShowLegalities(View view) {
        final Dialog dialog = new Dialog(this);
        final View rootView = LayoutInflater.from(this).inflate(R.layout.layout_dialog, null, false);
        dialog.setContentView(rootView);
        dialog.setCancelable(true);
        ((TextView) rootView.findViewById(R.id.txtDescription))
                .setText(R.string.dmca_desc);
        ((TextView) rootView.findViewById(R.id.txtTitle)).setText("DMCA");
        dialog.show();

        rootView.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    // Opens a URL directly, or a package's page in the Play Store app (falling back to the web page).
    public void openStore(String link, boolean isUrl) {
        if (!isUrl) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + link));
            final PackageManager pm = getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
            boolean found = false;
            // Only the first matching handler is used. The intent is pinned to its component, and
            // NEW_TASK, RESET_TASK_IF_NEEDED and CLEAR_TOP start the store in its own task.
            for (final ResolveInfo info : matches) {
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
            // No store handler was found, so the web details page for the same package id is
            // opened in whatever app handles https.
            if (!found) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        (Uri.parse("https://play.google.com/store/apps/details?id=" + link))));
            }
        } else {
            // With isUrl true, the link is parsed and viewed unchanged; any app that handles its
            // scheme may open it.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    (Uri.parse(link))));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        liveMatchList = findViewById(R.id.liveMatchList);
        upcomingMatchList = findViewById(R.id.listUpComing);
        refreshLayout = findViewById(R.id.swipeRefresh);

        // Starts the mobile ads SDK with the app id from resources before the banner request
        // below.
        MobileAds.initialize(this, getString(R.string.AdmobId));

        customAdViewLayout = findViewById(R.id.customAdViewLayout);
        customAdTitle = findViewById(R.id.customAdTitle);
        customAdDetail = findViewById(R.id.adDetailCustom);
        customAdDetailMore = findViewById(R.id.adDetailMoreCustom);
        adImage = findViewById(R.id.infoIvAd);
        noLiveText = findViewById(R.id.txtNoLiveMatch);
        commentText = findViewById(R.id.txtComment);
        noUpcomingText = findViewById(R.id.txtNoUpcomingMatch);

        cardHightlights = findViewById(R.id.cardHightlights);
        cardOtherLive = findViewById(R.id.cardOtherLive);
        cardOther = findViewById(R.id.cardOther);

        // Empty-state texts start hidden. update() shows each where its list comes back empty and
        // hides it again where its list is filled.
        noLiveText.setVisibility(View.GONE);
        noUpcomingText.setVisibility(View.GONE);


        downloadAdImage = findViewById(R.id.downloadIvAd);

        adView = findViewById(R.id.adView);


        // The file name comes from the app_name string.
        prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);

        // firstRun defaults to true when the key is absent, so the dialog appears on a fresh
        // install. commit writes the false value synchronously, so the dialog is not shown again
        // on later launches.
        if (prefs.getBoolean(getString(R.string.firstRun), true)) {
            showShareDialog(true);
            prefs.edit().putBoolean(getString(R.string.firstRun), false).commit();
        }

        resumed = true;
        // The banner starts as GONE, and the listener reveals it only once an ad has loaded, so a
        // failed load takes up no space.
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

        // Stays hidden until update receives a successful CommentsResponse with a non-empty ad
        // list.
        customAdViewLayout.setVisibility(View.GONE);


        // The rate row opens this app's own page in the store, by package id.
        findViewById(R.id.containerRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStore(getPackageName(), false);
            }
        });

        // One intent is shared by the three cards. Each click overwrites the value extra before
        // starting SecondActivity: 1 for cardOtherLive, 3 for cardOther, 2 for cardHightlights.
        final Intent intent = new Intent(MainActivity.this, SecondActivity.class);

        cardOtherLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("value", 1);
                startActivity(intent);
            }
        });
        cardOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("value", 3);
                startActivity(intent);
            }
        });
        cardHightlights.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("value", 2);
                startActivity(intent);
            }
        });
        // Pull-to-refresh refetches both lists; update turns the spinner off when a response or
        // failure arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (loader != null)
            loader.deleteObserver(this);
        if (loadingDialog != null)
            loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Setting resumed to false blocks the custom-ad click while the screen is paused.
        adView.pause();
        resumed = false;

        super.onPause();
    }

    @Override
    public void onResume() {
        // Refetches on every resume, so coming back from SecondActivity, the store or a share
        // target reloads the lists.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        resumed = true;
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The dialog is cancelled first for any arg, including a null or unrecognised one. A failed
     * call stops the spinner, so a later pull can try again.
     */
    @Override
    public void update(Observable o, Object arg) {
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

        if (arg instanceof MatchListResponse && upcomingMatchList != null) {
            try {
                final MatchListResponse response = (MatchListResponse) arg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        ArrayList<MatchListResponse.MatchInfo> upcommingList = new ArrayList<>();
                        ArrayList<MatchListResponse.MatchInfo> liveList = new ArrayList<>();
                        // If success is false or matches is absent, the lists and empty-state texts
                        // stay untouched and only the spinner stops.
                        if (response.success && response.matches != null) {
                            // Sorts by isUpcoming. For example, three matches flagged true, false,
                            // true give two upcoming entries and one live entry.
                            for (MatchListResponse.MatchInfo info : response.matches) {
                                if (info.isUpcoming) {
                                    upcommingList.add(info);
                                } else {
                                    liveList.add(info);
                                }
                            }


                            // A non-empty live list gets a new adapter built with true and hides
                            // the empty text. An empty list shows the text and clears the adapter,
                            // so the rows from the previous response disappear.
                            if (liveMatchList != null && !liveList.isEmpty()) {
                                matchAdapter = new MatchListAdapter(MainActivity.this,
                                        liveList, true);
                                liveMatchList.setAdapter(matchAdapter);
                                if (noLiveText != null) {
                                    noLiveText.setVisibility(View.GONE);
                                }
                            } else if (noLiveText != null) {
                                noLiveText.setVisibility(View.VISIBLE);
                                liveMatchList.setAdapter(null);
                            }

                            // Same handling for upcoming matches, with the adapter flag false.
                            if (upcomingMatchList != null && !upcommingList.isEmpty()) {
                                matchAdapter = new MatchListAdapter(MainActivity.this,
                                        upcommingList, false);
                                upcomingMatchList.setAdapter(matchAdapter);
                                if (noUpcomingText != null) {
                                    noUpcomingText.setVisibility(View.GONE);
                                }
                            } else if (noUpcomingText != null) {
                                noUpcomingText.setVisibility(View.VISIBLE);
                                upcomingMatchList.setAdapter(null);
                            }

                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (arg instanceof CommentsResponse && customAdViewLayout != null) {
            try {
                final CommentsResponse response = (CommentsResponse) arg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When success is false nothing changes here, the spinner included; a
                        // match-list response or a failure is what stops it then.
                        if (response.success) {

                            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }

                            if (response.addList != null && !response.addList.isEmpty()
                                    && MainActivity.this.customAdViewLayout != null) {
                                // Only the first ad item is shown; any later items are ignored.
                                final CommentsResponse.AdItem item = response.addList.get(0);
                                if (MainActivity.this.customAdViewLayout != null) {
                                    MainActivity.this.customAdViewLayout.setVisibility(View.VISIBLE);
                                }
                                // Title, description and image are set only when present, so an
                                // empty field keeps whatever the layout or an earlier response
                                // left.
                                if (!TextUtils.isEmpty(item.title)) {
                                    customAdTitle.setText(item.title);
                                }
                                if (!TextUtils.isEmpty(item.desc)) {
                                    customAdDetail.setText(item.desc);
                                }
                                // The image is loaded with Picasso into the circular view only
                                // when item.image is a valid URL.
                                if (!TextUtils.isEmpty(item.image) && URLUtil.isValidUrl(item.image)) {
                                    Picasso.with(MainActivity.this).load(item.image).into(adImage);
                                }
                                // A valid URL opens as is; any other non-empty value is treated as
                                // a package id. For example, url com.example.app opens that app's
                                // store page.
                                customAdViewLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!TextUtils.isEmpty(item.url) && resumed) {
                                            if (URLUtil.isValidUrl(item.url)) {
                                                openStore(item.url, true);
                                            } else {
                                                openStore(item.url,false);
                                            }
                                        }
                                    }
                                });
                            }

                            // The comment line is shown only when messageShow is set and
                            // commentBox has text, and it is hidden otherwise. A click listener is
                            // attached only when url is non-empty; without one, any listener from
                            // an earlier response stays.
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
                                                    openStore(response.url,false);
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
    }
}
