package app.ids;

/**
 * Holds only static int constants and is final, so callers read its fields directly and cannot
 * subclass it.
 */
public final class IntegerIds {
    /**
     * Each field is a compile-time constant, so Java inlines its value into every class that reads
     * it; changing a value here means recompiling those classes.
     */
    public static final int abc_config_activityDefaultDur=0x7f0b0000;
    public static final int abc_config_activityShortDur=0x7f0b0001;
    public static final int app_bar_elevation_anim_duration=0x7f0b0002;
    public static final int bottom_sheet_slide_duration=0x7f0b0003;
    public static final int cancel_button_image_alpha=0x7f0b0004;
    public static final int config_tooltipAnimTime=0x7f0b0005;
    public static final int db_version=0x7f0b0006;
    public static final int default_font_scale=0x7f0b0007;
    public static final int definition_padding_percent=0x7f0b0008;
    /**
     * Values are unique but not in declaration order: this one is 0x7f0b000b, while the next two
     * take 0x7f0b0009 and 0x7f0b000a.
     */
    public static final int expansion_version=0x7f0b000b;
    public static final int design_snackbar_text_max_lines=0x7f0b0009;
    public static final int design_tab_indicator_anim_duration_ms=0x7f0b000a;
    public static final int hide_password_duration=0x7f0b000c;
    public static final int mtrl_btn_anim_delay_ms=0x7f0b000d;
    public static final int mtrl_btn_anim_duration_ms=0x7f0b000e;
    public static final int mtrl_chip_anim_duration=0x7f0b000f;
    public static final int mtrl_tab_indicator_anim_duration_ms=0x7f0b0010;
    public static final int sd_space_mb=0x7f0b0011;
    public static final int sense_label_size=0x7f0b0012;
    public static final int show_password_duration=0x7f0b0013;
    /**
     * This ends the block: 21 fields fill every id from 0x7f0b0000 to 0x7f0b0014 with no gaps.
     */
    public static final int status_bar_notification_info_maxnum=0x7f0b0014;
}
