/*
 * RelativeLayout that catches the back key before the input method handles it and forwards it to
 * the activity given to setMainActivity; until that setter is called, every key event goes to the
 * default dispatch.
 */
package com.fenvezo.android.wordweb.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

public class BackRelativeLayout extends RelativeLayout
{
    private Activity mainActivity;
    /**
     * Starts at 0, so the first back press after creation passes the time check and is forwarded.
     */
    private long lastBackPressTime;

    // While the input method is active, hand the back key to the activity
    // before the IME sees it, at most once every 3 seconds.
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event)
    {
        if (mainActivity != null) {
        	
            InputMethodManager imm = (InputMethodManager)mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            
            if (imm.isActive()) {

                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    
                    // Key-down and key-up both match KEYCODE_BACK, so whichever comes first stamps
                    // the time; a later one within 3000 ms, e.g. 2000 ms on, falls through to
                    // super.
                    if (System.currentTimeMillis() - lastBackPressTime > 3000) {
                    	lastBackPressTime = System.currentTimeMillis();
                    	mainActivity.onBackPressed();
                        return true;
                    }
                }
            }
        }
        
        return super.dispatchKeyEventPreIme(event);
    }

    public BackRelativeLayout(Context context, AttributeSet attrs)
    {
		super(context, attrs);
	}

	public void setMainActivity(Activity activity)
    {
        mainActivity = activity;
    }
}
