/*
 * Defines a fixed table of integer identifiers as public static final int fields, with no methods
 * and no mutable state, so callers only read the values. Every value shares the upper 16 bits
 * 0x7f06, and the lower 16 bits rise in the same alphabetical order as the field names, so sorting
 * by name and sorting by value agree. Each field is a constant variable initialised from a
 * literal, so javac copies the number into every class that reads it. Changing a value here
 * therefore reaches callers only after they are recompiled too. The same property lets the fields
 * serve as switch case labels.
 */
package support.appcompat.res;

/**
 * The final modifier blocks subclassing; reading the constants needs no instance because every
 * member is static.
 */
public final class DrawableRes {
    /**
     * Takes low half 0x0000 as the first entry; each following name adds one, so the next field is
     * 0x7f060001 and the run stays contiguous down to abc_vector_test at 0x7f060055.
     */
    public static final int abc_ab_share_pack_mtrl_alpha                      = 0x7f060000;
    public static final int abc_action_bar_item_background_material           = 0x7f060001;
    public static final int abc_btn_borderless_material                       = 0x7f060002;
    public static final int abc_btn_check_material                            = 0x7f060003;
    /**
     * The _anim variant sorts straight after its base name because a name that is a prefix of
     * another comes first, which is why it takes the next value, 0x0004 after 0x0003.
     */
    public static final int abc_btn_check_material_anim                       = 0x7f060004;
    /**
     * The frame suffixes 000 and 015 are zero-padded, so string order and numeric order agree:
     * "000" < "015" gives 0x0005 then 0x0006, matching frame 0 before frame 15.
     */
    public static final int abc_btn_check_to_on_mtrl_000                      = 0x7f060005;
    public static final int abc_btn_check_to_on_mtrl_015                      = 0x7f060006;
    public static final int abc_btn_colored_material                          = 0x7f060007;
    public static final int abc_btn_default_mtrl_shape                        = 0x7f060008;
    /**
     * Mirrors the check-button group above, with base, _anim and two frame entries at 0x0009 to
     * 0x000c, so both groups keep the same relative layout of four consecutive values.
     */
    public static final int abc_btn_radio_material                            = 0x7f060009;
    public static final int abc_btn_radio_material_anim                       = 0x7f06000a;
    public static final int abc_btn_radio_to_on_mtrl_000                      = 0x7f06000b;
    public static final int abc_btn_radio_to_on_mtrl_015                      = 0x7f06000c;
    /**
     * Five-digit padding keeps frames 00001 and 00012 ordered numerically as strings, giving
     * 0x000d then 0x000e.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001                   = 0x7f06000d;
    public static final int abc_btn_switch_to_on_mtrl_00012                   = 0x7f06000e;
    public static final int abc_cab_background_internal_bg                    = 0x7f06000f;
    public static final int abc_cab_background_top_material                   = 0x7f060010;
    public static final int abc_cab_background_top_mtrl_alpha                 = 0x7f060011;
    public static final int abc_control_background_material                   = 0x7f060012;
    public static final int abc_dialog_material_background                    = 0x7f060013;
    public static final int abc_edit_text_material                            = 0x7f060014;
    public static final int abc_ic_ab_back_material                           = 0x7f060015;
    public static final int abc_ic_arrow_drop_right_black_24dp                = 0x7f060016;
    public static final int abc_ic_clear_material                             = 0x7f060017;
    public static final int abc_ic_commit_search_api_mtrl_alpha               = 0x7f060018;
    public static final int abc_ic_go_search_api_material                     = 0x7f060019;
    public static final int abc_ic_menu_copy_mtrl_am_alpha                    = 0x7f06001a;
    public static final int abc_ic_menu_cut_mtrl_alpha                        = 0x7f06001b;
    public static final int abc_ic_menu_overflow_material                     = 0x7f06001c;
    public static final int abc_ic_menu_paste_mtrl_am_alpha                   = 0x7f06001d;
    public static final int abc_ic_menu_selectall_mtrl_alpha                  = 0x7f06001e;
    public static final int abc_ic_menu_share_mtrl_alpha                      = 0x7f06001f;
    public static final int abc_ic_search_api_material                        = 0x7f060020;
    /**
     * The three sizes 16dp, 36dp and 48dp sort as strings in the same order as their numbers, so
     * the full star icons take 0x0021 to 0x0023 and the half-star set repeats that order at 0x0024
     * to 0x0026.
     */
    public static final int abc_ic_star_black_16dp                            = 0x7f060021;
    public static final int abc_ic_star_black_36dp                            = 0x7f060022;
    public static final int abc_ic_star_black_48dp                            = 0x7f060023;
    public static final int abc_ic_star_half_black_16dp                       = 0x7f060024;
    public static final int abc_ic_star_half_black_36dp                       = 0x7f060025;
    public static final int abc_ic_star_half_black_48dp                       = 0x7f060026;
    public static final int abc_ic_voice_search_api_material                  = 0x7f060027;
    /**
     * Each dark entry precedes its light counterpart because "dark" sorts before "light", so
     * within every such pair the dark value is one lower, here 0x0028 against 0x0029.
     */
    public static final int abc_item_background_holo_dark                     = 0x7f060028;
    public static final int abc_item_background_holo_light                    = 0x7f060029;
    public static final int abc_list_divider_material                          = 0x7f06002a;
    public static final int abc_list_divider_mtrl_alpha                       = 0x7f06002b;
    public static final int abc_list_focused_holo                             = 0x7f06002c;
    public static final int abc_list_longpressed_holo                         = 0x7f06002d;
    public static final int abc_list_pressed_holo_dark                        = 0x7f06002e;
    public static final int abc_list_pressed_holo_light                       = 0x7f06002f;
    /**
     * The two transition entries take 0x0030 and 0x0031; together with the disabled and plain
     * selector pairs below they form six consecutive values from 0x0030 to 0x0035.
     */
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f060030;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f060031;
    public static final int abc_list_selector_disabled_holo_dark              = 0x7f060032;
    public static final int abc_list_selector_disabled_holo_light             = 0x7f060033;
    public static final int abc_list_selector_holo_dark                       = 0x7f060034;
    public static final int abc_list_selector_holo_light                      = 0x7f060035;
    public static final int abc_menu_hardkey_panel_mtrl_mult                  = 0x7f060036;
    public static final int abc_popup_background_mtrl_mult                    = 0x7f060037;
    public static final int abc_ratingbar_indicator_material                  = 0x7f060038;
    public static final int abc_ratingbar_material                            = 0x7f060039;
    public static final int abc_ratingbar_small_material                      = 0x7f06003a;
    public static final int abc_scrubber_control_off_mtrl_alpha               = 0x7f06003b;
    /**
     * Frame suffixes 000 and 005 again keep numeric order as strings, so the pressed-transition
     * frames take 0x003c and 0x003d.
     */
    public static final int abc_scrubber_control_to_pressed_mtrl_000          = 0x7f06003c;
    public static final int abc_scrubber_control_to_pressed_mtrl_005          = 0x7f06003d;
    public static final int abc_scrubber_primary_mtrl_alpha                   = 0x7f06003e;
    public static final int abc_scrubber_track_mtrl_alpha                     = 0x7f06003f;
    public static final int abc_seekbar_thumb_material                        = 0x7f060040;
    public static final int abc_seekbar_tick_mark_material                    = 0x7f060041;
    public static final int abc_seekbar_track_material                        = 0x7f060042;
    public static final int abc_spinner_mtrl_am_alpha                         = 0x7f060043;
    public static final int abc_spinner_textfield_background_material         = 0x7f060044;
    public static final int abc_switch_thumb_material                         = 0x7f060045;
    public static final int abc_switch_track_mtrl_alpha                       = 0x7f060046;
    public static final int abc_tab_indicator_material                        = 0x7f060047;
    public static final int abc_tab_indicator_mtrl_alpha                      = 0x7f060048;
    public static final int abc_text_cursor_material                          = 0x7f060049;
    /**
     * Left, middle and right handles each come as a dark and light pair, filling 0x004a to 0x004f
     * in that order.
     */
    public static final int abc_text_select_handle_left_mtrl_dark             = 0x7f06004a;
    public static final int abc_text_select_handle_left_mtrl_light            = 0x7f06004b;
    public static final int abc_text_select_handle_middle_mtrl_dark           = 0x7f06004c;
    public static final int abc_text_select_handle_middle_mtrl_light          = 0x7f06004d;
    public static final int abc_text_select_handle_right_mtrl_dark            = 0x7f06004e;
    public static final int abc_text_select_handle_right_mtrl_light           = 0x7f06004f;
    public static final int abc_textfield_activated_mtrl_alpha                = 0x7f060050;
    public static final int abc_textfield_default_mtrl_alpha                  = 0x7f060051;
    public static final int abc_textfield_search_activated_mtrl_alpha         = 0x7f060052;
    public static final int abc_textfield_search_default_mtrl_alpha           = 0x7f060053;
    public static final int abc_textfield_search_material                     = 0x7f060054;
    /**
     * Last entry of the contiguous block at 0x0055; the next field jumps to 0x0059, so 0x7f060056
     * to 0x7f060058 are not bound to any name in this class and code indexing an array by the low
     * half must allow for holes.
     */
    public static final int abc_vector_test                                   = 0x7f060055;
    /**
     * The btn_ group fills 0x0059 to 0x0060, eight entries alternating a static state with its
     * transition animation for the checkbox and then the radio button.
     */
    public static final int btn_checkbox_checked_mtrl                         = 0x7f060059;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation  = 0x7f06005a;
    public static final int btn_checkbox_unchecked_mtrl                       = 0x7f06005b;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation  = 0x7f06005c;
    public static final int btn_radio_off_mtrl                                = 0x7f06005d;
    public static final int btn_radio_off_to_on_mtrl_animation                = 0x7f06005e;
    public static final int btn_radio_on_mtrl                                 = 0x7f06005f;
    public static final int btn_radio_on_to_off_mtrl_animation                = 0x7f060060;
    /**
     * Jumps from 0x0060 to 0x0095, leaving the 52 values 0x0061 to 0x0094 unassigned here; from
     * this point the notification entries run contiguously to 0x00a0.
     */
    public static final int notification_action_background                    = 0x7f060095;
    public static final int notification_bg                                   = 0x7f060096;
    public static final int notification_bg_low                               = 0x7f060097;
    public static final int notification_bg_low_normal                        = 0x7f060098;
    public static final int notification_bg_low_pressed                       = 0x7f060099;
    public static final int notification_bg_normal                            = 0x7f06009a;
    public static final int notification_bg_normal_pressed                    = 0x7f06009b;
    public static final int notification_icon_background                      = 0x7f06009c;
    public static final int notification_template_icon_bg                     = 0x7f06009d;
    public static final int notification_template_icon_low_bg                 = 0x7f06009e;
    public static final int notification_tile_bg                              = 0x7f06009f;
    /**
     * Last of the contiguous run; 0x7f0600a1 is skipped before the next field, a further gap in
     * this class.
     */
    public static final int notify_panel_notification_icon_bg                 = 0x7f0600a0;
    /**
     * The two tooltip frames at 0x00a2 and 0x00a3 are the highest values in this class, and as
     * elsewhere dark sorts before light.
     */
    public static final int tooltip_frame_dark                                = 0x7f0600a2;
    public static final int tooltip_frame_light                               = 0x7f0600a3;
}
