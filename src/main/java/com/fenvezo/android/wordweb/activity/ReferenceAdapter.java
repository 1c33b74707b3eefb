/*
 * Feeds a list of reference entries in which the titles "Reference apps" and "Online references"
 * act as section headers. Header rows cannot be clicked and are drawn bold, dimmer and less
 * indented than entries. Rows are recycled through a holder kept in the view tag, so the text view
 * lookup runs only when a row is first inflated.
 */
package com.fenvezo.android.wordweb.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.model.WordListItem;
import com.fenvezo.android.wordweb.util.AppUtils;

import java.util.List;

public class ReferenceAdapter
    extends BaseAdapter {
    
    private final LayoutInflater  inflater;
    /**
     * May be null, in which case getCount reports zero rows and getItem returns null.
     */
    private List<WordListItem>    references;
    
    public ReferenceAdapter( final Context context, final List<WordListItem> references ) {
        inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.references = references;
    }
    
    @Override
    public int getCount() {
        return references!=null ? references.size() : 0;
    }

    @Override
    public Object getItem( final int position ) {
        return references!=null ? references.get( position ) : null;
    }

    @Override
    public long getItemId( final int position ) {
        // The position doubles as the id, so ids follow position and change if the list is
        // reordered.
        return position;
    }

    @Override
    public boolean isEnabled( final int position ) {
        // Rows without a title are disabled, as are the two header titles; every other row can be
        // clicked.
        final WordListItem item = (WordListItem)getItem( position );
        final String itemText = item.getTitle();
        if( itemText==null ) {
            return false;
        }
        return !( itemText.equals( "Reference apps" ) || itemText.equals( "Online references" ) );
    }

    @Override
    public View getView( final int position, View view, final ViewGroup parent ) {
        final WordListItem wordItem = (WordListItem)getItem( position );
        ReferenceViewHolder holder;
        
        // View not cached then create view
        if (view==null) {
            // attachToRoot is false because the list view attaches the row itself.
            view = inflater.inflate(LayoutIds.references_list_layout, parent, false);
            holder = new ReferenceViewHolder();
            holder.nameView = view.findViewById(ViewIds.reference_list_item_name);
            view.setTag( holder );
        } else {
            holder = (ReferenceViewHolder)view.getTag();
        }
        // Returning early here leaves a recycled row with the text and styling of whatever item it
        // showed before.
        if( wordItem==null ) {
            return view;
        }
        final String referenceText = wordItem.getTitle();
        if( referenceText==null ) {
            return view;
        }
        final boolean isSection = referenceText.equals( "Reference apps" ) || referenceText.equals( "Online references" );
        // Typeface, alpha and padding are set for both kinds of row because a recycled view may
        // last have shown the other kind.
        holder.nameView.setTypeface( null, isSection ? Typeface.BOLD : Typeface.NORMAL );
        holder.nameView.setAlpha( isSection ? (float)0.54 : (float)0.87 );
        // Headers get 16dp left and 6dp top padding, entries 26dp left and none on top, so entries
        // sit indented below their header.
        holder.nameView.setPadding( AppUtils.dpToPx( view.getContext(),isSection ? 16 : 26 ), AppUtils.dpToPx( view.getContext(), isSection ? 6 : 0 ), 0
            , 0 );
        holder.nameView.setText( referenceText );
        return view;
    }

    public static class ReferenceViewHolder {
        TextView nameView;
    }
}
