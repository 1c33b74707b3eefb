/*
 * Reads and writes cross-reference rows through a ContentResolver, at a URI built from the
 * provider authority resource. Each row has a title, a url and four 0/1 flags: is_default, online,
 * offline and is_deleted. Queries filter on these flags and map rows into WordListItem objects.
 * insertOnlineDefaults seeds rows from string-array resources and then calls
 * insertOfflineDefaults. Query methods catch any exception and return what they had collected, or
 * 0 for counts.
 */
package app.wordlist.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import app.ids.ArrayIds;
import app.ids.StringIds;
import app.model.WordListItem;

import com.fenvezo.android.wordweb.db.WordDatabase;
import com.fenvezo.android.wordweb.provider.XReferencesContract;

import java.util.ArrayList;
import java.util.List;

public class WordListStore {

	private Context context;
	
	public WordListStore(Context context) {
		this.context = context;
	}
	
	/**
	 * Rebuilds the URI on every call from the authority string resource.
	 */
	private Uri providerUri() {
		
		String authority = context.getResources().getString(StringIds.provider_authority);
		return XReferencesContract.buildXReferencesUri(authority);
	}

	/**
	 * Soft delete: this sets is_deleted=1 rather than removing rows, and every row with the same
	 * title is updated. Single quotes in the title pass through WordDatabase.escapeQuotes before
	 * being placed inside the quoted selection.
	 */
	public void markDeleted(WordListItem wordListItem) {
		
		ContentResolver contentResolver = context.getContentResolver();
		
		ContentValues values = new ContentValues();

		String title = wordListItem.getTitle();
		values.put("is_deleted", 1);

		contentResolver.update(providerUri(), 
				values, 
				"title='" + WordDatabase.escapeQuotes(title) + "'", 
				null);
	}

	/**
	 * Counts rows that are both default and offline. A null cursor makes getCount throw, and the
	 * catch then leaves the count at 0.
	 */
	public int countOfflineDefaults() {
		
		Uri uri = providerUri();
		int count = 0;
		Cursor c = null;
		try{
			c = context.getContentResolver().query(uri, 
					null, 
					"is_default=1 and offline=1", 
					null, null);

			count = c.getCount();
		} catch (Exception e) {
						
		} finally {
			if(c != null && !c.isClosed()) {
				c.close();
			}
		}
		
		return count;
	}
	
	/**
	 * Unlike getOnlineItems, this selection ignores is_deleted, so defaults marked deleted are
	 * still returned.
	 */
	public List<WordListItem> getOnlineDefaults() {
		List<WordListItem> itemList = new ArrayList<>();
		
		Uri uri = providerUri();

		Cursor c = null;
		try{
			c = context.getContentResolver().query(uri, 
					null, 
					"is_default=1 AND online=1", 
					null, null);
	
			if (c.moveToFirst()) {
				do {
					WordListItem item = new WordListItem();
	
					item.setTitle(c.getString(c.getColumnIndex("title")));
					
					// setUrl throws on a null url; the catch then ends the loop, and the list
					// holds only the earlier rows.
					item.setUrl(c.getString(c.getColumnIndex("url")));
	
					// setDefault, setDeleted and setOnline store nothing, so each item keeps only
					// its title, url and offline flag.
					item.setDefault(c.getInt(c.getColumnIndex("is_default")) == 1);
					item.setDeleted(c.getInt(c.getColumnIndex("is_deleted")) == 1);
					item.setOnline((c.getInt(c.getColumnIndex("online")) == 1));
					item.setOffline((c.getInt(c.getColumnIndex("offline")) == 1));
					
					itemList.add(item);
					
	            } while (c.moveToNext());
	        }
		} catch (Exception e) {
			
		} finally {
			if(c != null && !c.isClosed()) {
				c.close();
			}
		}

		return itemList;
	}

	/**
	 * Counts every default row, whatever its online, offline or deleted state.
	 */
	public int countDefaults() {
		
		Uri uri = providerUri();
		int count = 0;
		Cursor c = null;
		try{
			c = context.getContentResolver().query(uri, 
					null, 
					"is_default=1", 
					null, null);

			count = c.getCount();
		} catch (Exception e) {
			
		} finally {
			if(c != null && !c.isClosed()) {
				c.close();
			}
		}
		
		return count;
	}
	
	public List<WordListItem> getOfflineItems() {
		List<WordListItem> itemList = new ArrayList<>();
		
		Uri uri = providerUri();
		Cursor c = null;
		try{
			c = context.getContentResolver().query(uri, 
					null, 
					"is_deleted=0 AND offline=1", 
					null, null);
	
			if (c.moveToFirst()) {
				do {
					WordListItem item = new WordListItem();
	
					item.setTitle(c.getString(c.getColumnIndex("title")));
					
					item.setUrl(c.getString(c.getColumnIndex("url")));
	
					item.setDefault(c.getInt(c.getColumnIndex("is_default")) == 1);
					item.setDeleted(c.getInt(c.getColumnIndex("is_deleted")) == 1);
					item.setOnline((c.getInt(c.getColumnIndex("online")) == 1));
					item.setOffline((c.getInt(c.getColumnIndex("offline")) == 1));
					
					itemList.add(item);
					
	            } while (c.moveToNext());
	        }
		} catch (Exception e) {
			
		} finally {
			if(c != null && !c.isClosed()) {
				c.close();
			}
		}
		
		return itemList;
	}

