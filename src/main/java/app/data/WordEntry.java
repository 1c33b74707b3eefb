/*
 * Wraps one dictionary word with a selection flag and list position, computing its markup-free
 * display form and quote-escaped sort key on first use and caching them.
 */
package app.data;

import com.fenvezo.android.wordweb.db.WordDatabase;

public class WordEntry {
	public boolean selected = false;
	private String displayWord;
	private String sortKey;
	private String word;
	public int position;

	private WordEntry(String word, boolean selected) {
		this.word = word;
		this.selected = selected;
	} 
	
	public static WordEntry of(String word) {
		return new WordEntry(word, false);
	}
	
	public String getDisplayWord() {
		if (displayWord != null) {
			return displayWord;
		}
		return displayWord = WordDatabase.stripMarkup(getWord());
	}

	public String getSortKey() {
		if (sortKey != null) {
			return sortKey;
		}
		return sortKey = WordDatabase.escapeQuotes(getWord());
	}
	
	public String getWord() {
		return word;
	}

	/**
	 * Does not clear displayWord or sortKey, so values cached before the change still reflect the
	 * previous word.
	 */
	public void setWord(String word) {
		this.word = word;
	}

	/**
	 * Cuts at the first '[': "bank[2]" gives "bank"; a word without a bracket is returned whole.
	 */
	public String getBaseWord() {
		int bracket = word.indexOf('[');
		if (bracket != -1) {
			return word.substring(0, bracket); 
		}
		return word;
	}
}
