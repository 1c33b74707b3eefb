package com.fenvezo.android.wordweb;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see the README): launches WordWebActivity as the launcher does, or with
 * -Dword=text as a SEARCH intent, lets a first run install the dictionary, prints the screen that
 * opens and what it lists, and saves its picture as target/start.png. -Dqualifiers=... runs it on
 * another device (e.g. a tablet).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        if (System.getProperty("qualifiers") != null)
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        String word = System.getProperty("word");
        Intent intent = word == null ? AppDriver.launcherIntent()
                : new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, word);
        AppDriver.prepareStorage(1L << 30);
        Activity screen = settle(AppDriver.start(intent));
        // A first run opens Home, which may open the word's definition in turn.
        if (shadowOf(screen).peekNextStartedActivity() != null)
            screen = settle(AppDriver.follow(screen));
        View root = screen.getWindow().getDecorView();
        finishPages(root);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /** Lets the screen's delayed work (search, definition) finish. */
    private static Activity settle(Activity screen) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return screen;
    }

    /** Robolectric has no web engine: each loaded page is reported finished, as a device would. */
    private static void finishPages(View view) {
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null)
            shadowOf((WebView) view).getWebViewClient().onPageFinished((WebView) view, null);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                finishPages(((ViewGroup) view).getChildAt(i));
    }

    /** Prints the shown texts, the rows of a list one per line. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof ListView)
            System.out.println("List:");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        // Robolectric draws no web page, so a definition is printed as text.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null)
            System.out.println("Page: " + Html.fromHtml(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data
                    .replaceAll("(?s)<style.*?</style>", "")).toString().trim().replaceAll("\\s+", " "));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
