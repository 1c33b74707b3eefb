/*
 * Named integer identifiers, numbered consecutively from 0x7f030000 in the order listed, so other
 * code can use the names instead of the numbers.
 */
package app.ids;

public final class ArrayIds {
    public static final int xref_offline_default=0x7f030000;
    public static final int xref_offline_default_url=0x7f030001;
    public static final int xref_online_default=0x7f030002;
    public static final int xref_online_default_url=0x7f030003;
    public static final int xref_online_lang=0x7f030004;
}
