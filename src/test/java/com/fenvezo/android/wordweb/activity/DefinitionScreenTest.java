/*
 * Drives the word definition screen end to end, from a word submitted in Home's search box to its
 * loaded web view. The tests check the heading, the served HTML, word and numeric links, the back
 * and forward arrows, recent history, bookmarks, the clipboard, incoming intents and audio from an
 * expansion file. Each test starts a fresh Home over prepared storage and clears the static recent
 * history. The shown helper waits for a web view other than lastShown, so each call must follow a
 * step that loads a new page; it then records that view, which the next wait relies on. Tests that
 * set static flags on WordFilterSettings or WordDatabase reset them before they end.
 */
package com.fenvezo.android.wordweb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import app.data.WordFilterSettings;
import app.ids.ViewIds;
import app.model.Suggestion;
import app.wordlist.store.RecentHistory;
import app.wordlist.store.ReferenceHelper;
import com.fenvezo.android.wordweb.AppDriver;
import com.fenvezo.android.wordweb.db.WordDatabase;

@RunWith(RobolectricTestRunner.class)
public class DefinitionScreenTest {
    private HomeActivity home;
    /** Each load puts a new web view in place of the last one shown. */
    private WebView lastShown;

    /**
     * RecentHistory.history is reached through the class, so it is static and would otherwise
     * carry words from one test into the next test's recent-word assertions.
     */
    @Before
    public void setUp() throws Exception {
        // 1L << 30 is 1 GiB of storage, enough for the dictionary install; HomeScreenTest passes 1
        // MiB to force a shortage.
        AppDriver.prepareStorage(1L << 30);
        home = (HomeActivity) AppDriver.start(AppDriver.launcherIntent());
        RecentHistory.history.clear();
    }

    /** Enter in the search box opens the word's definition screen. */
    private DescriptionActivity open(String word) throws Exception {
        // Passing true submits the query as Enter does, and follow returns the activity Home
        // started in response.
        AppDriver.searchView(home).setQuery(word, true);
        return (DescriptionActivity) AppDriver.follow(home);
    }

    /** Waits for the definition of the word (any word for null) to load, and lets the page report itself finished. */
    private WebView shown(DescriptionActivity screen, String word) throws Exception {
        // The lambda returns null until the view fits: it must differ from lastShown, must have
        // had loadDataWithBaseURL called, and for a non-null word the screen's search word must
        // equal it.
        WebView web = AppDriver.waitFor(() -> {
            // Only the body layout's first child is read, because each load puts the new web view
            // there.
            WebView view = (WebView) ((ViewGroup) screen.findViewById(ViewIds.description_body_layout)).getChildAt(0);
            return view != lastShown && view != null && shadowOf(view).getLastLoadDataWithBaseURL() != null
                    && (word == null || word.equals(screen.getSearchWord())) ? view : null;
        });
        // The client's onPageFinished is called directly so the screen runs its page-finished work
        // before the test goes on.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        // Recording the view here makes the next shown call wait for a newer one.
        return lastShown = web;
    }

    private static String html(WebView web) {
        // The data argument of the last loadDataWithBaseURL call, which is the definition HTML.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static void click(WebView web, String url) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static String recentWords(Activity screen) {
        StringBuilder words = new StringBuilder();
        // Joins in queryRecent's order with ", " between words; two entries give "[happy, cat]".
        for (Suggestion recent : new RecentHistory(screen).queryRecent())
            words.append(words.length() == 0 ? "" : ", ").append(recent.getText());
        return "[" + words + "]";
    }

    private static String heading(Activity screen) {
        return ((TextView) screen.findViewById(ViewIds.description_heading_text)).getText().toString();
    }

