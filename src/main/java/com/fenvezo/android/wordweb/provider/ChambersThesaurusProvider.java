/*
 * A search suggestion provider that adds nothing to SearchSuggestProvider.
 */
package com.fenvezo.android.wordweb.provider;

public class ChambersThesaurusProvider extends SearchSuggestProvider {

	
}