	public List<WordListItem> getOnlineItems() {
		List<WordListItem> itemList = new ArrayList<>();
		
		Uri uri = providerUri();

		Cursor c = null;
		try{
			c = context.getContentResolver().query(uri, 
					null, 
					"is_deleted=0 AND online=1", 
					null, null);
	
			if (c.moveToFirst()) {
				do {
					WordListItem item = new WordListItem();
	
					item.setTitle(c.getString(c.getColumnIndex("title")));
					// Rows with a null title are skipped here, while the other list methods keep
					// them.
					if(item.getTitle() != null) {
						item.setUrl(c.getString(c.getColumnIndex("url")));
		
						item.setDefault(c.getInt(c.getColumnIndex("is_default")) == 1);
						item.setDeleted(c.getInt(c.getColumnIndex("is_deleted")) == 1);
						item.setOnline((c.getInt(c.getColumnIndex("online")) == 1));
						item.setOffline((c.getInt(c.getColumnIndex("offline")) == 1));
						
						itemList.add(item);
					}
					
	            } while (c.moveToNext());
	        }
		} catch (Exception e) {
			
		} finally {
			if(c != null && !c.isClosed()) {
				c.close();
			}
		}
		
		return itemList;
	}

	/**
	 * A user-added item is stored as online, not default and not deleted, whatever the item's
	 * offline flag says.
	 */
	public void insertItem(WordListItem wordListItem) {
		
		ContentResolver contentResolver = context.getContentResolver();
		
		ContentValues values = new ContentValues();
		
		values.put("title", wordListItem.getTitle());
		
		values.put("url", wordListItem.getUrl());
		
		values.put("is_default", 0);
		values.put("online", 1);
		values.put("offline", 0);
		values.put("is_deleted", 0);

		contentResolver.insert(providerUri(), values);
	}

	public void deleteAll() {
		
		ContentResolver contentResolver = context.getContentResolver();
		
		// A null selection removes every row, defaults included.
		contentResolver.delete(providerUri(), 
				null, 
				null);
	}
	
	public void insertOfflineDefaults() {
		
		Resources resources = context.getResources();
		
		ContentResolver contentResolver = context.getContentResolver();
		
		ContentValues values = new ContentValues();

		String[] offlineDefaults = resources.getStringArray(ArrayIds.xref_offline_default);
		String[] offlineDefaultUrls = resources.getStringArray(ArrayIds.xref_offline_default_url);
		
		String appPackageName = context.getPackageName();

		// The title and URL arrays are read by the same index, so the URL array must be at least
		// as long as the title array or an ArrayIndexOutOfBoundsException is thrown.
		for(int index = 0; index != offlineDefaults.length; ++index)
		{
			// Skips the entry whose URL is this app's own package name. When
			// WordDatabase.showWebsiteLink is true, one more fixed package name is skipped as
			// well.
			if(!offlineDefaultUrls[index].equals(appPackageName))
			{
				if(!WordDatabase.showWebsiteLink || !offlineDefaultUrls[index].equals("com.fenvezo.android.wordweb"))
				{
					values.put("title", offlineDefaults[index]);
					values.put("url", offlineDefaultUrls[index]);
					
					values.put("is_default", 1);
					values.put("online", 0);
					values.put("offline", 1);
					values.put("is_deleted", 0);

					contentResolver.insert(providerUri(), values);
					// The same ContentValues is reused for every row, so it is cleared after each
					// insert.
					values.clear();
				}
			}
		}
	}

	public void insertOnlineDefaults() {
		
		Resources resources = context.getResources();

		ContentResolver contentResolver = context.getContentResolver();
		
		ContentValues values = new ContentValues();

		// Builds a marker such as ";GB" from the locale's country code.
		String location = ";" + context.getResources().getConfiguration().locale.getCountry();
		String[] onlineDefaults = resources.getStringArray(ArrayIds.xref_online_default);
		String[] onlineDefaultUrls = resources.getStringArray(ArrayIds.xref_online_default_url);
		String[] onlineDefaultLangs = resources.getStringArray(ArrayIds.xref_online_lang);

		Uri uri = providerUri();
		for(int i = 0; i != onlineDefaults.length; ++i) 
		{
			String language;
			
			language = onlineDefaultLangs[i];
			// An entry is inserted when its language string is shorter than two characters or
			// contains the marker. For example, with ";GB", "en;GB;IE" is inserted and "en;US" is
			// not. With an empty country code the marker is just ";", which matches any string
			// containing a semicolon.
			if(language.length() < 2 || language.indexOf(location) != -1)
			{
				values.put("title", onlineDefaults[i]);
				values.put("url", onlineDefaultUrls[i]);
				
				values.put("is_default", 1);
				values.put("online", 1);
				values.put("offline", 0);
				values.put("is_deleted", 0);

				contentResolver.insert(uri, values);
				values.clear();
			}
		}
		
		// Offline defaults are inserted after the online ones, in the same call.
		insertOfflineDefaults();

	}

}
