package app.suggest;

import java.util.List;

public interface SuggestionRule {
    void generate(String key, List<String> similars); //similars is modified by the method (and not returned)
}
