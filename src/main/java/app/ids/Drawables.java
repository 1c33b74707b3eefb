/*
 * Named integer identifiers for four drawables, numbered consecutively from 0x7f080000 in
 * alphabetical order of name.
 */
package app.ids;

public final class Drawables {
    public static final int ic_book_white_24dp=0x7f080000;
    public static final int ic_settings_white_24dp=0x7f080001;
    public static final int ic_star_border_white_24dp=0x7f080002;
    public static final int ic_star_white_24dp=0x7f080003;
}
