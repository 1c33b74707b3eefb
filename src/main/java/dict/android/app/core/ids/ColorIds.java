/*
 * Two named integer identifiers, numbered consecutively from 0x7f060000.
 */
package dict.android.app.core.ids;

public final class ColorIds {
    public static final int search_box_background=0x7f060000;
    public static final int search_box_background_dark=0x7f060001;
}
