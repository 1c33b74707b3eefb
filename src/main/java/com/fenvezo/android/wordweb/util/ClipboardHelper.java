/*
 * Wraps the system clipboard behind a small interface for plain-text copy, HTML copy and
 * plain-text paste; the factory returns an implementation bound to the given context's clipboard
 * service.
 */
package com.fenvezo.android.wordweb.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardHelper {
	public static ClipboardAccess createClipboardAccess(Context context) {
		return new ClipboardAccessImpl(context);
	}
	
	public interface ClipboardAccess {
		void setText(CharSequence text);
		CharSequence getText();
		void setHtmlText(String label, CharSequence text, String htmlText);
	}
	
	private static class ClipboardAccessImpl implements ClipboardAccess {
		private ClipboardManager clipboardManager;
		private Context context;
		
		public ClipboardAccessImpl(Context context) {
			clipboardManager = (ClipboardManager) 
				context.getSystemService(Context.CLIPBOARD_SERVICE);
			this.context = context;
		}
		
		@Override
		public void setText(CharSequence text) {
			// Null text is ignored, leaving the clipboard unchanged.
			if (text != null) {
				clipboardManager.setPrimaryClip(
					ClipData.newPlainText("text/plain", text));
			}
		}
		
		@Override
		public CharSequence getText() {
			CharSequence result = null; 
			
			ClipData clip = clipboardManager.getPrimaryClip();
			// Only the first item of the primary clip is read; an absent or empty clip yields
			// null.
			if (clip != null && clip.getItemCount() > 0) {
				ClipData.Item item = clip.getItemAt(0);
				// coerceToText turns non-text items such as URIs or intents into text, which is
				// why the context is kept.
				result = item.coerceToText(context);
			}
					
			return result;
		}
		
		@Override
		public void setHtmlText(String label, CharSequence text, String htmlText) {
			ClipData clip = ClipData.newHtmlText(label, text, htmlText);
			clipboardManager.setPrimaryClip(clip);
		}
		
	}
}
