/*
 * Plain Gson target for the promo and comment-box answer; fields the JSON lacks keep their
 * defaults, so lists and strings stay null and flags stay false.
 */
package com.renronia.helper;

import java.util.List;

/**
 * The backend's promo items and comment box, filled by Gson under these field names.
 */
public class CommentsResponse {
    public boolean success;
    public List<AdItem> addList;
    public boolean messageShow;
    public String commentBox;
    public String url;

    public static class AdItem {
        public String title;
        public String desc;
        public String image;
        public String url;
    }
}
