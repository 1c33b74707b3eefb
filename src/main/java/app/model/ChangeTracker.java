/*
 * Holds search settings and has each setter report whether the new value differs from the stored
 * one, so a caller can skip work when nothing changed. Fields start at Java defaults, 0 and false.
 */
package app.model;

public class ChangeTracker {

	private int maxWordLength;
	private int rowSize;
	private boolean caseSensitive;
	private boolean derivedForms;
	private boolean onlyCommonWords;
	private boolean multiWord;
	
	public int getMaxWordLength() {
		return maxWordLength;
	}

	public int getRowSize() {
		return rowSize;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}
	
	public boolean isDerivedForms() {
		return derivedForms;
	}
	
	public boolean isMultiWord() {
		return multiWord;
	}
	
	public boolean isOnlyCommonWords() {
		return onlyCommonWords;
	}

	/**
	 * Returns true only when the value actually changes, and stores the value either way. For
	 * example, with caseSensitive false, setCaseSensitive(false) returns false and
	 * setCaseSensitive(true) returns true.
	 */
	public boolean setCaseSensitive(boolean value) {
		boolean changed = value != caseSensitive;
		caseSensitive = value;
		
		return changed;
	}

	public boolean setDerivedForms(boolean value) {
		boolean changed = value != derivedForms;
		derivedForms = value;
		
		return changed;
	}
	
	public boolean setMaxWordLength(int value) {
		boolean changed = value != maxWordLength;
		maxWordLength = value;
		
		return changed;
	}
	

	public boolean setMultiWord(boolean value) {
		boolean changed = value != multiWord;
		multiWord = value;
		
		return changed;
	}

	public boolean setOnlyCommonWords(boolean value) {
		boolean changed = value != onlyCommonWords;
		onlyCommonWords = value;
		
		return changed;
	}
	
	/**
	 * This is a plain int comparison: a fresh tracker has rowSize 0, so setRowSize(0) reports no
	 * change.
	 */
	public boolean setRowSize(int value) {
		boolean changed = value != rowSize;
		rowSize = value;
		
		return changed;
	}
}
