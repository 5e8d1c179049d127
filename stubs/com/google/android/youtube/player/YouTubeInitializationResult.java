// Stand-in for the YouTube Android Player API's initialization result.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    DEVELOPER_KEY_INVALID
}
