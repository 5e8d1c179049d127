/*
 * Shared base for player screens: the subclass names the provider it initializes, and a failed
 * start is reported to the user here.
 */
package com.renronia.helper;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * An Activity that is its own player's OnInitializedListener. A player that fails to start tells
 * the user why.
 */
public abstract class BaseYouTubeActivity extends Activity implements YouTubePlayer.OnInitializedListener {

    protected abstract YouTubePlayer.Provider getPlayerProvider();

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // The result's enum name is appended as is, so the toast shows the library's failure
        // constant rather than a friendly message.
        Toast.makeText(this, "The player could not start: " + result, Toast.LENGTH_LONG).show();
    }
}
