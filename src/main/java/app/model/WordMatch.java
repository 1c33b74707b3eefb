/*
 * Pairs a matched word with an integer attribute value and an integer suggestion marker.
 */
package app.model;

public class WordMatch {
    private String word;
    private int attributes;

    /**
     * Kept as an int rather than a boolean, and stays 0 until setIsSuggestion is called.
     */
    private int isSuggestion = 0;

    public int getAttributes() {
        return attributes;
    }

    public String getWord() {
        return word;
    }

    public int getIsSuggestion() {
        return isSuggestion;
    }

    public void setAttributes(int attributes) {
        this.attributes = attributes;
    }

    public void setIsSuggestion(int isSuggestion) {
        this.isSuggestion = isSuggestion;
    }

    public void setWord(String word) {
        this.word = word;
    }

    @Override
    public String toString() {
        // Prints word, isSuggestion and attributes in that order, with an unset word shown as
        // null.
        final StringBuilder sb = new StringBuilder("[word = ").append(getWord()).append(", isSuggestion = ").append(getIsSuggestion()).append(", attributes = ").append(getAttributes()).append("]");
        return sb.toString();
    }

}
