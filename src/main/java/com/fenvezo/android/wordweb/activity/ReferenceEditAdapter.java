/*
 * Lists reference entries, each with a check box, so several can be marked and deleted together.
 * Check box clicks keep selectedItems up to date, getView reapplies that state to recycled rows,
 * and deleteSelected removes the marked items from the backing list and marks them deleted in
 * WordListStore.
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
import app.model.WordListItem;
import app.wordlist.store.WordListStore;

import java.util.ArrayList;
import java.util.List;

class ReferenceEditAdapter
    extends ArrayAdapter<WordListItem>
    implements View.OnClickListener {
    
    private WordListStore       store;
    private final LayoutInflater inflater;
    /**
     * contains and remove use WordListItem equality, so membership follows equals rather than
     * identity.
     */
    private List<WordListItem>  selectedItems;
    /**
     * The same list handed to ArrayAdapter, so removing from it changes the rows shown. The view
     * refreshes only after notifyDataSetChanged, which deleteSelected does not call.
     */
    private List<WordListItem>  items;

    public ReferenceEditAdapter( final Context context, final int resource, final int id, final List<WordListItem> list ) {
        super(context, resource, id, list);
        this.inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.store = new WordListStore( context );
        this.selectedItems = new ArrayList<>();
        this.items = list;
    }

    private void select( final WordListItem item ) {
        selectedItems.add( item );
    }

    private boolean isSelected( final WordListItem item ) {
        return selectedItems.contains( item );
    }

    private void deselect( final WordListItem item ) {
        selectedItems.remove( item );
    }

    /**
     * Returns false without touching anything when nothing is marked. Otherwise the selection is
     * cleared after every marked item is removed and marked deleted.
     */
    public boolean deleteSelected() {
        if( selectedItems.size()==0 ) {
            return false;
        }
        for( final WordListItem item : selectedItems ) {
            this.items.remove( item );
            store.markDeleted( item );
        }
        selectedItems.clear();
        return true;
    }

    @Override
    public View getView( final int position, View view, final ViewGroup parent ) {
        final WordListItem wordItem = getItem( position );
        ReferenceEditViewHolder holder;
        
        // View not cached then create view
        if (view==null) {
            view = inflater.inflate(LayoutIds.edit_references_list_layout, parent, false);
            
            holder = new ReferenceEditViewHolder();
            holder.textView = view.findViewById(ViewIds.edit_reference_list_item_name);
            holder.checkBox = view.findViewById(ViewIds.edit_reference_list_delete_check);
            view.setTag( holder );
        } else {
            // retrieve previous holding
            holder = (ReferenceEditViewHolder)view.getTag();
        }
        // set data
        if( isSelected( wordItem ) ) {
            holder.checkBox.setChecked( true );
        } else {
            holder.checkBox.setChecked( false );
        }
        
        // Tag the check box with its item and set the click listener
        holder.checkBox.setTag( wordItem );
        holder.checkBox.setOnClickListener( this );
        // Titles are parsed as HTML, so markup in a title is rendered rather than shown.
        holder.textView.setText( Html.fromHtml( wordItem.getTitle() ) );

        return view;
    }

    @Override
    public void onClick( final View view ) {
        // By the time the listener runs, isChecked already holds the new state. The guards stop
        // duplicate entries in the selection.
        if( view instanceof CheckBox ) {
            final CheckBox box = (CheckBox)view;
            final WordListItem item = (WordListItem)box.getTag();
            if( box.isChecked() ) {
                if( !isSelected( item ) ) {
                    select( item );
                }
            } else {
                if( isSelected( item ) ) {
                    deselect( item );
                }
            }
        }
    }

    public static class ReferenceEditViewHolder {
        TextView  textView;
        CheckBox  checkBox;
    }

}
