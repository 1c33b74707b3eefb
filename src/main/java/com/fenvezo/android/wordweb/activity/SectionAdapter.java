/*
 * Joins header views (each served by a ViewListAdapter, so none is clickable) and word sections
 * into one list, in the order they are added, and tells which section a position is in.
 */
package com.fenvezo.android.wordweb.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SectionAdapter
    extends BaseAdapter {

    private final List<BaseAdapter> sections = new ArrayList<>();

    public void addHeader( final View header ) {
        addSection( new ViewListAdapter( new ArrayList<>( Collections.singletonList( header ) ) ) );
    }

    public void addSection( final BaseAdapter adapter ) {
        sections.add( adapter );
        notifyDataSetChanged();
    }

    /**
     * @return the section that holds the given list position, or null past the end
     */
    public BaseAdapter getSectionAdapter( int position ) {
        for( final BaseAdapter section : sections ) {
            if( position < section.getCount() )
                return section;
            position -= section.getCount();
        }
        return null;
    }

    private int offsetIn( int position ) {
        for( final BaseAdapter section : sections ) {
            if( position < section.getCount() )
                return position;
            position -= section.getCount();
        }
        return -1;
    }

    @Override
    public int getCount() {
        int count = 0;
        for( final BaseAdapter section : sections )
            count += section.getCount();
        return count;
    }

    @Override
    public Object getItem( final int position ) {
        return getSectionAdapter( position ).getItem( offsetIn( position ) );
    }

    @Override
    public long getItemId( final int position ) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled( final int position ) {
        return getSectionAdapter( position ).isEnabled( offsetIn( position ) );
    }

    @Override
    public int getItemViewType( final int position ) {
        // Headers and words never share a recycled view.
        return getSectionAdapter( position ) instanceof ViewListAdapter ? IGNORE_ITEM_VIEW_TYPE : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView( final int position, final View view, final ViewGroup parent ) {
        return getSectionAdapter( position ).getView( offsetIn( position ), view, parent );
    }
}
