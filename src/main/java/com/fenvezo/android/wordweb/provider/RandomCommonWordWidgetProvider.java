/*
 * A random-word widget that draws common words, with its own layout, alarm action and
 * PendingIntent request code, set by overriding WidgetProviderRandomWord's hooks.
 */
package com.fenvezo.android.wordweb.provider;

import app.ids.LayoutIds;

public class RandomCommonWordWidgetProvider extends WidgetProviderRandomWord {
	
	@Override
	protected boolean isCommonWord() {
		return true;
	}
	
	@Override
	protected String getAutoUpdateAction() {
		return "ACTION_AUTO_UPDATE_RANDOM_COMMON";
	}
	
	@Override
	protected int getLayoutId() {
		return LayoutIds.widget_random_common_word;
	}
}
