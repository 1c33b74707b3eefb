/*
 * Shows a list of strings whose text size and padding come from the stored search options. These
 * are read only when a row is first inflated, so recycled rows keep that styling and only get new
 * text, and a changed option affects newly inflated rows only.
 */
package com.fenvezo.android.wordweb.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.data.PreferenceStore;
import app.ids.LayoutIds;
import app.ids.ViewIds;

import java.util.List;

public class SearchListAdapter
    extends ArrayAdapter<String> {
    
    private final LayoutInflater  inflater;
    private PreferenceStore       preferenceStore;
    
    public SearchListAdapter( final Context context, final List<String> list ) {
        super(context, LayoutIds.search_list_layout, ViewIds.item_name, list);
        this.inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.preferenceStore = PreferenceStore.getInstance();
    }

    @Override
    public View getView( final int position, View view, final ViewGroup parent ) {
        final String item = getItem( position );
        SearchViewHolder holder;
        
        // View not cached then create view
        if (view==null) {
            view = inflater.inflate(LayoutIds.search_list_layout, parent, false);
            
            holder = new SearchViewHolder();
            holder.textView = view.findViewById(ViewIds.item_name);
            // getRowSize() plus 10 is used as the size in sp; a stored 4 gives 14sp.
            final float fontSize = preferenceStore.loadSearchOptions().getRowSize() + 10;
            holder.textView.setTextSize( fontSize );
            final float scale = view.getContext().getResources().getDisplayMetrics().density;
            // Top and bottom padding grow with the size: 14sp gives 2 + 4/3 = 3dp. dp values
            // become pixels via density plus 0.5 for rounding, so 3dp at density 2 is 6px.
            final int halfIndentTop = 2+(int)((fontSize-10)/3);
            final int halfIndentSide = 3;
            // Multiplying 0 always yields a right padding of 0.
            final int rightPad = (int)(0 * scale + 0.5f);
            holder.textView.setPadding( (int)(halfIndentSide * scale + 0.5f), (int)(halfIndentTop * scale + 0.5f), rightPad, (int)(halfIndentTop * scale + 0.5f) );
            view.setTag( holder );
        } else {
            // retrieve previous holding
            holder = (SearchViewHolder)view.getTag();
        }
        // set data
        holder.textView.setText( item );
        return view;
    }

    private static class SearchViewHolder {
        TextView textView;
    }
    
}
