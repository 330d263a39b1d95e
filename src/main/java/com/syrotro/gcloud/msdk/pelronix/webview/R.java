package com.syrotro.gcloud.msdk.pelronix.webview;

public final class R {

    private R() {
    }

    public final static class anim {

        public static int msdk_webview_anim_share_slide_in = 0x7f01001b;
        public static int msdk_webview_anim_share_slide_out = 0x7f01001c;
        public static int msdk_webview_anim_titlebar_hide = 0x7f01001d;
        public static int msdk_webview_anim_titlebar_show = 0x7f01001e;
        public static int msdk_webview_anim_toolbar_hide = 0x7f01001f;
        public static int msdk_webview_anim_toolbar_show = 0x7f010020;

        private anim() {
        }
    }

    public final static class array {

        public static int ShareChannel = 0x7f030000;
        public static int urlKeyFilter = 0x7f030003;

        private array() {
        }
    }

    public final static class color {

        public static int black = 0x7f060023;
        public static int btn_back = 0x7f06002e;
        public static int btn_normal = 0x7f06002f;
        public static int btn_pressed = 0x7f060030;
        public static int colorCoverBg = 0x7f06003a;
        public static int colorFonts = 0x7f06003b;
        public static int colorLine = 0x7f06003c;
        public static int colorShareAllBg = 0x7f06003f;
        public static int colorShareBtnBg = 0x7f060040;
        public static int colorToastText = 0x7f060041;
        public static int colorWhite = 0x7f060042;
        public static int menu_normal = 0x7f060075;
        public static int menu_pressed = 0x7f060076;
        public static int menu_text = 0x7f060077;
        public static int menu_text_shadow = 0x7f060078;
        public static int more_text_shadow = 0x7f060079;
        public static int share_text = 0x7f0600ab;
        public static int theme_page_bg_normal = 0x7f0600b2;
        public static int titlebar = 0x7f0600b3;
        public static int titlebar_text = 0x7f0600b4;
        public static int toolbar_invisible = 0x7f0600b5;
        public static int toolbar_visible = 0x7f0600b6;
        public static int transparent = 0x7f0600b9;
        public static int white = 0x7f0600c7;

        private color() {
        }
    }

    public final static class dimen {

        public static int btn_margin = 0x7f070050;
        public static int btn_margin_half = 0x7f070051;
        public static int cancel_font_size = 0x7f070052;
        public static int fling_limit_x = 0x7f070077;
        public static int fling_limit_y = 0x7f070078;
        public static int grid_icon_height = 0x7f070079;
        public static int grid_padding_top = 0x7f07007a;
        public static int title_font_size = 0x7f0700fa;
        public static int titlebar_height = 0x7f0700fb;
        public static int titlebar_text_size = 0x7f0700fc;
        public static int titlebar_text_width = 0x7f0700fd;
        public static int toast_bg_height = 0x7f0700fe;
        public static int toast_height = 0x7f0700ff;
        public static int toast_padding_lr = 0x7f070100;
        public static int toast_width = 0x7f070101;
        public static int toolbar_height = 0x7f070102;

        private dimen() {
        }
    }

    public final static class drawable {

        public static int delete_bg = 0x7f080090;
        public static int msdk_webview_btn_close = 0x7f0800b9;
        public static int msdk_webview_btn_left = 0x7f0800ba;
        public static int msdk_webview_btn_left_disabled = 0x7f0800bb;
        public static int msdk_webview_btn_more = 0x7f0800bc;
        public static int msdk_webview_btn_qqbrowser = 0x7f0800bd;
        public static int msdk_webview_btn_refresh = 0x7f0800be;
        public static int msdk_webview_btn_right = 0x7f0800bf;
        public static int msdk_webview_btn_right_disabled = 0x7f0800c0;
        public static int msdk_webview_btn_stop = 0x7f0800c1;
        public static int msdk_webview_sel_btn_bg = 0x7f0800c2;
        public static int msdk_webview_sel_btn_cancel_bg = 0x7f0800c3;
        public static int msdk_webview_share_bg_toast = 0x7f0800c4;
        public static int msdk_webview_share_facebook = 0x7f0800c5;
        public static int msdk_webview_share_moment = 0x7f0800c6;
        public static int msdk_webview_share_otherbrowser = 0x7f0800c7;
        public static int msdk_webview_share_qq = 0x7f0800c8;
        public static int msdk_webview_share_qqbrowser = 0x7f0800c9;
        public static int msdk_webview_share_qzone = 0x7f0800ca;
        public static int msdk_webview_share_wechat = 0x7f0800cb;
        public static int share_items_bg = 0x7f0800ed;
        public static int sheet_cancel_btn_click = 0x7f0800ee;
        public static int sheet_cancel_btn_normal = 0x7f0800ef;
        public static int transparent = 0x7f0800f2;

