package app.model;

public class PreferenceFlags {
	private boolean enabled;
	private boolean initialized = false;
	private boolean highlighted;
	private int mode;
	private boolean pendingSync;
	private boolean offlineAvailable;
	private boolean searching;
	private boolean visible;
	private boolean selected;
	private boolean animating;
	private boolean focused;
	private boolean checked;
	private boolean dismissed;
	private boolean muted;
	private boolean hidden;
	private boolean locked;
	private boolean reversed;
	private boolean expanded;
	private boolean collapsed;
	private boolean onlineAvailable;
	private boolean loaded;
	
	public boolean isEnabled() {
		return enabled;
	}

	public boolean isHighlighted() {
		return highlighted;
	}
	
	public boolean isPendingSync() {
		return pendingSync;
	}
	
	public boolean isOfflineAvailable() {
		return offlineAvailable;
	}

	public boolean isSearching() {
		return searching;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isSelected() {
		return selected;
	}
	
	public boolean isAnimating() {
		return animating;
	}

	public boolean isChecked() {
		return checked;
	}
	
	public boolean isDismissed() {
		return dismissed;
	}
	
	public boolean isMuted() {
		return muted;
	}
	
	public boolean isHidden() {
		return hidden;
	}
	
	public boolean isLocked() {
		return locked;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public boolean isReversed() {
		return reversed;
	}
	
	public void setEnabled(boolean value) {
		enabled = value;
	}
	
	public void setFocused(boolean value) {
		focused = value;
	}

	public void setHighlighted(boolean value) {
		highlighted = value;
	}
	
	public void setPendingSync(boolean value) {
		pendingSync = value;
	}
	
	public void setOfflineAvailable(boolean value) {
		offlineAvailable = value;
	}

	public void setSearching(boolean value) {
		searching = value;
	}

	public void setVisible(boolean value) {
		visible = value;
	}

	public void setSelected(boolean value) {
		selected = value;
	}
	
	public void setAnimating(boolean value) {
		animating = value;
	}

	public void setOnlineAvailable(boolean value) {
		onlineAvailable = value;
	}

	public void setExpanded(boolean value) {
		expanded = value;
	}

	public void setCollapsed(boolean value) {
		collapsed = value;
	}
 
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public void setDismissed(boolean dismissed) {
		this.dismissed = dismissed;
	}
	
	public void setMuted(boolean muted) {
		this.muted = muted;
	}
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	public void setLoaded(boolean value) {
		loaded = value;
	}
	
	public void setMode(int value) {
		mode = value;
	}
	
	public void setReversed(boolean value) {
		reversed = value;
	}
	
	public int getMode() {
		return mode;
	}


	/**
	 * @return the focused
	 */
	public boolean isFocused() {
		return focused;
	}

	/**
	 * @return the onlineAvailable
	 */
	public boolean isOnlineAvailable() {
		return onlineAvailable;
	}

	/**
	 * @return the expanded
	 */
	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * @return the collapsed
	 */
	public boolean isCollapsed() {
		return collapsed;
	}

	/**
	 * @return the loaded
	 */
	public boolean isLoaded() {
		return loaded;
	}

}
