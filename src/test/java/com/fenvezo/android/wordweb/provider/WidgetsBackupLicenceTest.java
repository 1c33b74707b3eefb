package com.fenvezo.android.wordweb.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.util.Map;

import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import com.fenvezo.android.wordweb.AppDriver;
import com.fenvezo.android.wordweb.activity.DescriptionActivity;
import com.fenvezo.android.wordweb.activity.WordWebActivity;
import com.fenvezo.android.wordweb.db.WordDatabase;
import com.fenvezo.android.wordweb.util.AppUtils;
import com.fenvezo.android.wordweb.util.BackupAgent;

@RunWith(RobolectricTestRunner.class)
public class WidgetsBackupLicenceTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        AppDriver.prepareStorage(1L << 30);
    }

    private String shownWord(int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(ViewIds.widget_content_text)).getText().toString();
    }

    private Intent tap(int id) {
        widgets.getViewFor(id).findViewById(ViewIds.widget_container).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void randomWordWidgetsShowWordsThatOpenTheirDefinition() throws Exception {
        AppDriver.start(AppDriver.launcherIntent());
        int[] plain = widgets.createWidgets(WidgetProviderRandomWord.class, LayoutIds.widget_random_word, 2);
        int common = widgets.createWidget(RandomCommonWordWidgetProvider.class, LayoutIds.widget_random_common_word);
        String word = shownWord(plain[0]);
        assertTrue(word, WordDatabase.wordExists(word));
        assertTrue(WordDatabase.wordExists(shownWord(common)));
        // Not the last instance: each one opens its own word.
        Intent opened = tap(plain[0]);
        assertEquals(WordWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(word, opened.getStringExtra(SearchManager.QUERY));
        DescriptionActivity definition = (DescriptionActivity) AppDriver.start(opened);
        assertEquals(word, definition.getIntent().getStringExtra("wordText"));

        RemoteViews stale = new RemoteViews(app.getPackageName(), LayoutIds.widget_random_word);
        stale.setTextViewText(ViewIds.widget_content_text, "stale");
        AppWidgetManager.getInstance(app).updateAppWidget(plain[0], stale);
        WidgetProviderRandomWord provider = (WidgetProviderRandomWord) widgets.getAppWidgetProviderFor(plain[0]);
        provider.onReceive(app, new Intent("ACTION_AUTO_UPDATE_RANDOM"));
        AppDriver.waitFor(() -> !"stale".equals(shownWord(plain[0])));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        provider.onEnabled(app);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
        // From SDK 31 a PendingIntent without a mutability flag is refused.
        assertTrue((shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        provider.onDisabled(app);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void theSearchWidgetOpensASearch() {
        int id = widgets.createWidget(WidgetProviderSearch.class, LayoutIds.widget_search);
        Intent opened = tap(id);
        assertEquals(WordWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, opened.getAction());
    }

    @Test
    public void theBackupCoversThePreferencesFile() throws Exception {
        BackupAgent agent = Robolectric.buildBackupAgent(BackupAgent.class).create().get();
        Field dispatcher = android.app.backup.BackupAgentHelper.class.getDeclaredField("mDispatcher");
        dispatcher.setAccessible(true);
        Field helpers = android.app.backup.BackupHelperDispatcher.class.getDeclaredField("mHelpers");
        helpers.setAccessible(true);
        Object helper = ((Map<?, ?>) helpers.get(dispatcher.get(agent))).get("prefs");
        Field groups = android.app.backup.SharedPreferencesBackupHelper.class.getDeclaredField("mPrefGroups");
        groups.setAccessible(true);
        assertEquals(app.getString(StringIds.pref_name), ((String[]) groups.get(helper))[0]);
    }

    @Test
    public void thePaidEditionIsRefusedByTheLicenceCheckAndCloses() throws Exception {
        WordDatabase.useExpansion = true;
        try {
            WordWebActivity first = Robolectric.buildActivity(WordWebActivity.class, AppDriver.launcherIntent()).setup().get();
            AlertDialog refused = AppDriver.waitForDialog();
            assertEquals("App is unlicensed, must be purchased from Play Store.",
                    ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
            refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppDriver.waitFor(first::isFinishing);
            WordWebActivity later = Robolectric.buildActivity(WordWebActivity.class, AppDriver.launcherIntent()).setup().get();
            AlertDialog again = AppDriver.waitForDialog();
            assertNotEquals(refused, again);
            assertEquals(null, shadowOf(later).getNextStartedActivity());
        } finally {
            WordDatabase.useExpansion = false;
            AppUtils.isStorageChecked = false;
        }
    }
}
