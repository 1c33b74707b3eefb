/*
 * Serves a fixed list of prebuilt views, one per row, none of them clickable. Each position is its
 * own view type, so the list never hands one row's view to another. Null entries are built through
 * createView and stored back into the list.
 */
package com.fenvezo.android.wordweb.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class ViewListAdapter
    extends BaseAdapter {
    
    private List<View> views = null;
    
    public ViewListAdapter( List<View> views ) {
        this.views = views;
    }

    /**
     * Hook for positions whose entry is null; the view it returns is cached in the list at that
     * position.
     */
    protected View createView( final int position, final ViewGroup viewGroup ) {
        return null;
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
    
    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object getItem( final int position ) {
        return views.get( position );
    }

    @Override
    public long getItemId( final int position ) {
        return position;
    }

    @Override
    public int getItemViewType( final int position ) {
        // One view type per position, paired with getViewTypeCount returning the row count.
        return position;
    }

    @Override
    public boolean isEnabled( final int position ) {
        // Every row is disabled, matching areAllItemsEnabled.
        return false;
    }

    @Override
    public View getView( final int position, View view, final ViewGroup parent ) {
        View itemView = views.get( position );
        if( itemView == null ) {
            itemView = createView( position, parent );
            views.set( position, itemView );
        }
        return itemView;
    }

    @Override
    public int getViewTypeCount() {
        return getCount();
    }

}
