/*
 * Chooses how a key is searched. The constructor lists WordSearch, DatabaseSearch and
 * PrefixSearch, and search asks each of them in that order, keeping the first that reports a match
 * along with its result count. search must run before getStrategy or getResultCount reflect the
 * key.
 */
package app.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SearchManager {

    private SearchStrategy strategy;
    private int resultCount;
    private List<SearchStrategy> strategies;
    private Context context;

    public SearchManager(Context context) {
        strategies = new ArrayList<SearchStrategy>();
        strategies.add(new WordSearch());
        strategies.add(new DatabaseSearch());
        strategies.add(new PrefixSearch());

        this.context = context;
    }

    public SearchStrategy getStrategy( ) {
        return strategy;
    }

    public int getResultCount() {
        return resultCount;
    }

    public void search(String key) {
        strategy = null;
        resultCount = 0;
        // Later strategies are never asked once an earlier one matches.
        for (SearchStrategy s : strategies) {
            if (s.search(key, context)) {
                strategy = s;
                break;
            }
        }
        resultCount = strategy.getCount();
    }
}
