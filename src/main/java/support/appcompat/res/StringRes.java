/*
 * Defines a table of integer identifiers as public static final int constants, with no methods or
 * state. Values share the upper half 0x7f0d, distinct from the other two classes, and the low
 * halves ascend with the names. As compile-time constants they are inlined into callers, so edits
 * need a rebuild of every reader.
 */
package support.appcompat.res;

/**
 * Final with only static members, so the constants are read directly off the class.
 */
public final class StringRes {
    /**
     * Opens a contiguous run of 27 names from 0x0000 to abc_toolbar_collapse_description at
     * 0x001a.
     */
    public static final int abc_action_bar_home_description                = 0x7f0d0000;
    public static final int abc_action_bar_up_description                  = 0x7f0d0001;
    public static final int abc_action_menu_overflow_description           = 0x7f0d0002;
    public static final int abc_action_mode_done                           = 0x7f0d0003;
    public static final int abc_activity_chooser_view_see_all              = 0x7f0d0004;
    public static final int abc_activitychooserview_choose_application     = 0x7f0d0005;
    /**
     * "off" sorts before "on", so the off entry takes 0x0006 and the on entry 0x0007.
     */
    public static final int abc_capital_off                                = 0x7f0d0006;
    public static final int abc_capital_on                                 = 0x7f0d0007;
    /**
     * The nine key-label entries follow name order from alt to sym, filling 0x0008 to 0x0010 with
     * no holes.
     */
    public static final int abc_menu_alt_shortcut_label                    = 0x7f0d0008;
    public static final int abc_menu_ctrl_shortcut_label                   = 0x7f0d0009;
    public static final int abc_menu_delete_shortcut_label                 = 0x7f0d000a;
    public static final int abc_menu_enter_shortcut_label                  = 0x7f0d000b;
    public static final int abc_menu_function_shortcut_label               = 0x7f0d000c;
    public static final int abc_menu_meta_shortcut_label                   = 0x7f0d000d;
    public static final int abc_menu_shift_shortcut_label                  = 0x7f0d000e;
    public static final int abc_menu_space_shortcut_label                  = 0x7f0d000f;
    public static final int abc_menu_sym_shortcut_label                    = 0x7f0d0010;
    public static final int abc_prepend_shortcut_label                     = 0x7f0d0011;
    public static final int abc_search_hint                                = 0x7f0d0012;
    public static final int abc_searchview_description_clear               = 0x7f0d0013;
    public static final int abc_searchview_description_query               = 0x7f0d0014;
    public static final int abc_searchview_description_search              = 0x7f0d0015;
    public static final int abc_searchview_description_submit              = 0x7f0d0016;
    public static final int abc_searchview_description_voice               = 0x7f0d0017;
    public static final int abc_shareactionprovider_share_with             = 0x7f0d0018;
    public static final int abc_shareactionprovider_share_with_application = 0x7f0d0019;
    public static final int abc_toolbar_collapse_description               = 0x7f0d001a;
    /**
     * Jumps from 0x001a to 0x00d5, leaving 186 values (0x001b to 0x00d4) unbound in this class.
     */
    public static final int search_menu_title                              = 0x7f0d00d5;
    /**
     * Skips the nine values 0x00d6 to 0x00de and is the highest entry here, 0x7f0d00df.
     */
    public static final int status_bar_notification_info_overflow          = 0x7f0d00df;
}
