package com.fenvezo.android.wordweb.db;

import java.util.HashMap;

import app.data.WordEntry;

/**
 * What a dictionary edition supplies to WordDatabase: its definitions, sounds, random words,
 * pronunciation table and the parameters of decode().
 */
public interface DictionarySource {
    boolean fillDefinition(StringBuilder html, WordEntry entry, boolean includeMetadata);

    /** @return the offset of the word's clip in the expansion file, 0 for none */
    int getAudioId(String word, boolean exact);

    String getRandomWord(boolean common);

    /** Fills letter group to pronunciation; returns the length of the longest letter group. */
    int loadPronunciations(HashMap<String, String> pronunciations);

    int getMaxLength();

    char getSeparator();

    byte[][] getByteTable();
}