    /**
     * Checks the heading, the stylesheet and sense markup in the HTML, the recent entry, and the
     * USB dialog when storage is shared.
     */
    @Test
    public void aDefinitionShowsTheWordAndItsStyledHtml() throws Exception {
        DescriptionActivity screen = open("light");
        WebView web = shown(screen, "light");
        assertEquals("light", heading(screen));
        assertTrue(html(web).contains("definitions.css"));
        assertTrue(html(web).contains("id='sensen'"));
        // Accepts the page if it names lightning or holds any w: word link.
        assertTrue(html(web).contains("lightning") || html(web).contains("w:"));
        assertEquals("[light]", recentWords(screen));

        // Storage shared with a computer over USB cannot be read, so the next word is not loaded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
        click(web, "w:lightning");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("USB"));
    }

    /**
     * Follows word links, steps with the arrows, follows a numeric lnk link, then steps back and
     * branches to see how recent history records the words passed.
     */
    @Test
    public void wordLinksOpenWordsAndTheArrowsStepThroughThem() throws Exception {
        DescriptionActivity screen = open("cat");
        WebView web = shown(screen, "cat");
        click(web, "w:happy");
        web = shown(screen, "happy");
        assertEquals("happy", heading(screen));
        screen.findViewById(ViewIds.description_back_arrow).performClick();
        web = shown(screen, "cat");
        assertEquals("cat", heading(screen));
        screen.findViewById(ViewIds.description_forward_arrow).performClick();
        web = shown(screen, "happy");
        // Stepping back to cat did not move it ahead of happy, so the arrows leave the order of
        // recent history alone.
        assertEquals("[happy, cat]", recentWords(screen));
        String link = html(web).replaceAll("(?s).*?href=[\"'](lnk://\\d+)[\"'].*", "$1");
        assertEquals("lnk://56", link);
        click(web, link);
        shown(screen, "happiness");
        // Two steps back and a new link: the words stepped over are stored as the list showed them.
        screen.findViewById(ViewIds.description_back_arrow).performClick();
        shown(screen, "happy");
        screen.findViewById(ViewIds.description_back_arrow).performClick();
        click(shown(screen, "cat"), "w:lion");
        shown(screen, "lion");
        assertEquals("[lion, cat, happy, happiness]", recentWords(screen));
        // Tapping the heading starts Home and finishes this screen.
        screen.findViewById(ViewIds.description_heading_text).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /**
     * Builds the screen through a controller so it can be recreated, then checks that the scroll
     * offset survives both a recreation and a restart caused by a theme change.
     */
    @Test
    public void aRecreatedDefinitionKeepsItsPlace() throws Exception {
        AppDriver.searchView(home).setQuery("light", true);
        ActivityController<DescriptionActivity> controller = Robolectric.buildActivity(DescriptionActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        click(shown(controller.get(), "light"), "w:lightning");
        shown(controller.get(), "lightning").scrollTo(0, 120);
        controller.recreate();
        shown(controller.get(), "lightning").scrollTo(0, 130);
        // Still 120: the recreation stored that offset, while the scroll to 130 on the new
        // instance is not yet saved.
        assertEquals(120, new RecentHistory(home).queryRecent().get(0).getScrollY());

        // A theme change in Settings restarts the screen with its saved state.
        DescriptionActivity screen = controller.get();
        shadowOf(screen).clickMenuItem(ViewIds.settings_menu);
        Activity settings = AppDriver.follow(screen);
        ((CheckBox) settings.findViewById(ViewIds.settings_checkbox_dark_text)).setChecked(true);
        shadowOf(settings).clickMenuItem(ViewIds.done_menu_icon);
        // The Settings reply is delivered by hand with request code 1 and RESULT_OK, after which
        // the screen finishes and starts itself again.
        screen.onActivityResult(1, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        screen = (DescriptionActivity) AppDriver.follow(screen);
        shown(screen, "lightning");
        assertEquals("lightning", heading(screen));
        // The restart stored 130, the offset of the instance it replaced.
        assertEquals(130, new RecentHistory(home).queryRecent().get(0).getScrollY());
    }

    @Test
    public void senseButtonsScrollToTheirSense() throws Exception {
        DescriptionActivity screen = open("light");
        WebView web = shown(screen, "light");
        ViewGroup labels = screen.findViewById(ViewIds.sense_label_layout);
        assertTrue(labels.getChildCount() >= 2);
        TextView label = (TextView) labels.getChildAt(1);
        // The second label is tapped because the test only guarantees at least two; the web view
        // must then load a URL naming 'sense' plus the label's text, such as 'sense2' for a label
        // reading 2.
        label.performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("'sense" + label.getText() + "'"));
    }

    @Test
    public void pronunciationLinksShowTheirParts() throws Exception {
        DescriptionActivity screen = open("light");
        WebView web = shown(screen, "light");
        click(web, "pron://light");
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView pron = dialog.findViewById(ViewIds.pron_view);
        assertTrue(shadowOf(pron).getLastLoadDataWithBaseURL().data.contains("<td"));
        dialog.dismiss();
        // This link opens no new dialog, so the latest dialog is still the one just dismissed.
        click(web, "pron://%3D%3D");
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theStarKeepsABookmarkAndRandomWordsOpen() throws Exception {
        DescriptionActivity screen = open("cat");
        shown(screen, "cat");
        shadowOf(screen).clickMenuItem(ViewIds.random_bookmark_menu);
        // With no bookmarks, the random-bookmark item only shows a toast.
        assertEquals("No bookmarks yet!", ShadowToast.getTextOfLatestToast());
        shadowOf(screen).clickMenuItem(ViewIds.add_to_bookmark_menu);
        assertTrue(new ReferenceHelper(screen).contains("cat"));
        // The star toggles: the first press adds cat and sets favorite, and the second removes
        // both.
        assertTrue(screen.favorite);
        shadowOf(screen).clickMenuItem(ViewIds.add_to_bookmark_menu);
        assertFalse(new ReferenceHelper(screen).contains("cat"));
        assertFalse(screen.favorite);
        new ReferenceHelper(screen).add("lion", false);
        // lion is now the only bookmark, so the random pick must open it.
        shadowOf(screen).clickMenuItem(ViewIds.random_bookmark_menu);
        shown(screen, "lion");
        shadowOf(screen).clickMenuItem(ViewIds.random_word_menu);
        // A random word is unknown in advance, so shown waits for any word, and the check is that
        // the page mentions the word now on screen.
        assertTrue(html(shown(screen, null)).contains(screen.getSearchWord()));
        shadowOf(screen).clickMenuItem(ViewIds.random_common_word_menu);
        assertTrue(html(shown(screen, null)).contains(screen.getSearchWord()));
    }

    @Test
    public void theDefinitionIsCopiedAndShared() throws Exception {
        DescriptionActivity screen = open("cat");
        WebView web = shown(screen, "cat");
        shadowOf(screen).clickMenuItem(ViewIds.menu_item_copy_to_clipboard);
        // The copy item evaluates JavaScript on the page; the callback is fed a JSON string
        // literal, the form evaluateJavascript returns, holding the word and a definition line.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"cat\\nn. a small feline\"");
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertNotNull(clipboard.getPrimaryClip());
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).coerceToText(screen).toString().contains("cat"));
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getHtmlText().contains("[\u00a9 <a"));
        // A long press on a word link copies that word.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "w:lion"));
        // The screen is the web view's context-menu listener, so showContextMenu routes the long
        // press through it.
        assertEquals(screen, shadowOf((View) web).getOnCreateContextMenuListener());
        web.showContextMenu();
        // A hit-test extra of w:lion puts just lion on the clipboard.
        assertEquals("lion", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aWordSentToTheAppOpensItsDefinitionOrHome() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("word", "cat"));
        // A search intent for a known word starts the definition screen directly.
        Activity next = AppDriver.start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "lion"));
        WordFilterSettings.useClipboard = true;
        // The word sent stays; the one on the clipboard is only taken.
        next.onWindowFocusChanged(true);
        // Idling 500 ms lets work posted on the focus change run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        WordFilterSettings.useClipboard = false;
        assertEquals("lion", ((DescriptionActivity) next).getSearchWord());
        // PROCESS_TEXT with plain text also opens the word as a definition.
        next = AppDriver.start(new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "cat"));
        assertEquals("cat", ((DescriptionActivity) next).getSearchWord());
        next = AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse("wordweb://words/run")));
        assertEquals("run", ((DescriptionActivity) next).getSearchWord());
        // zebra opens Home instead, with the query placed in its search box.
        next = AppDriver.start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zebra"));
        assertTrue(next instanceof HomeActivity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("zebra", ((EditText) next.findViewById(ViewIds.search_src_text)).getText().toString());
        StringBuilder longText = new StringBuilder();
        // The loop stops at 52 characters, thirteen copies of "cat ", the first length over 50.
        while (longText.length() < 50)
            longText.append("cat ");
        next = AppDriver.start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, longText.toString()));
        assertTrue(next instanceof HomeActivity);
        // The long query also opens Home, and its box does not start with the repeated words.
        assertFalse(((EditText) next.findViewById(ViewIds.search_src_text)).getText().toString().startsWith("cat cat"));
    }

    @Test
    public void aWordOnTheClipboardIsPickedUpWhenTheSettingIsOn() throws Exception {
        DescriptionActivity screen = open("cat");
        shown(screen, "cat");
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("word", "lion"));
        // With the setting off, regaining focus must leave cat on screen.
        WordFilterSettings.useClipboard = false;
        // Focus is dropped first so that the true call that follows is a fresh gain of focus.
        screen.onWindowFocusChanged(false);
        screen.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("cat", screen.getSearchWord());
        WordFilterSettings.useClipboard = true;
        // A link's load still busy after two seconds shows its dialog; the clipboard word replaces
        // that load and the dialog goes with it.
        click(lastShown, "w:run");
        // An empty message is handed straight to the handler so the busy check runs without a
        // two-second wait.
        screen.onHandlerMessage(Message.obtain());
        Dialog busy = ShadowDialog.getLatestDialog();
        assertTrue(busy.isShowing());
        screen.onWindowFocusChanged(false);
        screen.onWindowFocusChanged(true);
        shown(screen, "lion");
        assertFalse(busy.isShowing());
        WordFilterSettings.useClipboard = false;
    }

    /** The clip handed to the sound player: the file AudioPlayer writes for it. */
    private static byte[] playedClip(Context context) throws Exception {
        // Asserts exactly one lexiclip file in the cache dir, so each play leaves a single clip to
        // read.
        File[] clips = context.getCacheDir().listFiles((dir, name) -> name.startsWith("lexiclip"));
        assertEquals(1, clips.length);
        return Files.readAllBytes(clips[0].toPath());
    }

    @Test
    public void audioPlaysTheWordsClipFromTheExpansionFile() throws Exception {
        // The edition with audio: its expansion file holds a 36-byte header, then at each word's
        // offset a 2-byte little-endian length and the clip.
        Context context = home.getApplicationContext();
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
        obb.mkdirs();
        // 20036 bytes: the 36-byte header plus five 4000-byte slots at offsets 36, 4036, 8036,
        // 12036 and 16036.
        byte[] data = new byte[20036];
        for (int offset = 36; offset < data.length; offset += 4000) {
            // Low byte 100 with high byte 0 gives each clip a length of 100.
            data[offset] = 100;
            // Clip bytes 0 to 63, file offsets offset+2 to offset+65, hold offset/4000+1, so 1 at
            // offset 36 up to 5 at offset 16036; clip bytes 64 to 99 stay zero.
            Arrays.fill(data, offset + 2, offset + 66, (byte) (offset / 4000 + 1));
        }
        Files.write(new File(obb, "main.1." + context.getPackageName() + ".obb").toPath(), data);
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // useExpansion and expansionFile are static, so the finally block resets both and later
        // tests do not read this file.
        WordDatabase.useExpansion = true;
        try {
            // Home is started again after the file and permission are in place.
            home = (HomeActivity) AppDriver.start(AppDriver.launcherIntent());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            ((EditText) home.findViewById(ViewIds.search_src_text)).setText("cat");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            ListView list = home.findViewById(ViewIds.lookup_word_list);
            // Row 0 is built straight from the adapter, with no layout pass.
            View row = list.getAdapter().getView(0, null, list);
            Button audio = row.findViewById(ViewIds.audio_icon);
            assertEquals(View.VISIBLE, audio.getVisibility());
            audio.performClick();
            byte[] clip = playedClip(context);
            assertEquals(100, clip.length);
            // Byte 40 lies in the filled part and reads 5, so cat's clip came from the slot at
            // 16036.
            assertEquals(5, clip[40]);
            DescriptionActivity screen = open("light");
            WebView web = shown(screen, "light");
            String link = html(web).replaceAll("(?s).*?href=[\"'](soundfile://\\d+)[\"'].*", "$1");
            click(web, link);
            // light's sound link played the clip from slot 2, at offset 4036.
            assertEquals(2, playedClip(context)[40]);
        } finally {
            WordDatabase.useExpansion = false;
            WordDatabase.expansionFile = null;
        }
    }
}
