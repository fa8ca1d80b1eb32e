/*
 * Feeds a leaderboard list from parallel arrays, where one position indexes the same player in
 * name, uname, points, ranks and id. getView fills the leader_row layout with that player's rank,
 * name, username and points, and reuses a recycled row when the list passes one in.
 */
package net.norratix.unocardsgame.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.norratix.unocardsgame.R;

/**
 * One leaderboard row per player below the podium: rank, name, @username and points.
 */
public class Adapter_Leader extends BaseAdapter {
    Context con;
    String[] name, uname, points, ranks, profile_link;
    int[] id;
    /**
     * The list is told this many rows exist, with no check. It must not exceed the length of any
     * array that getView, getItem or getItemId reads, or those calls throw
     * ArrayIndexOutOfBoundsException.
     */
    int count;

    public Adapter_Leader(Context con, String[] name, String[] uname, String[] points, String[] ranks, int[] id, String[] profile_link, int count) {
        this.con = con;
        this.name = name;
        this.uname = uname;
        this.points = points;
        this.ranks = ranks;
        this.id = id;
        this.profile_link = profile_link;
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return name[position];
    }

    @Override
    public long getItemId(int position) {
        // The row id is the player's int id widened to long, so the list's item callbacks receive
        // it as their id argument.
        return id[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A null convertView means no recycled row is available. A recycled row still holds an
        // earlier player's text, which is why all four fields are set on every call.
        if (row == null)
            row = LayoutInflater.from(con).inflate(R.layout.leader_row, parent, false);
        ((TextView) row.findViewById(R.id.rank)).setText("#" + ranks[position]);
        ((TextView) row.findViewById(R.id.name)).setText("" + name[position]);
        ((TextView) row.findViewById(R.id.username)).setText(" @" + uname[position]);
        ((TextView) row.findViewById(R.id.points)).setText("" + points[position]);
        return row;
    }
}
