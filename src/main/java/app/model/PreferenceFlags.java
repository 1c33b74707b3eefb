/*
 * Mutable holder for display and filtering preferences: which word relations to show, colour and
 * link styling, font size, rotation, region choices and vulgar-word handling. Each getter and
 * setter reads or writes one field directly. Unlike the setters of ChangeTracker, these do no
 * validation and no change reporting.
 */
package app.model;

public class PreferenceFlags {
	private boolean showPartOf;
	private boolean initialized = false;
	private boolean showParts;
	/**
	 * Stored exactly as given, because setFontSize does no range check, so zero or negative sizes
	 * are kept.
	 */
	private int fontSize;
	private boolean showSimilarWords;
	private boolean showSynonyms;
	private boolean showTypeOf;
	private boolean showTypes;
	private boolean darkBackground;
	private boolean underlineLinks;
	private boolean autoRotation;
	/**
	 * hideVulgarInSuggestions and blockVulgar are separate fields, and setting one never changes
	 * the other.
	 */
	private boolean hideVulgarInSuggestions;
	/**
	 * The four region flags are independent booleans, so any combination can be set at once,
	 * including none or all.
	 */
	private boolean regionAmerican;
	private boolean regionAustralasian;
	private boolean regionBritish;
	private boolean regionCanadian;
	private boolean blockVulgar;
	/**
	 * showDerivedForms and showDerivedWords are distinct flags with their own setters and getters.
	 */
	private boolean showDerivedForms;
	private boolean showDerivedWords;
	private boolean showAntonyms;
	private boolean showExamples;
	
	public boolean isShowPartOf() {
		return showPartOf;
	}

	public boolean isShowParts() {
		return showParts;
	}
	
	public boolean isShowSimilarWords() {
		return showSimilarWords;
	}
	
	public boolean isShowSynonyms() {
		return showSynonyms;
	}

	public boolean isShowTypeOf() {
		return showTypeOf;
	}

	public boolean isShowTypes() {
		return showTypes;
	}

	public boolean isDarkBackground() {
		return darkBackground;
	}
	
	public boolean isUnderlineLinks() {
		return underlineLinks;
	}

	public boolean isHideVulgarInSuggestions() {
		return hideVulgarInSuggestions;
	}
	
	public boolean isRegionAmerican() {
		return regionAmerican;
	}
	
	public boolean isRegionAustralasian() {
		return regionAustralasian;
	}
	
	public boolean isRegionBritish() {
		return regionBritish;
	}
	
	public boolean isRegionCanadian() {
		return regionCanadian;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public boolean isBlockVulgar() {
		return blockVulgar;
	}
	
	/**
	 * Setters overwrite unconditionally and return nothing, so a caller cannot learn from the call
	 * whether the value changed.
	 */
	public void setShowPartOf(boolean value) {
		showPartOf = value;
	}
	
	public void setAutoRotation(boolean value) {
		autoRotation = value;
	}

	public void setShowParts(boolean value) {
		showParts = value;
	}
	
	public void setShowSimilarWords(boolean value) {
		showSimilarWords = value;
	}
	
	public void setShowSynonyms(boolean value) {
		showSynonyms = value;
	}

	public void setShowTypeOf(boolean value) {
		showTypeOf = value;
	}

	public void setShowTypes(boolean value) {
		showTypes = value;
	}

	public void setDarkBackground(boolean value) {
		darkBackground = value;
	}
	
	public void setUnderlineLinks(boolean value) {
		underlineLinks = value;
	}

	public void setShowAntonyms(boolean value) {
		showAntonyms = value;
	}

	public void setShowDerivedForms(boolean value) {
		showDerivedForms = value;
	}

	public void setShowDerivedWords(boolean value) {
		showDerivedWords = value;
	}
 
	/**
	 * Assigns through this because the parameter has the same name as the field; the region
	 * setters below follow the same pattern.
	 */
	public void setHideVulgarInSuggestions(boolean hideVulgarInSuggestions) {
		this.hideVulgarInSuggestions = hideVulgarInSuggestions;
	}
	
	public void setRegionAmerican(boolean regionAmerican) {
		this.regionAmerican = regionAmerican;
	}
	
	public void setRegionAustralasian(boolean regionAustralasian) {
		this.regionAustralasian = regionAustralasian;
	}
	
	public void setRegionBritish(boolean regionBritish) {
		this.regionBritish = regionBritish;
	}
	
	public void setRegionCanadian(boolean regionCanadian) {
		this.regionCanadian = regionCanadian;
	}
	
	public void setShowExamples(boolean value) {
		showExamples = value;
	}
	
	public void setFontSize(int value) {
		fontSize = value;
	}
	
	public void setBlockVulgar(boolean value) {
		blockVulgar = value;
	}
	
	public int getFontSize() {
		return fontSize;
	}


	/**
	 * @return the autoRotation
	 */
	public boolean isAutoRotation() {
		return autoRotation;
	}

	/**
	 * @return the showAntonyms
	 */
	public boolean isShowAntonyms() {
		return showAntonyms;
	}

	/**
	 * @return the showDerivedForms
	 */
	public boolean isShowDerivedForms() {
		return showDerivedForms;
	}

	/**
	 * @return the showDerivedWords
	 */
	public boolean isShowDerivedWords() {
		return showDerivedWords;
	}

	/**
	 * @return the showExamples
	 */
	public boolean isShowExamples() {
		return showExamples;
	}

}
