package app.model;

public class ChangeTracker {

	private int progress;
	private int version;
	private boolean online;
	private boolean isDefault;
	private boolean deleted;
	private boolean offline;
	
	public int getProgress() {
		return progress;
	}

	public int getVersion() {
		return version;
	}

	public boolean isOnline() {
		return online;
	}
	
	public boolean isDefault() {
		return isDefault;
	}
	
	public boolean isOffline() {
		return offline;
	}
	
	public boolean isDeleted() {
		return deleted;
	}

	public boolean setOnline(boolean value) {
		boolean changed = value != online;
		online = value;
		
		return changed;
	}

	public boolean setDefault(boolean value) {
		boolean changed = value != isDefault;
		isDefault = value;
		
		return changed;
	}
	
	public boolean setProgress(int value) {
		boolean changed = value != progress;
		progress = value;
		
		return changed;
	}
	

	public boolean setOffline(boolean value) {
		boolean changed = value != offline;
		offline = value;
		
		return changed;
	}

	public boolean setDeleted(boolean value) {
		boolean changed = value != deleted;
		deleted = value;
		
		return changed;
	}
	
	public boolean setVersion(int value) {
		boolean changed = value != version;
		version = value;
		
		return changed;
	}
}
