/*
 * Named integer identifiers for three attributes, numbered consecutively from 0x7f010000.
 */
package app.ids;

public final class Attributes {
    public static final int colorAccent=0x7f010000;
    public static final int colorPrimary=0x7f010001;
    public static final int colorPrimaryDark=0x7f010002;
}
