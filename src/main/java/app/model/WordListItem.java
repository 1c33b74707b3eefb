/*
 * Describes one cross-reference entry by title, URL and offline flag; setUrl rewrites the URL on
 * the way in.
 */
package app.model;

public class WordListItem {

	private String title;
	
	private String url;

	private boolean offline;
	
	/**
	 * Swaps two fixed host and path fragments for alternatives; each String.replace changes every
	 * occurrence and leaves the string as it was when the fragment is absent.
	 */
	public static String normalizeUrl(String url) {
		url = url.replace("mobile.answers", "www.answers");
		url = url.replace("www.shabdkosh.com/s?e=", "www.shabdkosh.com/hi/translate?e=");
		return url;
	}
	
	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
	
	public boolean isOffline() {
		return offline;
	}

	// Not stored.
	public void setDefault(boolean defaultItem) {
	}

	// Not stored.
	public void setDeleted(boolean deleted) {
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	// Not stored.
	public void setOnline(boolean online) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		// Replaces every "http:" with "https:" before storing, and a null url throws
		// NullPointerException.
		this.url = url.replace("http:", "https:");
	}
	
}
