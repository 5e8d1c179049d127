/*
 * Gson target for the match list; isUpcoming sorts each match into the live or upcoming list, and
 * videoId is what a row hands to the player.
 */
package com.renronia.helper;

import java.util.List;

/**
 * The backend's match list, filled by Gson under these field names.
 */
public class MatchListResponse {
    public boolean success;
    public List<MatchInfo> matches;

    public static class MatchInfo {
        public String matchId;
        public String title;
        public String time;
        public String videoId;
        public boolean isUpcoming;
    }
}
