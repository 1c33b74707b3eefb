/*
 * Checked exception that carries only a message given by the caller.
 */
package com.google.android.vending.licensing.m;

public class b_2 extends Exception {


	public b_2(String exceptionToThrow) {
		super(exceptionToThrow);
		
	}

}
