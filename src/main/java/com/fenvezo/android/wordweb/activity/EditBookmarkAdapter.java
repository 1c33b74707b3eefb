/*
 * List adapter for the bookmark deletion screen. Each row shows a bookmark string, rendered as
 * HTML, next to a checkbox. The selected bookmarks live in checkedItems. Ticking a checkbox only
 * tells the BookmarkCheckListener about an actual change; the set itself changes only through
 * updateData or deleteChecked. deleteAll and deleteChecked remove bookmarks both through the
 * activity's ReferenceHelper and from the adapter's items list.
 */
package com.fenvezo.android.wordweb.activity;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.wordlist.store.ReferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class EditBookmarkAdapter extends ArrayAdapter<String> implements View.OnClickListener {

    private final LayoutInflater inflater;

    private BookmarkCheckListener listener;

    private List<String> items;
    private List<String> checkedItems;

    private ReferenceHelper bookmarks;

    /**
     * Takes a BaseActivity, not a plain Context, to get its ReferenceHelper. The checked
     * list starts empty, and items is the same list handed to the superclass.
     */
    public EditBookmarkAdapter(BaseActivity context, int resource, int textViewResourceId, List<String> items, BookmarkCheckListener listener) {
        super(context, resource, textViewResourceId, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bookmarks = context.getHelper();
        this.listener = listener;
        checkedItems = new ArrayList<String>();
        this.items = items;
    }

    private boolean isChecked(String item) {
        // contains compares with equals, so duplicate bookmark strings share one checked state.
        return checkedItems.contains(item);
    }

    /**
     * Removes every bookmark through the helper, then empties the list; the view is not refreshed
     * here.
     */
    public void deleteAll() {
        // A copy, as items may be the helper's own list that remove edits.
        for (String item: new ArrayList<String>(items)) {
            bookmarks.remove(item);
        }
        items.clear();
    }

    /**
     * Each checked bookmark is removed from the list and through the helper, then the selection is
     * emptied.
     */
    public void deleteChecked() {
        for (String item: checkedItems) {
            items.remove(item);
            bookmarks.remove(item);
        }
        checkedItems.clear();
    }

    /**
     * Stores the given lists themselves, not copies, then redraws. Later changes the caller makes
     * to them are seen here.
     */
    public void updateData(List<String> items, List<String> checked) {
        this.items = items;
        this.checkedItems = checked;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String bookmark = getItem(position);

        EditViewHolder holder;

        // Rows are inflated only when there is no recycled view; otherwise the holder stored in
        // the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.edit_bookmark_list_layout, parent, false);
            holder = new EditViewHolder();
            holder.nameView = convertView.findViewById(ViewIds.edit_bookmark_list_item_name);
            holder.checkBox = convertView.findViewById(ViewIds.edit_bookmark_list_delete_check);
            convertView.setTag(holder);
        }
        else
            holder = (EditViewHolder) convertView.getTag();

        // The checkbox is set on every bind, because a recycled view still shows the state of its
        // previous row.
        if (isChecked(bookmark)) {
            holder.checkBox.setChecked(true);
        }
        else {
            holder.checkBox.setChecked(false);
        }

        // The tag carries the bookmark so onClick knows which row was tapped.
        holder.checkBox.setTag(bookmark);
        holder.checkBox.setOnClickListener(this);
        // Html.fromHtml means any markup in a bookmark string is shown formatted rather than as
        // raw text.
        holder.nameView.setText(Html.fromHtml(bookmark));

        return convertView;
    }

    @Override
    public void onClick(View view) {
        if (view instanceof CheckBox) {
            CheckBox chk = (CheckBox) view;
            String bookmark = (String)chk.getTag();
            if (listener != null) {
                // By the time onClick runs, the checkbox has already toggled. Comparing it with
                // checkedItems reports only real changes: ticking a bookmark already in the set
                // reports nothing.
                if (chk.isChecked()) {
                    if (!isChecked(bookmark))
                        listener.onBookmarkChecked(bookmark);
                }
                else {
                    if (isChecked(bookmark)) {
                        listener.onBookmarkUnchecked(bookmark);
                    }
                }
            }
        }
    }

    public static class EditViewHolder {
        TextView nameView;
        CheckBox checkBox;
    }

    /**
     * Implemented by the screen that owns the checked selection; called only on checked or
     * unchecked changes.
     */
    public interface BookmarkCheckListener {

        public void onBookmarkChecked(String bookmark);
        public void onBookmarkUnchecked(String bookmark);
    }

}
