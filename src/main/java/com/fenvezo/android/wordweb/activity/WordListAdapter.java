/*
 * Renders word matches as rows, bolding the leading part of each word that agrees with the search
 * word, and marking suggestions with a "?" prefix or a sounds-like icon. The search word is
 * normalised once in the constructor, and each row's word is normalised the same way before the
 * two are compared character by character. When the expansion file is present, an audio button
 * carries its WordMatch in its tag, and onClick strips the bold tags to look up and play the
 * sound.
 */
package com.fenvezo.android.wordweb.activity;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.AudioPlayer;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.model.WordMatch;
import com.fenvezo.android.wordweb.db.WordDatabase;

import java.util.List;

public class WordListAdapter
    extends ArrayAdapter<WordMatch>
    implements View.OnClickListener {
    
    /**
     * Holds the normalised form, so comparisons against normalised row words are like for like.
     */
    private String searchWord = "";

    private final LayoutInflater inflater;
        
    public WordListAdapter( final Context context, final int resource, final int id, final List<WordMatch> list, final String searchWord ) {
        super(context, resource, id, list);
        inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        this.searchWord = WordDatabase.normalize( searchWord );
    }

    @Override
    public View getView( final int position, View view, final ViewGroup parent ) {
        // ensure we are not asking for a row below our adapter count.
        if (position >= getCount()) {
            return view;
        }
        WordMatch wordMatch = getItem( position );
        
        // A new row view is inflated for every position
        view = inflater.inflate(LayoutIds.list_layout, parent, false);
        
        WordViewHolder holder = new WordViewHolder();
        holder.textView = view.findViewById(ViewIds.item_name);
        holder.soundsLikeIcon = view.findViewById(ViewIds.sounds_like_icon);
        // Without the expansion file, audioButton stays null, which is why the same check guards
        // its use further down.
        if( WordDatabase.expansionFile!=null ) {
            holder.audioButton = view.findViewById(ViewIds.audio_icon);
            final String word = wordMatch.getWord().replace( "<b>", "" ).replace( "</b>", "" );
            // The bold tags are stripped before the lookup; an audio id of 0 means the word has no
            // sound.
            if( WordDatabase.getInstance().getAudioId( word, true )!=0 ) {
                holder.audioButton.setText( Html.fromHtml( "\u266C" ) );
                holder.audioButton.setVisibility( View.VISIBLE );
            } else {
                holder.audioButton.setVisibility( View.GONE );
            }
        }
        view.setTag( holder );
        // set data
        String word = wordMatch.getWord();
        // 0 is a plain match, 2 gets a bold "?" prefix, and any other value shows the sounds-like
        // icon.
        switch( wordMatch.getIsSuggestion() ) {
        case 0 :
            holder.soundsLikeIcon.setVisibility( View.GONE );
            // Bold the part matching the search word
            try {
                // Counts the leading characters shared by the normalised row word and the search
                // word; a mismatch on the first character sets -1. For example, searching "hous"
                // against "house" gives 4.
                int continuity = 0;
                final String normalizedWord = WordDatabase.normalize( word );
                int searchIndex = normalizedWord.indexOf( this.searchWord );
                for( int i=0; i<this.searchWord.length() && i<normalizedWord.length(); i++ ) {
                    if( normalizedWord.charAt(  i ) == this.searchWord.charAt( i ) ) {
                        continuity++;
                    } else {
                        if( continuity>0 ) {
                            break;
                        }
                        continuity = -1;
                        break;
                    }
                }
                // A common prefix is bolded from the start, otherwise nothing is bolded
                if( continuity >= 0 ) {
                    searchIndex = 0;
                }
                final int searchStart = continuity >= 0 ? continuity : 0;
                int wordIndex = searchStart;
                // When normalisation changed the length, the count of matched normalised
                // characters is mapped to a raw index by counting letters and digits. For example,
                // if "ice-cream" normalises to "icecream" and the search is "icec", wordIndex
                // becomes 5 and "ice-c" is bolded.
                if( word.length() != normalizedWord.length() ) {
                    for( int i=0, count=0; count<searchStart; i++ ) {
                        if( Character.isLetterOrDigit( word.charAt( i ) ) ) {
                            count++;
                        }
                        wordIndex = i+1;
                    }
                }
                if( searchIndex < wordIndex ) {
                    final StringBuilder sb = new StringBuilder( word );
                    sb.insert( searchIndex, "<b>" );
                    // The 3 accounts for the three characters of the "<b>" just inserted.
                    sb.insert( wordIndex + 3, "</b>" );
                    word = sb.toString();
                }
            } catch( final Exception ex  ) {
            }
            break;
        case 2 :
            holder.soundsLikeIcon.setVisibility( View.GONE );
            word = "&nbsp;<b>?</b> "+word;
            break;
        default :
            holder.soundsLikeIcon.setVisibility( View.VISIBLE );
        }
        holder.textView.setText( Html.fromHtml( word ) );
        if( WordDatabase.expansionFile!=null ) {
            holder.audioButton.setTag( wordMatch );
            holder.audioButton.setOnClickListener( this );
        }
        return view;
    }

    @Override
    public void onClick( final View view ) {
        // The button's tag holds the row's WordMatch, set in getView.
        final WordMatch wordMatch = (WordMatch)view.getTag();
        final String word = wordMatch.getWord().replace( "<b>", "" ).replace( "</b>", "" );
        final int soundId = WordDatabase.getInstance().getAudioId( word, true );
        AudioPlayer.playFromOffset( view.getContext(), soundId );
    }

    public static class WordViewHolder {
        TextView  textView;
        Button    audioButton;
        ImageView soundsLikeIcon;
    }
    
}
