package app.model;

public class Suggestion {
    private int count;
    private String text;

    public int getCount() {
        return count;
    }

    public String getText() {
        return text;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setText(String text) {
        this.text = text;
    }

}
