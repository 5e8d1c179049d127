// Stand-in for the YouTube Android Player API's player fragment: a plain screen that shows the
// loaded video id as text. Initialization, and the state changes of loadVideo (onLoading, onLoaded)
// and play (onVideoStarted), reach their listeners on the main thread after the call has returned.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    private final Handler main = new Handler(Looper.getMainLooper());
    private TextView screen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setGravity(Gravity.CENTER);
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setText("Player");
        return screen;
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        main.post(() -> {
            // Only an empty or null key fails, any other succeeds with wasRestored false, unlike
            // the real API, which can also fail for an invalid key or a missing YouTube app.
            if (TextUtils.isEmpty(developerKey)) {
                listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
            } else {
                listener.onInitializationSuccess(this, new Player(), false);
            }
        });
    }

    private class Player implements YouTubePlayer {
        private PlayerStateChangeListener listener;

        @Override
        public void loadVideo(String videoId) {
            screen.setText("Video " + videoId);
            // The real loadVideo also starts playback, but here onVideoStarted comes only from
            // play().
            main.post(() -> {
                if (listener != null) {
                    listener.onLoading();
                    listener.onLoaded(videoId);
                }
            });
        }

        @Override
        public void play() {
            main.post(() -> {
                if (listener != null) {
                    listener.onVideoStarted();
                }
            });
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }
    }
}
