/*
 * Supplies the fixed authority string that WordWebProvider uses to build its URI matcher.
 */
package com.fenvezo.android.wordweb.provider;

public class ChamThesProvider extends WordWebProvider {
	
	@Override
	public String getAuthority() {
		return "com.fenvezo.android.wordweb.provider.ChamThes";
	}
}