        private drawable() {
        }
    }

    public final static class id {

        public static int back = 0x7f090044;
        public static int backUnclickable = 0x7f090045;
        public static int forward = 0x7f090089;
        public static int forwardUnclickable = 0x7f09008a;
        public static int landMore = 0x7f0900aa;
        public static int land_layout_more = 0x7f0900ab;
        public static int more = 0x7f0900b8;
        public static int openByBrowser = 0x7f0900fd;
        public static int playout = 0x7f090102;
        public static int refresh = 0x7f09010c;
        public static int return_app = 0x7f09010e;
        public static int share_bg_container = 0x7f090121;
        public static int share_cancel = 0x7f090122;
        public static int share_channel_icon = 0x7f090123;
        public static int share_channel_title = 0x7f090124;
        public static int share_recyclerView = 0x7f090125;
        public static int share_view_container = 0x7f090126;
        public static int stop = 0x7f090135;
        public static int titlebar = 0x7f09014f;
        public static int toast_title = 0x7f090150;
        public static int toolbar = 0x7f090151;
        public static int webTitle = 0x7f090183;
        public static int webview = 0x7f090184;
        public static int webview_framelayout = 0x7f090185;

        private id() {
        }
    }

    public final static class layout {

        public static int msdk_webvidw_share_toast = 0x7f0c0034;
        public static int msdk_webview_activity = 0x7f0c0035;
        public static int msdk_webview_share_container = 0x7f0c0036;
        public static int msdk_webview_share_dlg = 0x7f0c0037;
        public static int msdk_webview_share_item = 0x7f0c0038;

        private layout() {
        }
    }

    public final static class string {

        public static int app_name = 0x7f0e0023;
        public static int back = 0x7f0e0025;
        public static int cancel = 0x7f0e0026;
        public static int confirm = 0x7f0e005a;
        public static int copy_sucsess = 0x7f0e005b;
        public static int copylink = 0x7f0e005c;
        public static int fav = 0x7f0e0062;
        public static int fitscreen = 0x7f0e0065;
        public static int image_viewer_save_failed = 0x7f0e0074;
        public static int menu_bookmark = 0x7f0e007f;
        public static int menu_fav = 0x7f0e0080;
        public static int menu_readmode = 0x7f0e0081;
        public static int menu_saveflow = 0x7f0e0082;
        public static int msdk_untitle_share = 0x7f0e009d;
        public static int msdk_upload_file_title = 0x7f0e009e;
        public static int msdk_webview_cancel = 0x7f0e009f;
        public static int msdk_webview_save_photo = 0x7f0e00a0;
        public static int msdk_webview_share_browser = 0x7f0e00a1;
        public static int msdk_webview_share_facebook = 0x7f0e00a2;
        public static int msdk_webview_sure = 0x7f0e00a3;
        public static int openbrowser = 0x7f0e00ac;
        public static int recom_mtt_content = 0x7f0e00bc;
        public static int recom_mtt_title = 0x7f0e00bd;
        public static int save_pic_item = 0x7f0e00c3;
        public static int save_pic_title = 0x7f0e00c4;
        public static int save_success = 0x7f0e00c5;
        public static int share = 0x7f0e00ca;
        public static int share_browser = 0x7f0e00cb;
        public static int share_cancel = 0x7f0e00cc;
        public static int share_facebook = 0x7f0e00cd;
        public static int share_failure = 0x7f0e00ce;
        public static int share_icon_desc = 0x7f0e00cf;
        public static int share_more = 0x7f0e00d0;
        public static int share_success = 0x7f0e00d1;
        public static int share_to = 0x7f0e00d2;
        public static int sharepage_find_app_fail = 0x7f0e00d3;
        public static int ss = 0x7f0e00d4;
        public static int unfetch_url = 0x7f0e00dc;

        private string() {
        }
    }
}
