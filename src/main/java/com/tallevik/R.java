package com.tallevik;

public final class R {
    public static final class attr {
        public static final int actionBarExtraView=0x7f01001b;
        public static final int actionbarCompatItemHomeStyle=0x7f01001f;
        public static final int actionbarCompatItemStyle=0x7f01001e;
        public static final int actionbarCompatProgressIndicatorStyle=0x7f010020;
        public static final int actionbarCompatSpinnerItemStyle=0x7f010021;
        public static final int actionbarCompatSpinnerParentItemStyle=0x7f010022;
        public static final int actionbarCompatSpinnerStyle=0x7f01001c;
        public static final int actionbarCompatTitleStyle=0x7f01001d;
        public static final int ic_action_add=0x7f010003;
        public static final int ic_action_add_contact=0x7f010013;
        public static final int ic_action_arrow=0x7f010010;
        public static final int ic_action_back=0x7f010002;
        public static final int ic_action_backspace=0x7f01000e;
        public static final int ic_action_block=0x7f01000b;
        public static final int ic_action_cancel=0x7f010012;
        public static final int ic_action_check=0x7f010015;
        public static final int ic_action_delete=0x7f010005;
        public static final int ic_action_edit=0x7f010004;
        public static final int ic_action_help=0x7f010008;
        public static final int ic_action_home=0x7f01000d;
        public static final int ic_action_list=0x7f01000c;
        public static final int ic_action_mail=0x7f010007;
        public static final int ic_action_move=0x7f01000f;
        public static final int ic_action_refresh=0x7f010006;
        public static final int ic_action_search=0x7f01000a;
        public static final int ic_action_selectall=0x7f010011;
        public static final int ic_action_send_now=0x7f010019;
        public static final int ic_action_settings=0x7f010009;
        public static final int ic_action_unhide=0x7f010014;
        public static final int ic_blue=0x7f010016;
        public static final int listBackground=0x7f010017;
        public static final int listDivider=0x7f010018;
        public static final int listSelected=0x7f010024;
        public static final int pageMargin=0x7f01001a;
        public static final int popupmenuTextViewStyle=0x7f010023;
    }
    public static final class color {
        public static final int transparent=0x7f080000;
    }
    public static final class dimen {
        public static final int actionbar_compat_button_home_width=0x7f090002;
        public static final int actionbar_compat_button_width=0x7f090001;
        public static final int actionbar_compat_height=0x7f090000;
    }
    public static final class drawable {
        public static final int abs__ab_transparent_dark_holo=0x7f020000;
        public static final int actionbar_black_drawable=0x7f0200ce;
        public static final int actionbar_compat_item=0x7f020003;
        public static final int actionbar_compat_item_focused=0x7f020004;
        public static final int actionbar_compat_item_pressed=0x7f020005;
        public static final int actionbar_shadow=0x7f020006;
        public static final int actionbar_shadow_dark=0x7f020007;
        public static final int actionbar_shadow_dark_old=0x7f020008;
        public static final int actionbar_shadow_light=0x7f020009;
        public static final int actionbar_white_drawable=0x7f0200cd;
        public static final int activated_background_holo_dark=0x7f02000a;
        public static final int activated_background_holo_light=0x7f02000b;
        public static final int bar_bg_xml=0x7f02000e;
        public static final int ic_ab_back_holo_dark=0x7f020030;
        public static final int ic_ab_back_holo_light=0x7f020031;
        public static final int ic_action_add_contact_dark=0x7f020032;
        public static final int ic_action_add_contact_light=0x7f020033;
        public static final int ic_action_add_dark=0x7f020034;
        public static final int ic_action_add_light=0x7f020035;
        public static final int ic_action_arrow_dark=0x7f020036;
        public static final int ic_action_arrow_light=0x7f020037;
        public static final int ic_action_back_dark=0x7f020038;
        public static final int ic_action_back_light=0x7f020039;
        public static final int ic_action_block_dark=0x7f02003a;
        public static final int ic_action_block_light=0x7f02003b;
        public static final int ic_action_check=0x7f02003c;
        public static final int ic_action_check_dark=0x7f02003d;
        public static final int ic_action_check_light=0x7f02003e;
        public static final int ic_action_delete_dark=0x7f02003f;
        public static final int ic_action_delete_light=0x7f020040;
        public static final int ic_action_edit_dark=0x7f020041;
        public static final int ic_action_edit_light=0x7f020042;
        public static final int ic_action_help_dark=0x7f020045;
        public static final int ic_action_help_light=0x7f020046;
        public static final int ic_action_home_dark=0x7f020047;
        public static final int ic_action_home_light=0x7f020048;
        public static final int ic_action_list_dark=0x7f02004a;
        public static final int ic_action_list_light=0x7f02004b;
        public static final int ic_action_mail_dark=0x7f02004d;
        public static final int ic_action_mail_light=0x7f02004e;
        public static final int ic_action_move_dark=0x7f020050;
        public static final int ic_action_move_light=0x7f020051;
        public static final int ic_action_refresh_dark=0x7f020057;
        public static final int ic_action_refresh_light=0x7f020058;
        public static final int ic_action_search_dark=0x7f02005a;
        public static final int ic_action_search_light=0x7f02005b;
        public static final int ic_action_select_all_dark=0x7f02005c;
        public static final int ic_action_select_all_light=0x7f02005d;
        public static final int ic_action_send_now_dark=0x7f02005e;
        public static final int ic_action_send_now_light=0x7f02005f;
        public static final int ic_action_settings_dark=0x7f020061;
        public static final int ic_action_settings_light=0x7f020062;
        public static final int ic_action_undo_dark=0x7f020065;
        public static final int ic_action_undo_light=0x7f020066;
        public static final int ic_action_unhide_dark=0x7f020067;
        public static final int ic_action_unhide_light=0x7f020068;
        public static final int ics_blue_dark=0x7f0200cf;
        public static final int ics_blue_light=0x7f0200d0;
        public static final int list_activated_holo=0x7f020080;
        public static final int list_bg_selected_dark=0x7f020081;
        public static final int list_bg_selected_light=0x7f020082;
        public static final int list_divider_holo_dark=0x7f020083;
        public static final int list_divider_holo_light=0x7f020084;
        public static final int list_selected_holo_light=0x7f020085;
        public static final int spinner_ab_default_holo_dark=0x7f0200a2;
        public static final int spinner_ab_default_holo_light=0x7f0200a3;
        public static final int spinner_ab_disabled_holo_dark=0x7f0200a4;
        public static final int spinner_ab_disabled_holo_light=0x7f0200a5;
        public static final int spinner_ab_focused_holo_dark=0x7f0200a6;
        public static final int spinner_ab_focused_holo_light=0x7f0200a7;
        public static final int spinner_ab_holo_dark=0x7f0200a8;
        public static final int spinner_ab_holo_light=0x7f0200a9;
        public static final int spinner_ab_pressed_holo_dark=0x7f0200aa;
        public static final int spinner_ab_pressed_holo_light=0x7f0200ab;
    }
    public static final class id {
        public static final int actionbar_compat=0x7f0a0000;
        public static final int actionbar_compat_item_refresh=0x7f0a0003;
        public static final int actionbar_compat_item_refresh_progress=0x7f0a0002;
        public static final int actionbar_compat_title=0x7f0a0001;
        public static final int menu_refresh=0x7f0a0004;
        public static final int textView1=0x7f0a000f;
    }
    public static final class layout {
        public static final int actionbar_compat=0x7f030000;
        public static final int actionbar_indeterminate_progress=0x7f030001;
        public static final int actionbar_none=0x7f030002;
        public static final int button=0x7f03000b;
        public static final int simple_spinner_dropdown_item=0x7f030034;
        public static final int simple_spinner_item=0x7f030035;
    }
    public static final class style {
        public static final int ActionBarCompatHomeItem=0x7f070018;
        public static final int ActionBarCompatItem=0x7f070017;
        public static final int ActionBarCompatItemBase=0x7f07000b;
        public static final int ActionBarCompatProgressIndicator=0x7f07000c;
        public static final int ActionBarCompatSpinnerItemStyleDark=0x7f070013;
        public static final int ActionBarCompatSpinnerItemStyleLight=0x7f070014;
        public static final int ActionBarCompatSpinnerParentItemStyleDark=0x7f070011;
        public static final int ActionBarCompatSpinnerParentItemStyleLight=0x7f070012;
        public static final int ActionBarCompatSpinnerStyle=0x7f07000e;
        public static final int ActionBarCompatTitleBase=0x7f07000d;
        public static final int ActionBarCompatTitleDark=0x7f070016;
        public static final int ActionBarCompatTitleLight=0x7f070015;
        public static final int AppTheme_Dark=0x7f070007;
        public static final int AppTheme_Light=0x7f070008;
        public static final int DarkBackground=0x7f070009;
        public static final int LightBackground=0x7f07000a;
        public static final int PlainTheme_Dark=0x7f070003;
        public static final int Style_Dark=0x7f070005;
        public static final int Style_Light=0x7f070006;
        public static final int actionBarExtraViewDark=0x7f07000f;
        public static final int actionBarExtraViewLight=0x7f070010;
        public static final int removeOverlay=0x7f070004;
    }
    public static final class styleable {
        public static final int[] AppTheme = {
            0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f,
            0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023,
            0x7f010024
        };
        public static final int AppTheme_actionbarCompatSpinnerStyle = 0;
        public static final int AppTheme_actionbarCompatTitleStyle = 1;
        public static final int AppTheme_actionbarCompatItemStyle = 2;
        public static final int AppTheme_actionbarCompatItemHomeStyle = 3;
        public static final int AppTheme_actionbarCompatProgressIndicatorStyle = 4;
        public static final int AppTheme_actionbarCompatSpinnerItemStyle = 5;
        public static final int AppTheme_actionbarCompatSpinnerParentItemStyle = 6;
        public static final int AppTheme_popupmenuTextViewStyle = 7;
        public static final int AppTheme_listSelected = 8;
    }
}
