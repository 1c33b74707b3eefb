/*
 * Shows a random word from WordDatabase in each home-screen widget instance, and a tap opens
 * WordWebActivity with that word as its search query. onEnabled schedules a daily inexact alarm
 * whose broadcast carries the action from getAutoUpdateAction. onReceive turns that broadcast into
 * an ACTION_APPWIDGET_UPDATE broadcast through sendUpdateBroadcast, and AppWidgetProvider routes
 * that broadcast to onUpdate, which refreshes every instance. onDisabled cancels the alarm by
 * rebuilding an equal PendingIntent. Subclasses change the word pool, the alarm action and the
 * layout through the three protected hooks.
 */
package com.fenvezo.android.wordweb.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.fenvezo.android.wordweb.activity.ActivityHelper;
import com.fenvezo.android.wordweb.activity.WordWebActivity;
import com.fenvezo.android.wordweb.db.WordDatabase;

import java.util.Calendar;

public class WidgetProviderRandomWord extends AppWidgetProvider {

	/**
	 * Broadcasts an update to providerClass listing all of its placed widget IDs; when none are
	 * placed (a null or empty array), nothing is sent.
	 */
	public static void sendUpdateBroadcast(@NonNull Context context, Class providerClass) {
		Intent intent = new Intent(context, providerClass);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetIds(new ComponentName(context.getApplicationContext(), providerClass));
		if (ids != null && ids.length > 0) {
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Ignores appWidgetIds and refreshes every instance of the runtime class, so a subclass
	 * updates only its own widgets.
	 */
	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
		// Perform this loop procedure for each Widget that belongs to this provider
        for ( int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass())) ) {
            
			// Each widget gets a fresh RemoteViews; if the word lookup fails, the layout keeps its
			// default text.
			RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());

			// An empty string means no word, and both the text update and the query extra below
			// are skipped for it.
			String word = "";
			try {
				// initApp is called before getInstance is used; any exception here is only logged,
				// and the widget is still drawn and given its click intent.
				ActivityHelper.initApp(context);
				word = WordDatabase.getInstance().getRandomWord(isCommonWord());
				if (!TextUtils.isEmpty(word)){
					views.setTextViewText(ViewIds.widget_content_text, word);
				}
			} catch (Exception e) {
				Log.e("Widget update", e.getMessage());
			}
			
			appWidgetManager.updateAppWidget(appWidgetId, views);
			
			// Create an Intent to launch WordWebActivity
			Intent appIntent = new Intent(context, WordWebActivity.class);
			appIntent.setAction(Intent.ACTION_MAIN);
			appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// SINGLE_TOP with CLEAR_TOP brings an existing WordWebActivity forward instead of
			// stacking a new copy on top of it.
			appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			if (!TextUtils.isEmpty(word)){
				appIntent.putExtra(SearchManager.QUERY, word);
			}

			// PendingIntent matching ignores extras, so a request code made from the instance's id
			// and the provider kind gives every instance its own PendingIntent and word.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId * 2 + (isCommonWord() ? 1 : 0), appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// Attach an on-click listener to the widget container
			views.setOnClickPendingIntent(ViewIds.widget_container, pendingIntent);
			
			// Tell the AppWidgetManager to perform an update on the current widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
			
        }
    }

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);

		// create the pending intent, matching the one scheduled in onEnabled
		Intent alarmIntent = new Intent(getAutoUpdateAction());
		// Uses the same action, component, request code 0 and flags as onEnabled, so getBroadcast
		// returns an intent equal to the scheduled one and cancel matches it.
		alarmIntent.setComponent(new ComponentName(context, getClass()));
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

		// cancel the alarm
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		
	    // create the pending intent
	    Intent alarmIntent = new Intent(getAutoUpdateAction());
		alarmIntent.setComponent(new ComponentName(context, getClass()));
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
	    
		// the time to update
		Calendar calendar = Calendar.getInstance();
		// The first trigger is midnight plus one millisecond today, local time; that is usually
		// already past, so the alarm fires soon and then about once a day.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 1);
	    
	    // schedule the alarm
	    AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    // RTC does not wake the device, so a due refresh waits until the device is awake; the
	    // inexact repeat lets the system batch it.
	    alarm.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	    
	    // finally do an update
	    sendUpdateBroadcast(context, getClass());
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    super.onReceive(context, intent);
	    // The base onReceive still handles the standard widget broadcasts; only this provider's
	    // alarm action is turned into an update broadcast.
	    if (getAutoUpdateAction().equals(intent.getAction())) {
	        sendUpdateBroadcast(context, getClass());
	    }
	}
	
	/**
	 * The action carried by the daily alarm and checked in onReceive;
	 * RandomCommonWordWidgetProvider overrides it.
	 */
	protected String getAutoUpdateAction() {
		return "ACTION_AUTO_UPDATE_RANDOM";
	}

	/**
	 * Passed to getRandomWord and also selects the PendingIntent request code in onUpdate.
	 */
	protected boolean isCommonWord() {
		return false;
	}
	
	/**
	 * The layout inflated for each instance; it must contain widget_content_text and
	 * widget_container.
	 */
	protected int getLayoutId() {
		return LayoutIds.widget_random_word;
	}

}
