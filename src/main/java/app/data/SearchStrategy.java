package app.data;

import android.content.Context;

import app.model.WordMatch;

import java.util.ArrayList;

public interface SearchStrategy {
    boolean search(String key, Context context);
    ArrayList<WordMatch> fetchResults(int limit, int offset, Context context);
    int getCount();
}
