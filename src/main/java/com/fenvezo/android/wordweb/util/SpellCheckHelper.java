/*
 * Connects a lookup fragment to the platform spell checker. create opens a session for a locale
 * chosen from the region filter and returns null when no session is available. checkSentence
 * records the sentence and word, then requests suggestions asynchronously; the listener gathers
 * every suggestion from the results and passes them to the fragment, or, when the platform returns
 * none, asks the app's own finder using the recorded sentence and word. cancel and close set a
 * flag, so callbacks that arrive later are dropped.
 */
package com.fenvezo.android.wordweb.util;

import android.content.Context;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;

import app.data.WordFilterSettings;
import app.suggest.SuggestionFinder;

import com.fenvezo.android.wordweb.activity.fragment.LookupFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpellCheckHelper {	
	public static SpellChecker create(LookupFragment spellFragment) {
		SpellChecker spellChecker = 
			new SpellCheckerImpl(spellFragment);
		if (spellChecker.isAvailable()) {
			return spellChecker;
		} else {
			return null;
		}
	}
	
	public interface SpellChecker {
		public boolean isAvailable();
		public void checkSentence(String s, int suggestionsLimit, String missedWord);
		public void cancel();
		public void close();
	}
	
	private static class SpellCheckerImpl 
			implements SpellChecker, SpellCheckerSession.SpellCheckerSessionListener {

		private SpellCheckerSession session;
		private LookupFragment fragment;
		private String lastSentence, lastWord;
		private boolean cancelled = false;
		
		public SpellCheckerImpl(LookupFragment spellFragment) {
			TextServicesManager tsm = (TextServicesManager) 
			  spellFragment.getActivity().getSystemService(
			  		Context.TEXT_SERVICES_MANAGER_SERVICE);
			// spell check locale follows the region preference,
			// defaults to UK English
			Locale spellCheckLocale = Locale.UK;
			// American wins if both region options are set; with neither set, UK English is used.
			if (WordFilterSettings.optionStates.get(
					WordFilterSettings.FilterOption.REGION_AMERICAN)) {
				spellCheckLocale = Locale.US;
			} else if (WordFilterSettings.optionStates.get(
					WordFilterSettings.FilterOption.REGION_CANADIAN)) {
				spellCheckLocale = Locale.CANADA;
				
			}
			
			// The last argument false makes the session use this locale rather than the user's
			// spell checker language setting; a null result means no spell checker service is
			// available, which isAvailable reports.
			this.session = tsm.newSpellCheckerSession(null, 
				spellCheckLocale, this, false);
			this.fragment = spellFragment;
		}

		@Override 
		public boolean isAvailable() {
			return session != null;
		}

		@Override
		public void checkSentence(String s, int suggestionsLimit, String word) {
			// Clearing the flag re-enables delivery after an earlier cancel; lastSentence and
			// lastWord feed the fallback finder when the callback comes back empty.
			this.cancelled = false;
			this.lastSentence = s;
			this.lastWord = word;
			TextInfo[] textInfos = {new TextInfo(s)};
			session.getSentenceSuggestions(textInfos, suggestionsLimit);
		}

		@Override
		public void cancel() {
			this.cancelled = true;
			this.session.cancel();
		}
		
		@Override
		public void close() {
			this.cancelled = true;
			this.session.close();
		}
		
		@Override
		public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
			// Results that arrive after cancel or close are discarded.
			if (this.cancelled) {
				return;
			}
			ArrayList<String> spellSuggestions = 
				new ArrayList<String>();
	    for (int i = 0; i < results.length; ++i) {
	            if (results[i] != null) {
	            	int n = results[i].getSuggestionsCount();
	            	for (int j = 0; j < n; j++) {
	            		SuggestionsInfo info = 
	            			results[i].getSuggestionsInfoAt(j);
	            		for (int k = 0; k < info.getSuggestionsCount(); k++) {
	            			String suggestion = info.getSuggestionAt(k);
	            			spellSuggestions.add(suggestion);
	            		}
	            	}
	            }
	    }
	    if (!spellSuggestions.isEmpty()) {
	    	this.fragment.onGetSuggestions(spellSuggestions);
	    } else {
	    	// Try our own suggestion system ...
	    	SuggestionFinder finder = 
	    		new SuggestionFinder(fragment.getContext());
	    	List<String> match = 
	    			finder.findSuggestions(lastSentence, lastWord);
	    	// If neither source finds anything, the fragment is not called at all.
	    	if (!match.isEmpty()) {
	    		this.fragment.onGetSuggestions(new ArrayList<String>(match));
	    	}
	    }
		}
		
		/**
		 * Left empty because only sentence suggestions are requested.
		 */
		@Override
		public void onGetSuggestions(SuggestionsInfo[] results) {	
		}
		
	}
}
