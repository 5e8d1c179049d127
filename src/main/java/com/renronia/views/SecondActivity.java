/*
 * Loads the whole match list through ApiObservable, which reports back to update as an Observer,
 * and shows only the matches not marked upcoming as live rows. A tap opens PlayerActivity with the
 * row's video id, its match id and this screen's value as the type. The loading dialog opens in
 * onCreate and is cancelled by any notification, while only a MatchListResponse fills the list.
 */
package com.renronia.views;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renronia.R;
import com.renronia.helper.MatchListAdapter;
import com.renronia.helper.MatchListResponse;
import com.renronia.network.ApiObservable;
import com.renronia.network.DialogHelper;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * A category screen: the live matches, each opening the player with this category's "value" as its
 * type (1 other live, 2 highlights, 3 other).
 */
public class SecondActivity extends AppCompatActivity implements Observer {

    protected ApiObservable loader;
    protected Dialog loadingDialog;
    private ListView matchList;
    private int value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        // A caller that sends no value gets 0, which is then passed unchanged to the player as its
        // type.
        value = getIntent().getIntExtra("value", 0);
        matchList = findViewById(R.id.matchList);

        loadingDialog = new DialogHelper(this).createProgressDialog();
        loader = new ApiObservable();
        loader.addObserver(this);
        loader.fetch(this, null, null, getString(R.string.matchList), MatchListResponse.class);
        loadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps an answer that arrives after destruction from touching this
        // activity's views.
        loader.deleteObserver(this);
        loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any argument closes the dialog, including an error, in which case the list is left
        // without an adapter.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }

        if (arg instanceof MatchListResponse) {
            final MatchListResponse response = (MatchListResponse) arg;
            // View work is posted to the main thread, so update may be called from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The click listener reads this same list, so a tapped position indexes
                    // exactly what the adapter shows.
                    final ArrayList<MatchListResponse.MatchInfo> liveList = new ArrayList<>();
                    if (response.success && response.matches != null) {
                        for (MatchListResponse.MatchInfo info : response.matches) {
                            if (!info.isUpcoming) {
                                liveList.add(info);
                            }
                        }
                    }
                    matchList.setAdapter(new MatchListAdapter(SecondActivity.this, liveList, true));
                    matchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            MatchListResponse.MatchInfo info = liveList.get(position);
                            Intent intent = new Intent(SecondActivity.this, PlayerActivity.class);
                            intent.putExtra("videoId", info.videoId);
                            intent.putExtra("match_id", info.matchId);
                            // Example: opened from the third home card, value is 3, so the player
                            // is started with type 3.
                            intent.putExtra("type", value);
                            startActivity(intent);
                        }
                    });
                }
            });
        }
    }
}
