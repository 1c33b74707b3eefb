/*
 * Redraws every search widget instance with a click handler that starts WordWebActivity with the
 * SEARCH action and no query. Nothing here depends on the instance, so all of them get the same
 * view and the same PendingIntent.
 */
package com.fenvezo.android.wordweb.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.fenvezo.android.wordweb.activity.WordWebActivity;

/**
 * Draws the search widget on the launcher screen.
 *
 * Tapping the widget opens a search in WordWebActivity.
 */
public class WidgetProviderSearch extends AppWidgetProvider {
	
	/**
	 * Ignores appWidgetIds and redraws every instance registered for WidgetProviderSearch.
	 */
	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
		// Perform this loop procedure for each Widget that belongs to this provider
        for ( int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProviderSearch.class)) ) {
			
			RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.widget_search);
			
			// Create an Intent to launch WordWebActivity
			Intent appIntent = new Intent(context, WordWebActivity.class);
			appIntent.setAction(Intent.ACTION_SEARCH);

			// Request code 0 with FLAG_UPDATE_CURRENT gives one PendingIntent, reused by every
			// search widget instance.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// Attach an on-click listener to the widget container
			views.setOnClickPendingIntent(ViewIds.widget_container, pendingIntent);
			
			// Tell the AppWidgetManager to perform an update on the current widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
