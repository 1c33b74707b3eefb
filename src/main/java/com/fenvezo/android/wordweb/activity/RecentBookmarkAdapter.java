/*
 * Array adapter that shows each string as a plain text row in a bookmark or recent list. It reuses
 * inflated rows through a RecentViewHolder stored in the view tag.
 */
package com.fenvezo.android.wordweb.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import java.util.List;

public class RecentBookmarkAdapter extends ArrayAdapter<String> {

    private final LayoutInflater inflater;

    public RecentBookmarkAdapter(Context context, int resource, int textViewResourceId, List<String> items) {
        super(context, resource, textViewResourceId, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String item = getItem(position);

        RecentViewHolder holder;

        // A row is inflated only when there is no recycled view; otherwise the holder saved in its
        // tag is reused, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.bookmark_recent_list_layout, parent, false);
            holder = new RecentViewHolder();
            holder.nameView = convertView.findViewById(ViewIds.bookmark_recent_list_item_name);
            convertView.setTag(holder);
        }
        else
            holder = (RecentViewHolder) convertView.getTag();

        // The text is set as plain text, so markup is shown as typed, unlike in
        // EditBookmarkAdapter.
        holder.nameView.setText(item);

        return convertView;
    }

    public static class RecentViewHolder {
        TextView nameView;
    }

}
