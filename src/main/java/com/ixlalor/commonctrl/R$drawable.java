/*
 * Gives names to int identifiers for drawable resources, so Java code can hand a number such as
 * title_bar to Android's resource lookup instead of naming a file. Nothing here runs or holds
 * state. Every member is a compile-time constant and the only constructor is private, so the type
 * works purely as a namespace. The values rise in the same order as the field names sort
 * alphabetically, but with gaps. Callers should always copy a value by its field name and never
 * work one out from a neighbour by arithmetic.
 */
package com.ixlalor.commonctrl;

/**
 * The dollar sign is simply part of this top-level class's identifier, which Java allows, so
 * source code must spell the name exactly as R$drawable. Being final with a private constructor,
 * the class can be neither subclassed nor instantiated; it is only ever read through its static
 * fields.
 */
public final class R$drawable {
    /**
     * Each field is a constant variable, a static final int with a literal initializer. javac
     * therefore copies the number into every class that reads it rather than loading it at run
     * time, and the fields can also serve as switch case labels. If a value here changes, callers
     * compiled earlier keep the old number until they are recompiled. That matters because the
     * platform resolves the drawable purely from the int it receives.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230736;
    /**
     * Neighbouring ids are not always one apart. abc_ab_share_pack_mtrl_alpha is 2131230736 and
     * this field is 2131230738, a step of 2, so adding 1 to an id does not reliably reach the next
     * name in this list.
     */
    public static final int abc_btn_borderless_material = 2131230738;
    public static final int abc_btn_check_material = 2131230739;
    /**
     * The name suffixes are not offsets. abc_btn_check_to_on_mtrl_000 is 2131230741 and
     * abc_btn_check_to_on_mtrl_015 is 2131230742, so the ids sit next to each other even though
     * the suffixes are fifteen apart. A frame's id has to come from its own field.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230741;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230742;
    public static final int abc_btn_colored_material = 2131230743;
    public static final int abc_btn_default_mtrl_shape = 2131230744;
    public static final int abc_btn_radio_material = 2131230745;
    /**
     * The radio pair follows the same pattern as the check pair above: _000 is 2131230747 and _015
     * is 2131230748. The switch fields that follow, _00001 and _00012, take 2131230749 and
     * 2131230750.
     */
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230747;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230748;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230749;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230750;
    public static final int abc_cab_background_internal_bg = 2131230751;
    public static final int abc_cab_background_top_material = 2131230752;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230753;
    public static final int abc_dialog_material_background = 2131230755;
    public static final int abc_edit_text_material = 2131230756;
    public static final int abc_ic_ab_back_material = 2131230757;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230760;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230762;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230763;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230765;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230766;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230767;
    /**
     * The six star fields run from 2131230769 to 2131230774 with no gaps: three full-star sizes,
     * then three half-star sizes in the same 16, 36, 48 order. Within this block, half-star of a
     * size equals full-star of that size plus 3. For 36dp that is 2131230770 + 3 = 2131230773.
     */
    public static final int abc_ic_star_black_16dp = 2131230769;
    public static final int abc_ic_star_black_36dp = 2131230770;
    public static final int abc_ic_star_black_48dp = 2131230771;
    public static final int abc_ic_star_half_black_16dp = 2131230772;
    public static final int abc_ic_star_half_black_36dp = 2131230773;
    public static final int abc_ic_star_half_black_48dp = 2131230774;
    public static final int abc_list_divider_mtrl_alpha = 2131230779;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230790;
    public static final int abc_popup_background_mtrl_mult = 2131230791;
    public static final int abc_ratingbar_indicator_material = 2131230792;
    public static final int abc_ratingbar_material = 2131230793;
    public static final int abc_ratingbar_small_material = 2131230794;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230795;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230796;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230797;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230798;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230799;
    public static final int abc_seekbar_thumb_material = 2131230800;
    public static final int abc_seekbar_tick_mark_material = 2131230801;
    public static final int abc_seekbar_track_material = 2131230802;
    public static final int abc_spinner_mtrl_am_alpha = 2131230803;
    public static final int abc_spinner_textfield_background_material = 2131230804;
    public static final int abc_switch_thumb_material = 2131230807;
    public static final int abc_switch_track_mtrl_alpha = 2131230808;
    public static final int abc_tab_indicator_material = 2131230809;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230810;
    public static final int abc_text_cursor_material = 2131230811;
    /**
     * Handle ids come in dark and light pairs one apart, with a one-value step between pairs. Left
     * is 2131230813 and 2131230814, middle is 2131230816 and 2131230817, right is 2131230819 and
     * 2131230820. Code that picks a theme variant should name the field rather than add 1 to the
     * dark id.
     */
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230813;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230814;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230816;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230817;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230819;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230820;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230821;
    public static final int abc_textfield_default_mtrl_alpha = 2131230822;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230823;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230824;
    public static final int abc_textfield_search_material = 2131230825;
    public static final int abc_tint_switch_track = 2131230826;
    /**
     * activity_title_bar (2131230828) and title_bar (2131231504) are separate constants with
     * different values. A check such as id == title_bar is false for activity_title_bar even
     * though the names share a suffix.
     */
    public static final int activity_title_bar = 2131230828;
    public static final int background_holo_light = 2131230833;
    public static final int btn_borderless_material = 2131230834;
    public static final int btn_check_buttonless_off = 2131230835;
    public static final int btn_check_buttonless_on = 2131230836;
    /**
     * The six frames _000 to _005 occupy 2131230839 to 2131230844 without gaps. The special
     * variant below repeats the same layout exactly 6 higher, for example 2131230839 + 6 =
     * 2131230845 for its _000.
     */
    public static final int btn_checkbox_indeterminate_to_checked_mtrl_000 = 2131230839;
    public static final int btn_checkbox_indeterminate_to_checked_mtrl_001 = 2131230840;
    public static final int btn_checkbox_indeterminate_to_checked_mtrl_002 = 2131230841;
    public static final int btn_checkbox_indeterminate_to_checked_mtrl_003 = 2131230842;
    public static final int btn_checkbox_indeterminate_to_checked_mtrl_004 = 2131230843;
    public static final int btn_checkbox_indeterminate_to_checked_mtrl_005 = 2131230844;
    public static final int btn_checkbox_special_indeterminate_to_checked_mtrl_000 = 2131230845;
    public static final int btn_checkbox_special_indeterminate_to_checked_mtrl_001 = 2131230846;
    public static final int btn_checkbox_special_indeterminate_to_checked_mtrl_002 = 2131230847;
    public static final int btn_checkbox_special_indeterminate_to_checked_mtrl_003 = 2131230848;
    public static final int btn_checkbox_special_indeterminate_to_checked_mtrl_004 = 2131230849;
    public static final int btn_checkbox_special_indeterminate_to_checked_mtrl_005 = 2131230850;
    /**
     * After the six special unchecked-to-indeterminate frames (2131230851 to 2131230856), the
     * _005_disable variant takes the next value, 2131230857. Looping over _000 to _005 by counting
     * upward from 2131230851 therefore stops one short of the disable variant.
     */
    public static final int btn_checkbox_special_unchecked_to_indeterminate_mtrl_000 = 2131230851;
    public static final int btn_checkbox_special_unchecked_to_indeterminate_mtrl_001 = 2131230852;
    public static final int btn_checkbox_special_unchecked_to_indeterminate_mtrl_002 = 2131230853;
    public static final int btn_checkbox_special_unchecked_to_indeterminate_mtrl_003 = 2131230854;
    public static final int btn_checkbox_special_unchecked_to_indeterminate_mtrl_004 = 2131230855;
    public static final int btn_checkbox_special_unchecked_to_indeterminate_mtrl_005 = 2131230856;
    public static final int btn_checkbox_special_unchecked_to_indeterminate_mtrl_005_disable = 2131230857;
    /**
     * Theme variants are interleaved with the frame sequence. _000 is 2131230858, _000_light is
     * 2131230859 and _001 is 2131230860. Stepping by 1 from _000 reaches the light variant before
     * frame _001, and _005 is 2131230864 rather than 2131230863.
     */
    public static final int btn_checkbox_to_on_mtrl_000 = 2131230858;
    public static final int btn_checkbox_to_on_mtrl_000_light = 2131230859;
    public static final int btn_checkbox_to_on_mtrl_001 = 2131230860;
    public static final int btn_checkbox_to_on_mtrl_002 = 2131230861;
    public static final int btn_checkbox_to_on_mtrl_003 = 2131230862;
    public static final int btn_checkbox_to_on_mtrl_004 = 2131230863;
    public static final int btn_checkbox_to_on_mtrl_005 = 2131230864;
    public static final int btn_checkbox_to_on_mtrl_005_disable = 2131230865;
    public static final int btn_checkbox_to_on_mtrl_005_disable_light = 2131230866;
    /**
     * The two frameless disable fields come after all the numbered frames: _disable is 2131230867
     * and _disable_light is 2131230868. The next block,
     * btn_checkbox_unchecked_to_indeterminate_mtrl_000, jumps to 2131230871, skipping two values.
     */
    public static final int btn_checkbox_to_on_mtrl_disable = 2131230867;
    public static final int btn_checkbox_to_on_mtrl_disable_light = 2131230868;
    public static final int btn_checkbox_unchecked_to_indeterminate_mtrl_000 = 2131230871;
    public static final int btn_checkbox_unchecked_to_indeterminate_mtrl_001 = 2131230872;
    public static final int btn_checkbox_unchecked_to_indeterminate_mtrl_002 = 2131230873;
    public static final int btn_checkbox_unchecked_to_indeterminate_mtrl_003 = 2131230874;
    public static final int btn_checkbox_unchecked_to_indeterminate_mtrl_004 = 2131230875;
    public static final int btn_checkbox_unchecked_to_indeterminate_mtrl_005 = 2131230876;
    public static final int btn_checkbox_unchecked_to_indeterminate_mtrl_005_disable = 2131230877;
    public static final int btn_checkbox_unchecked_to_indeterminate_mtrl_005_disable_light = 2131230878;
    /**
     * For the circle checkbox, frame _000 carries three variants placed straight after it
     * (2131230880 to 2131230882). Frames _001 to _005 are then contiguous at 2131230883 to
     * 2131230887, followed by the two _005 variants at 2131230888 and 2131230889.
     */
    public static final int btn_circle_checkbox_to_on_mtrl_000 = 2131230879;
    public static final int btn_circle_checkbox_to_on_mtrl_000_disable = 2131230880;
    public static final int btn_circle_checkbox_to_on_mtrl_000_disable_light = 2131230881;
    public static final int btn_circle_checkbox_to_on_mtrl_000_light = 2131230882;
    public static final int btn_circle_checkbox_to_on_mtrl_001 = 2131230883;
    public static final int btn_circle_checkbox_to_on_mtrl_002 = 2131230884;
    public static final int btn_circle_checkbox_to_on_mtrl_003 = 2131230885;
    public static final int btn_circle_checkbox_to_on_mtrl_004 = 2131230886;
    public static final int btn_circle_checkbox_to_on_mtrl_005 = 2131230887;
    public static final int btn_circle_checkbox_to_on_mtrl_005_disable = 2131230888;
    public static final int btn_circle_checkbox_to_on_mtrl_005_disable_light = 2131230889;
    /**
     * The circle special sequence has ten frames, _000 to _009. Its layout is _000 and three
     * variants (2131230890 to 2131230893), frames _001 to _009 (2131230894 to 2131230902), then
     * the _009 variants and a plain _disable ending at 2131230905.
     */
    public static final int btn_circle_special_checkbox_to_on_mtrl_000 = 2131230890;
    public static final int btn_circle_special_checkbox_to_on_mtrl_000_disable = 2131230891;
    public static final int btn_circle_special_checkbox_to_on_mtrl_000_disable_light = 2131230892;
    public static final int btn_circle_special_checkbox_to_on_mtrl_000_light = 2131230893;
    public static final int btn_circle_special_checkbox_to_on_mtrl_001 = 2131230894;
    public static final int btn_circle_special_checkbox_to_on_mtrl_002 = 2131230895;
    public static final int btn_circle_special_checkbox_to_on_mtrl_003 = 2131230896;
    public static final int btn_circle_special_checkbox_to_on_mtrl_004 = 2131230897;
    public static final int btn_circle_special_checkbox_to_on_mtrl_005 = 2131230898;
    public static final int btn_circle_special_checkbox_to_on_mtrl_006 = 2131230899;
    public static final int btn_circle_special_checkbox_to_on_mtrl_007 = 2131230900;
    public static final int btn_circle_special_checkbox_to_on_mtrl_008 = 2131230901;
    public static final int btn_circle_special_checkbox_to_on_mtrl_009 = 2131230902;
    public static final int btn_circle_special_checkbox_to_on_mtrl_009_disable = 2131230903;
    public static final int btn_circle_special_checkbox_to_on_mtrl_009_disable_light = 2131230904;
    public static final int btn_circle_special_checkbox_to_on_mtrl_disable = 2131230905;
    public static final int btn_default_material = 2131230906;
    public static final int btn_default_mtrl_shape = 2131230907;
    /**
     * The sixteen frames _000 to _015 form an unbroken run from 2131230908 to 2131230923. Inside
     * this run, frame k equals 2131230908 + k; frame 10, for example, is 2131230918.
     */
    public static final int btn_image_checkbox_to_on_mtrl_000 = 2131230908;
    public static final int btn_image_checkbox_to_on_mtrl_001 = 2131230909;
    public static final int btn_image_checkbox_to_on_mtrl_002 = 2131230910;
    public static final int btn_image_checkbox_to_on_mtrl_003 = 2131230911;
    public static final int btn_image_checkbox_to_on_mtrl_004 = 2131230912;
    public static final int btn_image_checkbox_to_on_mtrl_005 = 2131230913;
    public static final int btn_image_checkbox_to_on_mtrl_006 = 2131230914;
    public static final int btn_image_checkbox_to_on_mtrl_007 = 2131230915;
    public static final int btn_image_checkbox_to_on_mtrl_008 = 2131230916;
    public static final int btn_image_checkbox_to_on_mtrl_009 = 2131230917;
    public static final int btn_image_checkbox_to_on_mtrl_010 = 2131230918;
    public static final int btn_image_checkbox_to_on_mtrl_011 = 2131230919;
    public static final int btn_image_checkbox_to_on_mtrl_012 = 2131230920;
    public static final int btn_image_checkbox_to_on_mtrl_013 = 2131230921;
    public static final int btn_image_checkbox_to_on_mtrl_014 = 2131230922;
    public static final int btn_image_checkbox_to_on_mtrl_015 = 2131230923;
    /**
     * The light run repeats the dark run exactly 16 higher. Light frame k equals 2131230924 + k,
     * so light _010 is 2131230908 + 10 + 16 = 2131230934, matching the field.
     */
    public static final int btn_image_checkbox_to_on_mtrl_light_000 = 2131230924;
    public static final int btn_image_checkbox_to_on_mtrl_light_001 = 2131230925;
    public static final int btn_image_checkbox_to_on_mtrl_light_002 = 2131230926;
    public static final int btn_image_checkbox_to_on_mtrl_light_003 = 2131230927;
    public static final int btn_image_checkbox_to_on_mtrl_light_004 = 2131230928;
    public static final int btn_image_checkbox_to_on_mtrl_light_005 = 2131230929;
    public static final int btn_image_checkbox_to_on_mtrl_light_006 = 2131230930;
    public static final int btn_image_checkbox_to_on_mtrl_light_007 = 2131230931;
    public static final int btn_image_checkbox_to_on_mtrl_light_008 = 2131230932;
    public static final int btn_image_checkbox_to_on_mtrl_light_009 = 2131230933;
    public static final int btn_image_checkbox_to_on_mtrl_light_010 = 2131230934;
    public static final int btn_image_checkbox_to_on_mtrl_light_011 = 2131230935;
    public static final int btn_image_checkbox_to_on_mtrl_light_012 = 2131230936;
    public static final int btn_image_checkbox_to_on_mtrl_light_013 = 2131230937;
    public static final int btn_image_checkbox_to_on_mtrl_light_014 = 2131230938;
    public static final int btn_image_checkbox_to_on_mtrl_light_015 = 2131230939;
    /**
     * The transparent variant follows the last light frame at 2131230940, and
     * btn_keyboard_key_material takes 2131230941. A loop bounded by the light run's end
     * (2131230939) does not touch them.
     */
    public static final int btn_image_checkbox_to_on_mtrl_transparent = 2131230940;
    public static final int btn_keyboard_key_material = 2131230941;
    /**
     * The radio sequence puts _000_light (2131230947) between _000 (2131230946) and _001
     * (2131230948). Frames _001 to _010 are contiguous up to 2131230957, and the four disable
     * variants fill 2131230958 to 2131230961.
     */
    public static final int btn_radio_to_on_mtrl_000 = 2131230946;
    public static final int btn_radio_to_on_mtrl_000_light = 2131230947;
    public static final int btn_radio_to_on_mtrl_001 = 2131230948;
    public static final int btn_radio_to_on_mtrl_002 = 2131230949;
    public static final int btn_radio_to_on_mtrl_003 = 2131230950;
    public static final int btn_radio_to_on_mtrl_004 = 2131230951;
    public static final int btn_radio_to_on_mtrl_005 = 2131230952;
    public static final int btn_radio_to_on_mtrl_006 = 2131230953;
    public static final int btn_radio_to_on_mtrl_007 = 2131230954;
    public static final int btn_radio_to_on_mtrl_008 = 2131230955;
    public static final int btn_radio_to_on_mtrl_009 = 2131230956;
    public static final int btn_radio_to_on_mtrl_010 = 2131230957;
    public static final int btn_radio_to_on_mtrl_checked_disable = 2131230958;
    public static final int btn_radio_to_on_mtrl_checked_disable_light = 2131230959;
    public static final int btn_radio_to_on_mtrl_disable = 2131230960;
    public static final int btn_radio_to_on_mtrl_disable_light = 2131230961;
    /**
     * This special checkbox block has the same arrangement as the circle special block: four _000
     * entries, nine frames, two _009 variants and a plain _disable. Each field is exactly 72 above
     * its circle counterpart, from 2131230890 + 72 = 2131230962 for _000 to 2131230905 + 72 =
     * 2131230977 for _disable.
     */
    public static final int btn_special_checkbox_to_on_mtrl_000 = 2131230962;
    public static final int btn_special_checkbox_to_on_mtrl_000_disable = 2131230963;
    public static final int btn_special_checkbox_to_on_mtrl_000_disable_light = 2131230964;
    public static final int btn_special_checkbox_to_on_mtrl_000_light = 2131230965;
    public static final int btn_special_checkbox_to_on_mtrl_001 = 2131230966;
    public static final int btn_special_checkbox_to_on_mtrl_002 = 2131230967;
    public static final int btn_special_checkbox_to_on_mtrl_003 = 2131230968;
    public static final int btn_special_checkbox_to_on_mtrl_004 = 2131230969;
    public static final int btn_special_checkbox_to_on_mtrl_005 = 2131230970;
    public static final int btn_special_checkbox_to_on_mtrl_006 = 2131230971;
    public static final int btn_special_checkbox_to_on_mtrl_007 = 2131230972;
    public static final int btn_special_checkbox_to_on_mtrl_008 = 2131230973;
    public static final int btn_special_checkbox_to_on_mtrl_009 = 2131230974;
    public static final int btn_special_checkbox_to_on_mtrl_009_disable = 2131230975;
    public static final int btn_special_checkbox_to_on_mtrl_009_disable_light = 2131230976;
    public static final int btn_special_checkbox_to_on_mtrl_disable = 2131230977;
    /**
     * The twelve to-off frames _00001 to _00012 run from 2131230978 to 2131230989 with no gaps.
     * Frame n equals 2131230977 + n, counting from 1 rather than 0 because the suffixes start at
     * 00001.
     */
    public static final int btn_switch_to_off_mtrl_00001 = 2131230978;
    public static final int btn_switch_to_off_mtrl_00002 = 2131230979;
    public static final int btn_switch_to_off_mtrl_00003 = 2131230980;
    public static final int btn_switch_to_off_mtrl_00004 = 2131230981;
    public static final int btn_switch_to_off_mtrl_00005 = 2131230982;
    public static final int btn_switch_to_off_mtrl_00006 = 2131230983;
    public static final int btn_switch_to_off_mtrl_00007 = 2131230984;
    public static final int btn_switch_to_off_mtrl_00008 = 2131230985;
    public static final int btn_switch_to_off_mtrl_00009 = 2131230986;
    public static final int btn_switch_to_off_mtrl_00010 = 2131230987;
    public static final int btn_switch_to_off_mtrl_00011 = 2131230988;
    public static final int btn_switch_to_off_mtrl_00012 = 2131230989;
    /**
     * The to-on frames follow directly, each 12 above the to-off frame with the same suffix. For
     * example, _00005 is 2131230982 + 12 = 2131230994.
     */
    public static final int btn_switch_to_on_mtrl_00001 = 2131230990;
    public static final int btn_switch_to_on_mtrl_00002 = 2131230991;
    public static final int btn_switch_to_on_mtrl_00003 = 2131230992;
    public static final int btn_switch_to_on_mtrl_00004 = 2131230993;
    public static final int btn_switch_to_on_mtrl_00005 = 2131230994;
    public static final int btn_switch_to_on_mtrl_00006 = 2131230995;
    public static final int btn_switch_to_on_mtrl_00007 = 2131230996;
    public static final int btn_switch_to_on_mtrl_00008 = 2131230997;
    public static final int btn_switch_to_on_mtrl_00009 = 2131230998;
    public static final int btn_switch_to_on_mtrl_00010 = 2131230999;
    public static final int btn_switch_to_on_mtrl_00011 = 2131231000;
    public static final int btn_switch_to_on_mtrl_00012 = 2131231001;
    public static final int control_background_40dp_material = 2131231009;
    public static final int design_bottom_navigation_item_background = 2131231016;
    public static final int dialog_background_material = 2131231024;
    public static final int dialog_picker_background_material = 2131231025;
    /**
     * hy_btn_normal and hy_btn_press are adjacent at 2131231059 and 2131231060.
     */
    public static final int hy_btn_normal = 2131231059;
    public static final int hy_btn_press = 2131231060;
    public static final int ic_commit_search_api_mtrl_alpha = 2131231089;
    /**
     * ic_error_icon (2131231111) and ic_success_icon (2131231204) are far apart. Code that shows
     * one or the other should pick the field explicitly, not derive one value from the other.
     */
    public static final int ic_error_icon = 2131231111;
    public static final int ic_menu_delete_material = 2131231133;
    public static final int ic_menu_done_material = 2131231134;
    public static final int ic_menu_phone_material = 2131231135;
    public static final int ic_menu_save_material = 2131231136;
    public static final int ic_menu_search_material = 2131231138;
    public static final int ic_menu_setting_material = 2131231140;
    public static final int ic_menu_share_material = 2131231141;
    public static final int ic_search_close_selector = 2131231195;
    public static final int ic_search_hint_material = 2131231196;
    public static final int ic_success_icon = 2131231204;
    public static final int indicator_check_mark_dark = 2131231231;
    public static final int indicator_check_mark_light = 2131231232;
    /**
     * The fourteen numberpicker fields fill 2131231281 to 2131231294 without gaps, ordered by
     * name: five down states, four input states, then five up states. The down and up groups each
     * include a disabled_focused state that the input group lacks, so the three groups are not the
     * same size.
     */
    public static final int numberpicker_down_disabled = 2131231281;
    public static final int numberpicker_down_disabled_focused = 2131231282;
    public static final int numberpicker_down_normal = 2131231283;
    public static final int numberpicker_down_pressed = 2131231284;
    public static final int numberpicker_down_selected = 2131231285;
    public static final int numberpicker_input_disabled = 2131231286;
    public static final int numberpicker_input_normal = 2131231287;
    public static final int numberpicker_input_pressed = 2131231288;
    public static final int numberpicker_input_selected = 2131231289;
    public static final int numberpicker_up_disabled = 2131231290;
    public static final int numberpicker_up_disabled_focused = 2131231291;
    public static final int numberpicker_up_normal = 2131231292;
    public static final int numberpicker_up_pressed = 2131231293;
    public static final int numberpicker_up_selected = 2131231294;
    /**
     * The op_ family starts here at 2131231296 and runs to 2131231467. Many of its entries come as
     * _dark and _light pairs one value apart. Where a variant has no counterpart, such as
     * op_btn_default_mtrl_shape, the pairing rule does not apply.
     */
    public static final int op_action_bar_item_background_material = 2131231296;
    public static final int op_actionbar_background = 2131231297;
    public static final int op_actionbar_background_nodivider = 2131231298;
    public static final int op_actionbar_background_with_tab = 2131231299;
    public static final int op_appbar_background = 2131231300;
    public static final int op_avd_hide_password = 2131231301;
    public static final int op_avd_show_password = 2131231302;
    public static final int op_bottom_navigation_background = 2131231303;
    /**
     * In each borderless pair the dark field is the lower value, for example 2131231306 dark and
     * 2131231307 light. Choosing between them depends on the field name, since the difference of 1
     * holds only within a pair.
     */
    public static final int op_btn_borderless_material_dark = 2131231306;
    public static final int op_btn_borderless_material_light = 2131231307;
    public static final int op_btn_borderless_mini_material_dark = 2131231308;
    public static final int op_btn_borderless_mini_material_light = 2131231309;
    public static final int op_btn_check_material_anim = 2131231310;
    public static final int op_btn_checkbox_circle_material_anim = 2131231311;
    public static final int op_btn_checkbox_circle_material_anim_light = 2131231312;
    public static final int op_btn_checkbox_circle_special_material_anim = 2131231313;
    public static final int op_btn_checkbox_circle_special_material_anim_light = 2131231314;
    public static final int op_btn_checkbox_material_anim = 2131231315;
    public static final int op_btn_checkbox_material_anim_light = 2131231316;
    public static final int op_btn_checkbox_special_material_anim = 2131231317;
    public static final int op_btn_checkbox_special_material_anim_light = 2131231318;
    public static final int op_btn_clock_material = 2131231319;
    public static final int op_btn_default_material_dark = 2131231320;
    public static final int op_btn_default_material_light = 2131231321;
    public static final int op_btn_default_mtrl_shape = 2131231322;
    public static final int op_btn_image_checkbox_material_anim = 2131231323;
    public static final int op_btn_image_checkbox_material_light_anim = 2131231324;
    public static final int op_btn_image_single_choice = 2131231325;
    public static final int op_btn_image_single_choice_light = 2131231326;
    public static final int op_btn_image_single_choice_selector = 2131231327;
    public static final int op_btn_image_single_choice_selector_light = 2131231328;
    public static final int op_btn_image_single_choice_uncheck = 2131231329;
    public static final int op_btn_keyboard_key_material = 2131231330;
    public static final int op_btn_mini_material_dark = 2131231331;
    public static final int op_btn_mini_material_light = 2131231332;
    public static final int op_btn_mini_mtrl_shape = 2131231333;
    public static final int op_btn_outline_material_dark = 2131231334;
    public static final int op_btn_outline_material_light = 2131231335;
    public static final int op_btn_outline_mtrl_shape_dark = 2131231336;
    public static final int op_btn_outline_mtrl_shape_light = 2131231337;
    public static final int op_btn_radio_material_anim = 2131231340;
    public static final int op_btn_radio_material_anim_light = 2131231341;
    public static final int op_design_fab_background = 2131231342;
    public static final int op_design_ic_visibility = 2131231343;
    public static final int op_design_ic_visibility_off = 2131231344;
    public static final int op_design_password_eye = 2131231345;
    public static final int op_design_snackbar_background = 2131231346;
    public static final int op_drop_down_item_background = 2131231347;
    public static final int op_drop_down_item_background_bottom = 2131231348;
    public static final int op_drop_down_item_background_top = 2131231349;
    public static final int op_edit_text_error_material_dark = 2131231351;
    public static final int op_edit_text_error_material_light = 2131231352;
    public static final int op_edit_text_material_dark = 2131231353;
    public static final int op_edit_text_material_dark_nopadding = 2131231354;
    public static final int op_edit_text_material_light = 2131231355;
    public static final int op_edit_text_material_light_nopadding = 2131231356;
    public static final int op_empty_view_material = 2131231357;
    public static final int op_empty_view_shape = 2131231358;
    public static final int op_hint_search_view_background_dark = 2131231359;
    public static final int op_hint_search_view_background_dark_with_shadow = 2131231360;
    public static final int op_hint_search_view_background_light = 2131231361;
    public static final int op_hint_search_view_background_light_with_shadow = 2131231362;
    public static final int op_ic_ab_back_material = 2131231363;
    public static final int op_ic_arrow_drop_down = 2131231364;
    public static final int op_ic_arrow_drop_up = 2131231365;
    public static final int op_ic_checkbox_checked = 2131231366;
    public static final int op_ic_checkbox_checked_to_unchecked_animation = 2131231367;
    public static final int op_ic_checkbox_unchecked = 2131231368;
    public static final int op_ic_checkbox_unchecked_to_checked_animation = 2131231369;
    public static final int op_ic_chevron_end = 2131231370;
    public static final int op_ic_chevron_start = 2131231371;
    public static final int op_ic_clear_material = 2131231372;
    public static final int op_ic_clear_material_disabled = 2131231373;
    public static final int op_ic_menu_moreoverflow_material = 2131231374;
    public static final int op_ic_search_api_material = 2131231375;
    public static final int op_ic_select_all_material = 2131231376;
    public static final int op_ic_select_half_material = 2131231377;
    public static final int op_item_background_material = 2131231378;
    /**
     * Each transition name is followed directly by its _animation field: op_major_a_b is
     * 2131231379 and op_major_a_b_animation is 2131231380. The minor block repeats the major
     * block's four transitions exactly 8 higher, so op_minor_c_b_animation is 2131231386 + 8 =
     * 2131231394.
     */
    public static final int op_major_a_b = 2131231379;
    public static final int op_major_a_b_animation = 2131231380;
    public static final int op_major_b_a = 2131231381;
    public static final int op_major_b_a_animation = 2131231382;
    public static final int op_major_b_c = 2131231383;
    public static final int op_major_b_c_animation = 2131231384;
    public static final int op_major_c_b = 2131231385;
    public static final int op_major_c_b_animation = 2131231386;
    public static final int op_minor_a_b = 2131231387;
    public static final int op_minor_a_b_animation = 2131231388;
    public static final int op_minor_b_a = 2131231389;
    public static final int op_minor_b_a_animation = 2131231390;
    public static final int op_minor_b_c = 2131231391;
    public static final int op_minor_b_c_animation = 2131231392;
    public static final int op_minor_c_b = 2131231393;
    public static final int op_minor_c_b_animation = 2131231394;
    public static final int op_notification_tile_bg = 2131231395;
    public static final int op_notify_panel_notification_icon_bg = 2131231396;
    public static final int op_number_picker_divider_material = 2131231397;
    public static final int op_number_picker_divider_material_light = 2131231398;
    public static final int op_number_picker_up_btn = 2131231399;
    public static final int op_numberpicker_down_btn = 2131231400;
    public static final int op_numberpicker_input = 2131231401;
    public static final int op_picker_am_pm_padding = 2131231402;
    public static final int op_popup_background_material_dark = 2131231404;
    public static final int op_popup_background_material_light = 2131231405;
    public static final int op_preference_list_item_divider = 2131231406;
    public static final int op_preference_list_item_divider_dark = 2131231407;
    public static final int op_preference_list_item_divider_light = 2131231408;
    public static final int op_progress_horizontal_material = 2131231409;
    public static final int op_progress_horizontal_material_light = 2131231410;
    /**
     * The indeterminate horizontal pair starts at 2131231412, two above
     * op_progress_horizontal_material_light (2131231410). The progress ids therefore do not form
     * one unbroken run, even though the names are grouped together.
     */
    public static final int op_progress_indeterminate_horizontal_material = 2131231412;
    public static final int op_progress_indeterminate_horizontal_material_light = 2131231413;
    public static final int op_progress_large_material = 2131231414;
    public static final int op_progress_large_material_light = 2131231415;
    public static final int op_progress_medium_material = 2131231416;
    public static final int op_progress_medium_material_light = 2131231417;
    public static final int op_progress_progressdialog_horizontal_material = 2131231418;
    public static final int op_progress_progressdialog_material = 2131231419;
    public static final int op_progress_small_material = 2131231420;
    public static final int op_progress_small_material_light = 2131231421;
    public static final int op_rectangle_floating_action_button = 2131231422;
    /**
     * The ten seekbar thumb fields run from 2131231425 to 2131231434 as five dark and light pairs.
     * Within each pair the dark value is even here and the light value is odd, but that parity
     * comes only from this block's start and does not hold across the file.
     */
    public static final int op_seekbar_thumb_material_anim_dark = 2131231425;
    public static final int op_seekbar_thumb_material_anim_light = 2131231426;
    public static final int op_seekbar_thumb_pressed_to_unpressed_animation_dark = 2131231427;
    public static final int op_seekbar_thumb_pressed_to_unpressed_animation_light = 2131231428;
    public static final int op_seekbar_thumb_pressed_to_unpressed_dark = 2131231429;
    public static final int op_seekbar_thumb_pressed_to_unpressed_light = 2131231430;
    public static final int op_seekbar_thumb_unpressed_to_pressed_animation_dark = 2131231431;
    public static final int op_seekbar_thumb_unpressed_to_pressed_animation_light = 2131231432;
    public static final int op_seekbar_thumb_unpressed_to_pressed_dark = 2131231433;
    public static final int op_seekbar_thumb_unpressed_to_pressed_light = 2131231434;
    public static final int op_seekbar_track_material_dark = 2131231435;
    public static final int op_seekbar_track_material_light = 2131231436;
    public static final int op_switch_floating_action_button = 2131231438;
    public static final int op_switch_thumb_material_anim = 2131231439;
    public static final int op_switch_thumb_material_light_anim = 2131231440;
    public static final int op_switch_track_material = 2131231441;
    public static final int op_switch_track_material_light = 2131231442;
    public static final int op_tab_indicator_material = 2131231443;
    public static final int op_text_cursor_material_dark = 2131231444;
    public static final int op_text_cursor_material_light = 2131231445;
    public static final int op_text_select_handle_left_material_dark = 2131231446;
    public static final int op_text_select_handle_left_material_light = 2131231447;
    public static final int op_text_select_handle_middle_material_dark = 2131231448;
    public static final int op_text_select_handle_middle_material_light = 2131231449;
    public static final int op_text_select_handle_right_material_dark = 2131231450;
    public static final int op_text_select_handle_right_material_light = 2131231451;
    public static final int op_textfield_activated_mtrl_alpha = 2131231452;
    public static final int op_textfield_default_mtrl_alpha = 2131231453;
    public static final int op_time_picker_editable_background = 2131231454;
    public static final int op_time_separator = 2131231455;
    public static final int op_toast_bg = 2131231456;
    public static final int op_tooltips_background_dark = 2131231457;
    public static final int op_tooltips_background_light = 2131231458;
    /**
     * The vector progress ids pair each size with a _light variant, except
     * op_vector_drawable_progress_bar_progressdialog (2131231463), which has none. As a result,
     * small is 2131231464, not the value a strict pair pattern from large (2131231459) would
     * predict.
     */
    public static final int op_vector_drawable_progress_bar_large = 2131231459;
    public static final int op_vector_drawable_progress_bar_large_light = 2131231460;
    public static final int op_vector_drawable_progress_bar_medium = 2131231461;
    public static final int op_vector_drawable_progress_bar_medium_light = 2131231462;
    public static final int op_vector_drawable_progress_bar_progressdialog = 2131231463;
    public static final int op_vector_drawable_progress_bar_small = 2131231464;
    public static final int op_vector_drawable_progress_bar_small_light = 2131231465;
    public static final int op_vector_drawable_progress_indeterminate_horizontal = 2131231466;
    public static final int op_vector_drawable_progress_indeterminate_horizontal_light = 2131231467;
    /**
     * screen_background_selector_light (2131231482) has no dark counterpart in this class. Code
     * that selects by theme needs a separate fallback rather than assuming a matching field
     * exists.
     */
    public static final int screen_background_selector_light = 2131231482;
    public static final int switch_thumb_material_anim = 2131231493;
    public static final int switch_track_material = 2131231494;
    public static final int text_select_handle_left_mtrl_alpha = 2131231496;
    public static final int text_select_handle_middle_mtrl_alpha = 2131231497;
    public static final int text_select_handle_right_mtrl_alpha = 2131231498;
    public static final int textfield_search_activated_mtrl_alpha = 2131231499;
    public static final int textfield_search_default_mtrl_alpha = 2131231500;
    public static final int title_bar = 2131231504;
    /**
     * toast_frame_dark and toast_frame_light close the listing at 2131231505 and 2131231506, the
     * largest values here. Like every field above, they fit comfortably within int range and are
     * positive.
     */
    public static final int toast_frame_dark = 2131231505;
    public static final int toast_frame_light = 2131231506;

    /**
     * Declaring the constructor private means no instance can ever be created, even from another
     * class in the same package. All access goes through the static constants, which javac has
     * already copied into their callers.
     */
    private R$drawable() {
    }
}
