/*
 * Fills item_match rows from a list of matches, reusing a recycled row when given one; the flag
 * fixed at construction picks the status text for every row.
 */
package com.renronia.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renronia.R;

import java.util.ArrayList;

/**
 * A row per match: its title, and "LIVE" on a live list or the start time on an upcoming one.
 */
public class MatchListAdapter extends ArrayAdapter<MatchListResponse.MatchInfo> {
    private boolean live;

    public MatchListAdapter(Context context, ArrayList<MatchListResponse.MatchInfo> matches, boolean live) {
        super(context, R.layout.item_match, matches);
        this.live = live;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because rows are reused, both text fields must be set on every call, or a recycled row
        // keeps the previous match's text.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_match, parent, false);
        MatchListResponse.MatchInfo info = getItem(position);
        ((TextView) row.findViewById(R.id.txtMatchTitle)).setText(info.title);
        ((TextView) row.findViewById(R.id.txtMatchStatus)).setText(live ? "LIVE" : info.time);
        return row;
    }
}
