/*
 * Empty type that EditTextBackEvent's listener setter accepts and then ignores.
 */
package com.fenvezo.android.wordweb.util;

public interface ImeBackListener {}
