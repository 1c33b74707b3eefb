/*
 * Two named integer identifiers, 0x7f050000 and 0x7f050001.
 */
package app.ids;

public final class PreferenceKeys {
    public static final int has_indices=0x7f050000;
    public static final int is_tablet=0x7f050001;
}
