/*
 * Contract for one way of searching: search reports whether a key matches, then fetchResults and
 * getCount read from that search.
 */
package app.data;

import android.content.Context;

import app.model.WordMatch;

import java.util.ArrayList;

public interface SearchStrategy {
    boolean search(String key, Context context);
    ArrayList<WordMatch> fetchResults(int start, int end, Context context);
    int getCount();
}
