/*
 * Holds a suggestion's text together with a vertical scroll offset, both stored as given.
 */
package app.model;

public class Suggestion {
    private int scrollY;
    private String text;

    public int getScrollY() {
        return scrollY;
    }

    public String getText() {
        return text;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    public void setText(String text) {
        this.text = text;
    }

}
