/*
 * Defines a table of integer identifiers as public static final int constants, with no methods and
 * no mutable state. All values share the upper half 0x7f0a, which keeps them distinct from the
 * 0x7f06 and 0x7f0d values of the other two classes, and the low halves ascend in the same order
 * as the names. Since the fields are constant variables, their numbers are copied into compiled
 * callers, which must be rebuilt after any value changes.
 */
package support.appcompat.res;

/**
 * Final and fully static, so the class serves only as a holder for the constants and is never
 * instantiated to read them.
 */
public final class LayoutRes {
    /**
     * Starts the contiguous abc_ block at low half 0x0000; its 28 names run without a hole to
     * abc_tooltip at 0x001b.
     */
    public static final int abc_action_bar_title_item                = 0x7f0a0000;
    public static final int abc_action_bar_up_container              = 0x7f0a0001;
    public static final int abc_action_menu_item_layout              = 0x7f0a0002;
    public static final int abc_action_menu_layout                   = 0x7f0a0003;
    public static final int abc_action_mode_bar                      = 0x7f0a0004;
    public static final int abc_action_mode_close_item_material      = 0x7f0a0005;
    public static final int abc_activity_chooser_view                = 0x7f0a0006;
    public static final int abc_activity_chooser_view_list_item      = 0x7f0a0007;
    public static final int abc_alert_dialog_button_bar_material     = 0x7f0a0008;
    public static final int abc_alert_dialog_material                = 0x7f0a0009;
    public static final int abc_alert_dialog_title_material          = 0x7f0a000a;
    public static final int abc_cascading_menu_item_layout           = 0x7f0a000b;
    public static final int abc_dialog_title_material                = 0x7f0a000c;
    public static final int abc_expanded_menu_layout                 = 0x7f0a000d;
    /**
     * The four list-menu item variants (checkbox, icon, plain layout, radio) sit in name order at
     * 0x000e to 0x0011.
     */
    public static final int abc_list_menu_item_checkbox              = 0x7f0a000e;
    public static final int abc_list_menu_item_icon                  = 0x7f0a000f;
    public static final int abc_list_menu_item_layout                = 0x7f0a0010;
    public static final int abc_list_menu_item_radio                 = 0x7f0a0011;
    public static final int abc_popup_menu_header_item_layout        = 0x7f0a0012;
    public static final int abc_popup_menu_item_layout               = 0x7f0a0013;
    public static final int abc_screen_content_include               = 0x7f0a0014;
    public static final int abc_screen_simple                        = 0x7f0a0015;
    public static final int abc_screen_simple_overlay_action_mode    = 0x7f0a0016;
    public static final int abc_screen_toolbar                       = 0x7f0a0017;
    public static final int abc_search_dropdown_item_icons_2line     = 0x7f0a0018;
    public static final int abc_search_view                          = 0x7f0a0019;
    public static final int abc_select_dialog_material               = 0x7f0a001a;
    public static final int abc_tooltip                              = 0x7f0a001b;
    /**
     * Jumps from 0x001b to 0x002d, leaving the 17 values 0x001c to 0x002c unbound here, so the low
     * halves cannot be treated as dense indices.
     */
    public static final int custom_dialog                            = 0x7f0a002d;
    /**
     * Another gap of seven values, 0x002e to 0x0034; from here the entries stay contiguous up to
     * 0x003e.
     */
    public static final int notification_action                      = 0x7f0a0035;
    public static final int notification_action_tombstone            = 0x7f0a0036;
    public static final int notification_template_custom_big         = 0x7f0a0037;
    public static final int notification_template_icon_group         = 0x7f0a0038;
    public static final int notification_template_part_chronometer   = 0x7f0a0039;
    public static final int notification_template_part_time          = 0x7f0a003a;
    public static final int select_dialog_item_material              = 0x7f0a003b;
    public static final int select_dialog_multichoice_material       = 0x7f0a003c;
    public static final int select_dialog_singlechoice_material      = 0x7f0a003d;
    /**
     * Highest value in the class, 0x7f0a003e.
     */
    public static final int support_simple_spinner_dropdown_item     = 0x7f0a003e;
}
