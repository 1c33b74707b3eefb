/*
 * Holds integer constants, one per menu name; the class is final and has only static fields, so
 * code uses them by name without subclassing it.
 */
package app.ids;

public final class MenuIds {

    /**
     * Values rise by one per field in alphabetical name order, so a new entry needs an unused
     * value to stay distinct.
     */
    public static final int bookmark_menu = 2131558400;
    public static final int description_menu = 2131558401;
    public static final int edit_references_menu = 2131558402;
    public static final int edit_sort_bookmark_menu = 2131558403;
    public static final int main_lookup_menu = 2131558404;
    public static final int new_references_menu = 2131558405;
    public static final int recent_menu = 2131558406;
    public static final int settings_menu = 2131558407;
    public static final int tablet_main_lookup_menu = 2131558408;
    public static final int tablet_main_search_menu = 2131558409;
    public static final int webview_menu = 2131558410;
    
}
