/*
 * Holds a word's root, word type and an integer derived-type code; root has no setter in this
 * class.
 */
package app.model;

public class WordForm {
    
    private String root;
    private String wordType;
    private int derivedType;

    public int getDerivedType() {
        return derivedType;
    }

    public String getRoot() {
        return root;
    }

    public String getWordType() {
        return wordType;
    }

    public void setDerivedType(int derivedType) {
        this.derivedType = derivedType;
    }

    public void setWordType(String wordType) {
        this.wordType = wordType;
    }

    @Override
    public String toString() {
        // StringBuilder.append of a null String writes "null", so an unset root or word type
        // prints as null rather than throwing.
        final StringBuilder sb = new StringBuilder("[root = ").append(getRoot()).append(", wordType = ").append(getWordType()).append(", derivedType = ").append(getDerivedType()).append("]");
        return sb.toString();
    }

}
