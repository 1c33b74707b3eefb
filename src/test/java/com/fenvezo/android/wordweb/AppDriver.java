package com.fenvezo.android.wordweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import app.data.PreferenceStore;
import app.ids.ViewIds;
import com.fenvezo.android.wordweb.activity.BaseActivity;
import com.fenvezo.android.wordweb.activity.WordWebActivity;
import com.fenvezo.android.wordweb.db.WordDatabase;

/** Starts the app the way the launcher does and follows it from screen to screen. */
public final class AppDriver {

    private AppDriver() {
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** A mounted storage with the given free space, as the installer measures it. */
    public static void prepareStorage(long freeBytes) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        ShadowStatFs.registerStats(dir, (int) (freeBytes >> 12) + 1, (int) (freeBytes >> 12), (int) (freeBytes >> 12));
    }

    /** Home's search box: the SearchView in its toolbar that holds the text field. */
    public static SearchView searchView(Activity home) {
        View view = home.findViewById(ViewIds.search_src_text);
        while (!(view instanceof SearchView))
            view = (View) view.getParent();
        return (SearchView) view;
    }

    /** Runs the main looper, letting background tasks work, until the condition holds. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** The dialog on top, once one shows. */
    public static AlertDialog waitForDialog() throws Exception {
        return waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
        });
    }

    /** Presses OK on the dialog on top and waits for it to close. */
    public static void confirm() throws Exception {
        AlertDialog dialog = waitForDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    /** Creates, starts and resumes the activity that the given one started, waiting for it. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = waitFor(() -> shadowOf(from).getNextStartedActivity());
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Starts WordWebActivity with the given intent. On a first run it accepts the install dialog
     * and waits for the dictionary; it returns the screen that opens next.
     */
    public static Activity start(Intent intent) throws Exception {
        // A new process: what the app keeps in statics is gone.
        WordDatabase.dbFile = null;
        PreferenceStore.setPreferences(null);
        for (String cached : new String[]{"referenceManager", "onlineReferences", "referenceList"}) {
            Field field = BaseActivity.class.getDeclaredField(cached);
            field.setAccessible(true);
            field.set(null, null);
        }
        ActivityController<WordWebActivity> controller = Robolectric.buildActivity(WordWebActivity.class, intent).setup();
        WordWebActivity activity = controller.get();
        if (!activity.isFinishing()) {
            waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return follow(activity);
    }
}
