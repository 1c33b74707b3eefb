/*
 * Keeps the bookmark list in bookmarks.txt, one entry per line, in an AcmeApps folder on external
 * storage. It holds the list in a static in-memory cache and uses a plain ReferenceHelper, db, as
 * the table copy. Every method starts with getAll, which returns the cache itself and rereads the
 * file only when its modification time has changed. Mutations edit that list and then call
 * saveToFile, which rewrites the whole file. The first saveToFile on an instance copies the whole
 * cache into db and sets synced; after that, single changes are also applied to db.
 */
package app.wordlist.store;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import app.data.WordFilterSettings;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

/************************************************************
 * Implementation to load all bookmarks from a flat file
 * in external storage. This is maintained in parity with the
 * sqlite bookmarks database using the superclass methods
 *
 * 1. Any add / delete action updates the bookmarks table
 * 2. Any add / delete action updates the environment storage file
 ************************************************************/

public class StorageReferenceHelper extends ReferenceHelper {
    /**
     * Static, so all instances share whichever list was loaded last.
     */
    private static List<String> cache;
    private ReferenceHelper db;
    private File bookmarkFile;
    private boolean synced;
    /**
     * -1 means not loaded yet, or the last load failed. While the file is missing,
     * bookmarkFile.lastModified() returns 0 and never matches, so each getAll refills the cache from db.
     */
    private long lastModified = -1;

    public StorageReferenceHelper(Context con) {
        super(con);
        db = new ReferenceHelper(con);
        bookmarkFile = new File(
                Environment.getExternalStorageDirectory().toString()
                        + "/AcmeApps/",
                "bookmarks.txt");
    }

    @Override
    public void addAll(List<String> refs) {
        getAll();

        // add all the new items to the internal
        // cache and then write it out to file
        for (String newItem : refs) {
            if (!cache.contains(newItem))
                cache.add(newItem);
        }

        if (synced)
            db.replaceAll(cache);

        saveToFile();
    }

    @Override
    public void remove(String word) {
        // getAll returns the cache, so this edits it in place; only the first equal entry is
        // removed.
        getAll().remove(word);

        if (synced)
            db.remove(word);

        saveToFile();
    }

    @Override
    public int count() {
        return getAll().size();
    }

    @Override
    public List<String> getAll() {
        // only reload the contents of the file if the cache
        // has not been loaded yet or the file's modified
        // date differs from the one last loaded
        try {
            if (cache != null && bookmarkFile.lastModified() == lastModified) {
                return cache;
            } else {
                // reload the whole file
                cache = new ArrayList<String>();

                if (bookmarkFile.exists()) {
                    lastModified = bookmarkFile.lastModified();
                    // Each line, blank ones included, becomes an entry. The newline that
                    // saveToFile writes after the last entry adds no empty entry.
                    Scanner reader = new Scanner(bookmarkFile);
                    while (reader.hasNextLine()) {
                        cache.add(reader.nextLine());
                    }
                    reader.close();
                } else {
                    cache.addAll(db.getAll());
                }
            }
        } catch (Exception e) {
            // Forces a reread on the next call; the cache keeps whatever lines were read before
            // the failure.
            lastModified = -1;
        }
        return cache;
    }

    @Override
    public boolean contains(String ref) {
        // An exact, case-sensitive match against the cached lines.
        return getAll().indexOf(ref) != -1;
    }

    @Override
    public boolean add(String ref, boolean actionIfExists) {
        // Same toggle rule as the superclass, applied to the cache first and then to db with the
        // same flag.
        if (!contains(ref)) {
            getAll().add(ref);
            if (synced)
                db.add(ref, actionIfExists);
            saveToFile();
            return true;
        } else if (actionIfExists) {
            remove(ref);
        }
        return false;
    }

    @Override
    public String randomBookmark() {
        List<String> bookmarkList = getAll();
        if (bookmarkList.size() == 0)
            return null;
        return bookmarkList.get(new Random().nextInt(bookmarkList.size()));
    }

    @Override
    public void sort() {
        List<String> all = getAll();
        // Sorts ascending by compareWords, the reverse of the superclass order, and sorts the
        // cache in place.
        Collections.sort(all, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                if (WordFilterSettings.compareWords(s1, s2) < 0)
                    return -1;
                else if (WordFilterSettings.compareWords(s1, s2) > 0)
                    return 1;
                else
                    return 0;
            }
        });

        if (synced)
            db.replaceAll(cache);
        saveToFile();
    }

    public void saveToFile() {
        // The first save on this instance copies the whole cache into db, so later saves only
        // mirror single changes.
        if (!synced) {
            db.replaceAll(cache);
            synced = true;
        }
        // When storage is not mounted, only a toast is shown: the cache keeps the change but the
        // file does not.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, "External storage not available to store bookmarks",
                    Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Creates the AcmeApps folder if needed, then rewrites the file whole with one
                // entry and a newline per line.
                bookmarkFile.getParentFile().mkdirs();

                Writer out = new FileWriter(bookmarkFile);
                StringBuilder sb = new StringBuilder();
                for (String s : cache) {
                    sb.append(s);
                    sb.append("\n");
                }
                out.write(sb.toString());
                out.flush();
                out.close();
            } catch (Exception e) {
                Toast.makeText(context, "Error writing to bookmark file", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
