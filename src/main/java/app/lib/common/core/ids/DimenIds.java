/*
 * A single named integer identifier with the value 0x7f070000.
 */
package app.lib.common.core.ids;

public final class DimenIds {
    public static final int sense_labels_width=0x7f070000;
}
