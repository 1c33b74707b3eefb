/*
 * Named integer identifiers for 33 layouts, numbered without gaps from 0x7f0c0000 to 0x7f0c0020 in
 * alphabetical order of name. Every value is distinct, so a value names exactly one layout.
 * Related screens, such as a layout and its tablet variant, get separate, unrelated numbers.
 */
package app.ids;

public final class LayoutIds {
    public static final int bookmark_recent_base_layout=0x7f0c0000;
    public static final int bookmark_recent_list_layout=0x7f0c0001;
    public static final int dialog_pron=0x7f0c0002;
    public static final int edit_bookmark_list_layout=0x7f0c0003;
    public static final int edit_references_list_layout=0x7f0c0004;
    public static final int home_layout=0x7f0c0005;
    /**
     * The tablet layout has its own id, one above home_layout only because of the ordering;
     * nothing here picks between the two.
     */
    public static final int home_layout_tablet=0x7f0c0006;
    public static final int list_layout=0x7f0c0007;
    public static final int preparing_layout=0x7f0c0008;
    public static final int references_list_layout=0x7f0c0009;
    public static final int screen_bookmarks=0x7f0c000a;
    public static final int screen_description=0x7f0c000b;
    public static final int screen_edit_references=0x7f0c000c;
    public static final int screen_help=0x7f0c000d;
    public static final int screen_lookup=0x7f0c000e;
    public static final int screen_new_reference=0x7f0c000f;
    public static final int screen_recent=0x7f0c0010;
    public static final int screen_search=0x7f0c0011;
    public static final int screen_search_for_activity_view=0x7f0c0012;
    public static final int screen_search_options=0x7f0c0013;
    public static final int screen_settings=0x7f0c0014;
    /**
     * screen_settings_short is a separate id from screen_settings; the two values share no link
     * beyond being adjacent.
     */
    public static final int screen_settings_short=0x7f0c0015;
    public static final int screen_splash=0x7f0c0016;
    public static final int screen_webview=0x7f0c0017;
    public static final int search_layout=0x7f0c0018;
    public static final int search_list_header=0x7f0c0019;
    public static final int search_list_layout=0x7f0c001a;
    public static final int suggestions=0x7f0c001b;
    /**
     * As with home_layout, the tablet suggestions layout is a distinct id; code that wants it must
     * name it explicitly.
     */
    public static final int suggestions_tablet=0x7f0c001c;
    public static final int tablet_description_fragment=0x7f0c001d;
    /**
     * The three widget_ names take the last three values, 0x7f0c001e to 0x7f0c0020.
     */
    public static final int widget_random_common_word=0x7f0c001e;
    public static final int widget_random_word=0x7f0c001f;
    public static final int widget_search=0x7f0c0020;
}
