package com.qualetia.android;

public final class R {
    public static final class array {
        public static int ad_server_titles=0x7f0a0000;
        public static int ad_server_values=0x7f0a0001;
    }
    public static final class attr {
    }
    public static final class color {
        public static int bg_gray=0x7f080003;
        public static int bl_bottom_bar=0x7f080000;
        public static int bl_bottom_bar_border=0x7f080001;
        public static int emphasis=0x7f080002;
    }
    public static final class dimen {
        public static int activity_horizontal_margin=0x7f090001;
        public static int bl_clipped_corner_radius=0x7f090000;
    }
    public static final class drawable {
        public static int ad_airbnb=0x7f020000;
        public static int ad_audi=0x7f020001;
        public static int ad_audi2=0x7f020002;
        public static int ad_background=0x7f020003;
        public static int ad_bmw=0x7f020004;
        public static int ad_fourseasons=0x7f020005;
        public static int ad_hipmunk=0x7f020006;
        public static int ad_subwaysurf=0x7f020007;
        public static int ad_uber=0x7f020008;
        public static int ad_vx=0x7f020009;
        public static int adlogo_airbnb=0x7f02000a;
        public static int adlogo_audi=0x7f02000b;
        public static int adlogo_bmw=0x7f02000c;
        public static int adlogo_fourseasons=0x7f02000d;
        public static int adlogo_hipmunk=0x7f02000e;
        public static int adlogo_subwaysurf=0x7f02000f;
        public static int adlogo_uber=0x7f020010;
        public static int adlogo_vx=0x7f020011;
        public static int appicon=0x7f020012;
        public static int bl_arco=0x7f020013;
        public static int bl_bag=0x7f020014;
        public static int bl_button_background=0x7f020015;
        public static int bl_footer_background=0x7f020016;
        public static int bl_hoodies=0x7f020017;
        public static int bl_item_background=0x7f020018;
        public static int bl_lemonade=0x7f020019;
        public static int bl_metallic=0x7f02001a;
        public static int bl_milan=0x7f02001b;
        public static int bl_sartorialist=0x7f02001c;
        public static int bl_top_four=0x7f02001d;
        public static int bloglovin_logo=0x7f02001e;
        public static int br_clickable=0x7f02001f;
        public static int br_footer=0x7f020020;
        public static int br_header=0x7f020021;
        public static int br_post_background=0x7f020022;
        public static int br_story=0x7f020023;
        public static int br_story_pressed=0x7f020024;
        public static int card_background=0x7f020025;
        public static int card_background2=0x7f020026;
        public static int congressman=0x7f020027;
        public static int darjeeling=0x7f020028;
        public static int facebook=0x7f020029;
        public static int familymeal=0x7f02002a;
        public static int gradient=0x7f02002b;
        public static int ic_control_comments=0x7f02002c;
        public static int ic_control_hide=0x7f02002d;
        public static int ic_control_save=0x7f02002e;
        public static int ic_downvote3=0x7f02002f;
        public static int ic_downvote4=0x7f020030;
        public static int ic_downvote_small=0x7f020031;
        public static int ic_launcher=0x7f020032;
        public static int ic_link=0x7f020033;
        public static int ic_nytimes=0x7f020034;
        public static int ic_upvote1=0x7f020035;
        public static int ic_upvote2=0x7f020036;
        public static int ic_upvote_small=0x7f020037;
        public static int ks_sample_0=0x7f020038;
        public static int ks_sample_1=0x7f020039;
        public static int ks_sample_2=0x7f02003a;
        public static int ks_sample_3=0x7f02003b;
        public static int ks_sample_4=0x7f02003c;
        public static int ks_sample_5=0x7f02003d;
        public static int ks_sample_6=0x7f02003e;
        public static int ks_sample_7=0x7f02003f;
        public static int landfillpark=0x7f020040;
        public static int morganstanley=0x7f020041;
        public static int namo_error_placeholder=0x7f02004b;
        public static int namo_placeholder=0x7f020042;
        public static int namoad_logo=0x7f020043;
        public static int navbar_background=0x7f020044;
        public static int section_header=0x7f020045;
        public static int tab_expander=0x7f020046;
        public static int tab_nytimes=0x7f020047;
        public static int tab_side=0x7f020048;
        public static int tableview_divider=0x7f020049;
        public static int watertanks=0x7f02004a;
    }
    public static final class id {
        public static int ad_label=0x7f06000c;
        public static int blog_name=0x7f06000e;
        public static int br_swipe_action_cancel=0x7f060016;
        public static int br_swipe_container=0x7f060013;
        public static int click_expand_link=0x7f06002a;
        public static int comments=0x7f060022;
        public static int comments_layout=0x7f060021;
        public static int content=0x7f060010;
        public static int down=0x7f060020;
        public static int down_layout=0x7f06001f;
        public static int downvote_left=0x7f060019;
        public static int footer=0x7f060012;
        public static int gallery=0x7f060027;
        public static int header=0x7f060011;
        public static int hide=0x7f060026;
        public static int hide_layout=0x7f060025;
        public static int image=0x7f06000d;
        public static int item_container=0x7f06002b;
        public static int likeCount=0x7f06000b;
        public static int like_button=0x7f06000a;
        public static int link=0x7f06001c;
        public static int list=0x7f060007;
        public static int listDividerGrey=0x7f06002d;
        public static int mark_read_button=0x7f060009;
        public static int menu_settings=0x7f06002e;
        public static int menu_toggle_ad_labels=0x7f060031;
        public static int menu_toggle_expand_text=0x7f06002f;
        public static int menu_toggle_image_links=0x7f060030;
        public static int namo_ad_image=0x7f060004;
        public static int namo_ad_indicator=0x7f060006;
        public static int namo_ad_text=0x7f060001;
        public static int namo_ad_title=0x7f060000;
        public static int namo_advertiser_icon=0x7f060003;
        public static int namo_advertiser_name=0x7f060002;
        public static int namo_click_target=0x7f060005;
        public static int namo_icon_frame=0x7f060028;
        public static int nyt_expand_container=0x7f060029;
        public static int points=0x7f060014;
        public static int save=0x7f060024;
        public static int save_layout=0x7f060023;
        public static int subtext=0x7f06001a;
        public static int switcher=0x7f060017;
        public static int text=0x7f06002c;
        public static int thumbnail=0x7f06001b;
        public static int thumbnail_layout=0x7f060015;
        public static int time=0x7f060008;
        public static int title=0x7f06000f;
        public static int up=0x7f06001e;
        public static int up_layout=0x7f06001d;
        public static int upvote_left=0x7f060018;
    }
    public static final class layout {
        public static int bl_activity=0x7f030000;
        public static int bl_ad_list_item=0x7f030001;
        public static int bl_list_item=0x7f030002;
        public static int bl_window_title=0x7f030003;
        public static int br_activity=0x7f030004;
        public static int br_ad_list_item=0x7f030005;
        public static int br_list_item=0x7f030006;
        public static int br_list_item_controls=0x7f030007;
        public static int ks_activity=0x7f030008;
        public static int main_activity=0x7f030009;
        public static int namo_internal_ad_view_sample_1=0x7f03000a;
        public static int namo_internal_ad_view_sample_2=0x7f03000b;
        public static int namo_internal_ad_view_sample_3=0x7f03000c;
        public static int namo_internal_ad_view_sample_4=0x7f03000d;
        public static int namo_internal_ad_view_sample_5=0x7f03000e;
        public static int namo_ad_view_sample_1=0x7f030014;
        public static int namo_ad_view_sample_2=0x7f030015;
        public static int namo_ad_view_sample_3=0x7f030016;
        public static int namo_ad_view_sample_4=0x7f030017;
        public static int namo_ad_view_sample_5=0x7f030018;
        public static int nyt_ad_list_item=0x7f03000f;
        public static int nyt_list_item=0x7f030010;
        public static int section_header_list_item=0x7f030011;
        public static int simple_text_activity=0x7f030012;
        public static int test_custom_layout_ad_item=0x7f030013;
    }
    public static final class menu {
        public static int main_menu=0x7f0c0000;
        public static int nyt_menu=0x7f0c0001;
    }
    public static final class raw {
        public static int baconreader=0x7f050000;
        public static int bloglovin=0x7f050001;
        public static int nytimes=0x7f050002;
    }
    public static final class string {
        public static int ad_server_key=0x7f070001;
        public static int ad_server_key_manual=0x7f070002;
        public static int app_name=0x7f070003;
        public static int namo_version=0x7f070000;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f0b0007;
        public static int ListViewStyle=0x7f0b0009;
        public static int Theme_BlogLovin=0x7f0b000a;
        public static int Theme_Demo=0x7f0b0008;
        public static int Theme_NoTitleBar=0x7f0b000c;
        public static int WhiteTitleBar=0x7f0b000b;
        public static int bl_button=0x7f0b0005;
        public static int bl_header=0x7f0b0002;
        public static int bl_normal=0x7f0b0004;
        public static int bl_title=0x7f0b0003;
        public static int br_engraved=0x7f0b0006;
        public static int sdk_label=0x7f0b0001;
        public static int sectionHeader=0x7f0b0000;
    }
    public static final class xml {
        public static int preferences=0x7f040000;
    }
}
