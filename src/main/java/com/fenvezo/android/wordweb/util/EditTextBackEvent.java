package com.fenvezo.android.wordweb.util;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * EditText that accepts an IME back listener; the listener is not used.
 */
public class EditTextBackEvent extends AppCompatEditText {

	public EditTextBackEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("unused")
	public void setOnEditTextImeBackListener(ImeBackListener listener) {
	}

}  // class EditTextBackEvent
