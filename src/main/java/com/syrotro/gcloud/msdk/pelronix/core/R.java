package com.syrotro.gcloud.msdk.pelronix.core;

public final class R {

    public static final class anim {
        public static int msdkpopup_dialog_enter_anim = 2130772001;
        public static int msdkpopup_dialog_exit_anim = 2130772002;

        private anim() {
        }
    }

    public static final class array {
        private array() {
        }

        public static int msdk_permission_list = 2130903042;
    }

    public static final class color {
        public static int bg_gray = 2131099682;
        public static int button_bg_blue_color = 2131099697;
        public static int button_bg_pressed_color = 2131099698;
        public static int msdk_button_bg_color_13c9c5 = 2131099770;
        public static int msdk_button_bg_color_397afe = 2131099771;
        public static int msdk_button_bg_disabled_color_bcbcbc = 2131099772;
        public static int msdk_button_color = 2131099773;
        public static int msdk_clickable_text_color_2d98d3 = 2131099774;
        public static int msdk_container_bg_color_13c9c6 = 2131099775;
        public static int msdk_container_bg_color_397aff = 2131099776;
        public static int msdk_inner_bg_color_000000 = 2131099780;
        public static int msdk_inner_bg_color_2c2c2c = 2131099781;
        public static int msdk_inner_bg_color_ffffff = 2131099782;
        public static int msdk_inner_bg_color_ffffffff = 2131099783;
        public static int msdk_notice_text_color_e93a29 = 2131099784;
        public static int msdk_policy_confirm_button_color_end = 2131099785;
        public static int msdk_policy_confirm_button_color_start = 2131099786;
        public static int msdk_policy_confirm_button_pressed_color_end = 2131099787;
        public static int msdk_policy_confirm_button_pressed_color_start = 2131099788;
        public static int msdk_policy_confirm_button_text_color = 2131099789;
        public static int msdk_policy_content_text_color = 2131099790;
        public static int msdk_policy_layout_inner_bg_color = 2131099791;
        public static int msdk_policy_layout_inner_bg_outline_color = 2131099792;
        public static int msdk_policy_other_button_color = 2131099793;
        public static int msdk_policy_other_button_pressed_color = 2131099794;
        public static int msdk_policy_other_button_text_color = 2131099795;
        public static int msdk_policy_title_text_color = 2131099796;
        public static int msdk_transparent_color = 2131099797;

        private color() {
        }
    }

    public static final class dimen {
        public static int msdk_bind_checked_height = 2131165317;
        public static int msdk_bind_checked_width = 2131165318;
        public static int msdk_bind_edittext_with = 2131165319;
        public static int msdk_bind_home_page_height = 2131165320;
        public static int msdk_bind_home_page_outer_height = 2131165321;
        public static int msdk_bind_home_page_outer_width = 2131165322;
        public static int msdk_bind_home_page_width = 2131165323;
        public static int msdk_bind_icon_height = 2131165324;
        public static int msdk_bind_icon_width = 2131165325;
        public static int msdk_bind_next_button_height = 2131165326;
        public static int msdk_bind_next_button_with = 2131165327;
        public static int msdk_bind_space_positive_10 = 2131165328;
        public static int msdk_bind_space_positive_13_5 = 2131165329;
        public static int msdk_bind_space_positive_15 = 2131165330;
        public static int msdk_bind_space_positive_2 = 2131165331;
        public static int msdk_bind_space_positive_210 = 2131165332;
        public static int msdk_bind_space_positive_22 = 2131165333;
        public static int msdk_bind_space_positive_27 = 2131165334;
        public static int msdk_bind_space_positive_31_5 = 2131165335;
        public static int msdk_bind_space_positive_35 = 2131165336;
        public static int msdk_bind_space_positive_40 = 2131165337;
        public static int msdk_bind_space_positive_43 = 2131165338;
        public static int msdk_bind_space_positive_43_75 = 2131165339;
        public static int msdk_bind_space_positive_5 = 2131165340;
        public static int msdk_bind_space_positive_58 = 2131165341;
        public static int msdk_bind_space_positive_72 = 2131165342;
        public static int msdk_bind_space_positive_73 = 2131165343;
        public static int msdk_bind_space_positive_7_5 = 2131165344;
        public static int msdk_bind_space_positive_8_5 = 2131165345;
        public static int msdk_bind_space_positive_90 = 2131165346;
        public static int msdk_bind_ui_text_size_10 = 2131165347;
        public static int msdk_bind_ui_text_size_12_5 = 2131165348;
        public static int msdk_bind_ui_text_size_13 = 2131165349;
        public static int msdk_bind_ui_text_size_15 = 2131165350;
        public static int msdk_bind_ui_text_size_17_5 = 2131165351;
        public static int msdk_bind_ui_text_size_22_5 = 2131165352;
        public static int msdk_bind_ui_text_size_30 = 2131165353;
        public static int msdk_bind_verify_code_view_height = 2131165354;
        public static int msdk_bind_verify_code_view_width = 2131165355;
        public static int msdk_permission_layout_button_margin = 2131165356;
        public static int msdk_permission_layout_second_button_group_height = 2131165357;
        public static int msdk_permission_layout_second_content_height = 2131165358;
        public static int msdk_permission_layout_second_title_text_size = 2131165359;
        public static int msdk_permission_layout_title_text_size = 2131165360;
        public static int msdk_permisson_layout_button_group_height = 2131165361;
        public static int msdk_policy_button_corner_radius = 2131165362;
        public static int msdk_policy_button_text_size = 2131165363;
        public static int msdk_policy_content_height = 2131165364;
        public static int msdk_policy_content_text_size = 2131165365;
        public static int msdk_policy_content_width = 2131165366;
        public static int msdk_policy_dialog_button_height = 2131165367;
        public static int msdk_policy_dialog_button_land_height = 2131165368;
        public static int msdk_policy_dialog_button_land_margin = 2131165369;
        public static int msdk_policy_dialog_button_land_width = 2131165370;
        public static int msdk_policy_dialog_button_margin = 2131165371;
        public static int msdk_policy_dialog_button_width = 2131165372;
        public static int msdk_policy_dialog_content_height = 2131165373;
        public static int msdk_policy_dialog_content_land_height = 2131165374;
        public static int msdk_policy_dialog_content_land_margin = 2131165375;
        public static int msdk_policy_dialog_content_land_padding = 2131165376;
        public static int msdk_policy_dialog_content_margin = 2131165377;
        public static int msdk_policy_dialog_content_padding = 2131165378;
        public static int msdk_policy_dialog_title_land_margin = 2131165379;
        public static int msdk_policy_dialog_title_land_textsize = 2131165380;
        public static int msdk_policy_dialog_title_margin = 2131165381;
        public static int msdk_policy_dialog_title_textsize = 2131165382;
        public static int msdk_policy_dialog_window_grey_bg_height = 2131165383;
        public static int msdk_policy_dialog_window_grey_bg_width = 2131165384;
        public static int msdk_policy_dialog_window_height = 2131165385;
        public static int msdk_policy_dialog_window_width = 2131165386;
        public static int msdk_policy_large_button_height = 2131165387;
        public static int msdk_policy_large_button_width = 2131165388;
        public static int msdk_policy_layout_button_group_height = 2131165389;
        public static int msdk_policy_layout_title_text_size = 2131165390;
        public static int msdk_policy_popup_window_grey_bg_height = 2131165391;
        public static int msdk_policy_popup_window_grey_bg_width = 2131165392;
        public static int msdk_policy_popup_window_height = 2131165393;
        public static int msdk_policy_popup_window_height_second = 2131165394;
        public static int msdk_policy_popup_window_width = 2131165395;
        public static int msdk_policy_popup_window_width_second = 2131165396;
        public static int msdk_policy_positive_space_width_12dp = 2131165397;
        public static int msdk_policy_positive_space_width_16dp = 2131165398;
        public static int msdk_policy_positive_space_width_24dp = 2131165399;
        public static int msdk_policy_positive_space_width_30dp = 2131165400;
        public static int msdk_policy_small_button_height = 2131165401;
        public static int msdk_policy_small_button_margin = 2131165402;
        public static int msdk_policy_small_button_width = 2131165403;
        public static int msdk_popup_dialog_common_bt_margin = 2131165404;
        public static int msdk_popup_dialog_common_bt_size = 2131165405;
        public static int msdk_popup_richtext_dialog_button_height = 2131165406;
        public static int msdk_popup_richtext_dialog_button_width = 2131165407;
        public static int msdk_popup_richtext_dialog_layout_height = 2131165408;
        public static int msdk_popup_richtext_dialog_layout_width = 2131165409;
        public static int msdk_popup_richtext_dialog_richtext_height = 2131165410;
        public static int msdk_popup_richtext_dialog_richtext_padding = 2131165411;
        public static int msdk_popup_webview_dialog_refresh_bt_size = 2131165412;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int msdk_bind_checkbox_selector = 2131230876;
        public static int msdk_bind_ui_button_disabled_bg = 2131230877;
        public static int msdk_bind_ui_button_enabled_bg = 2131230878;
        public static int msdk_bind_ui_button_selector = 2131230879;
        public static int msdk_bind_ui_circle_checked = 2131230880;
        public static int msdk_bind_ui_gradient_bg = 2131230881;
        public static int msdk_bind_ui_inner_window_bg = 2131230882;
        public static int msdk_bind_ui_text_line = 2131230883;
        public static int msdk_img_icon_bind_back = 2131230885;
        public static int msdk_img_icon_bind_cancel = 2131230886;
        public static int msdk_img_icon_check_white = 2131230887;
        public static int msdk_img_icon_checkbox_checked = 2131230888;
        public static int msdk_img_icon_checkbox_unchecked = 2131230889;
        public static int msdk_policy_bg = 2131230890;
        public static int msdk_policy_confirm_button_bg = 2131230891;
        public static int msdk_policy_confirm_button_bg_pressed = 2131230892;
        public static int msdk_policy_confirm_button_selector = 2131230893;
        public static int msdk_policy_dialog_bg = 2131230894;
        public static int msdk_policy_dialog_grey_bg = 2131230895;
        public static int msdk_policy_grey_bg = 2131230896;
        public static int msdk_policy_layout_button_group_bg = 2131230897;
        public static int msdk_policy_layout_inner_window_bg = 2131230898;
        public static int msdk_policy_other_button_bg = 2131230899;
        public static int msdk_policy_other_button_bg_pressed = 2131230900;
        public static int msdk_policy_other_button_selector = 2131230901;
        public static int msdk_popup_back = 2131230902;
        public static int msdk_popup_close = 2131230903;
        public static int msdk_popup_refresh = 2131230904;
        public static int msdknotify = 2131230924;
        public static int msdkpopup_dialog_button_bg = 2131230926;
        public static int msdkpopup_dialog_other_button_bg = 2131230927;
        public static int msdkpopup_dialog_window_write_bg = 2131230928;

        private drawable() {
        }
    }

    public static final class id {
        public static int edit_text_view = 2131296384;
        public static int layout_msdk_bind_ui_enter_email = 2131296429;
        public static int layout_msdk_bind_ui_enter_verify_code = 2131296430;
        public static int msdk_bind_email_check_group = 2131296441;
        public static int msdk_bind_email_input_edittext = 2131296442;
        public static int msdk_bind_email_notice_textview = 2131296443;
        public static int msdk_bind_email_title = 2131296444;
        public static int msdk_bind_enter_verify_code_home_layout = 2131296445;
        public static int msdk_bind_enter_verifycode_title = 2131296446;
        public static int msdk_bind_not_get_code = 2131296447;
        public static int msdk_bind_not_get_code_textview = 2131296448;
        public static int msdk_bind_receive_email = 2131296449;
        public static int msdk_bind_receive_email_check_group = 2131296450;
        public static int msdk_bind_resend = 2131296451;
        public static int msdk_bind_resent_countdown = 2131296452;
        public static int msdk_bind_ui_back = 2131296453;
        public static int msdk_bind_ui_bg_container = 2131296454;
        public static int msdk_bind_ui_close = 2131296455;
        public static int msdk_bind_ui_email_confirm_button = 2131296456;
        public static int msdk_bind_ui_email_next_button = 2131296457;
        public static int msdk_bind_ui_main_container = 2131296458;
        public static int msdk_bind_ui_receive_email_notice_checkbox = 2131296459;
        public static int msdk_bind_ui_send_email_notice_checkbox = 2131296460;
        public static int msdk_bind_ui_success_textview = 2131296461;
        public static int msdk_bind_ui_terms_and_policy_text = 2131296462;
        public static int msdk_bind_verification_sent_notification = 2131296463;
        public static int msdk_bind_verify_code_layout = 2131296464;
        public static int msdk_bind_verify_code_notice = 2131296465;
        public static int msdk_bindui_success_layout = 2131296466;
        public static int msdk_perimission_layout = 2131296468;
        public static int msdk_perimission_layout_second = 2131296469;
        public static int msdk_permission_btn_layout = 2131296470;
        public static int msdk_permission_confirm_btn = 2131296471;
        public static int msdk_permission_content_tv = 2131296472;
        public static int msdk_permission_second_btn_layout = 2131296473;
        public static int msdk_permission_second_confirm_btn = 2131296474;
        public static int msdk_permission_second_content_tv = 2131296475;
        public static int msdk_permission_second_quit_btn = 2131296476;
        public static int msdk_permission_second_setting_btn = 2131296477;
        public static int msdk_permission_second_title_tv = 2131296478;
        public static int msdk_permission_title_tv = 2131296479;
        public static int msdk_policy_btn_layout = 2131296480;
        public static int msdk_policy_confirm_btn = 2131296481;
        public static int msdk_policy_content_tv = 2131296482;
        public static int msdk_policy_layout = 2131296483;
        public static int msdk_policy_reject_btn = 2131296484;
        public static int msdk_policy_title_tv = 2131296485;
        public static int msdkpopup_policy_dialog_cancel = 2131296486;
        public static int msdkpopup_policy_dialog_confirm = 2131296487;
        public static int msdkpopup_policy_dialog_content = 2131296488;
        public static int msdkpopup_policy_dialog_html_view = 2131296489;
        public static int msdkpopup_richtext_dialog_cancel = 2131296490;
        public static int msdkpopup_richtext_dialog_close = 2131296491;
        public static int msdkpopup_richtext_dialog_confirm = 2131296492;
        public static int msdkpopup_richtext_dialog_content = 2131296493;
        public static int msdkpopup_richtext_dialog_html_view = 2131296494;
        public static int msdkpopup_webview_dialog_back = 2131296495;
        public static int msdkpopup_webview_dialog_close = 2131296496;
        public static int msdkpopup_webview_dialog_container = 2131296497;
        public static int msdkpopup_webview_dialog_refresh = 2131296498;
        public static int tv_0 = 2131296596;
        public static int tv_1 = 2131296597;
        public static int tv_2 = 2131296598;
        public static int tv_3 = 2131296599;
        public static int tv_4 = 2131296600;
        public static int tv_5 = 2131296601;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_msdk_policy = 2131492893;
        public static int activity_msdk_policy_v2 = 2131492894;
        public static int layout_msdk_bind_ui_enter_email = 2131492908;
        public static int layout_msdk_bind_ui_enter_verifycode = 2131492909;
        public static int layout_msdk_verify_code = 2131492910;
        public static int msdk_bind_ui_container = 2131492911;
        public static int msdk_permission_layout = 2131492913;
        public static int msdk_permission_layout_second = 2131492914;
        public static int msdk_policy_layout = 2131492915;
        public static int msdkpopup_dialog_fragment_layout = 2131492921;
        public static int msdkpopup_dialog_policy_layout = 2131492922;
        public static int msdkpopup_dialog_richtext_layout = 2131492923;
        public static int msdkpopup_dialog_webview_layout = 2131492924;

        private layout() {
        }
    }

    public static final class string {
        public static int msdk_bind_account_exists = 2131624067;
        public static int msdk_bind_and = 2131624068;
        public static int msdk_bind_button_confirm = 2131624069;
        public static int msdk_bind_button_next = 2131624070;
        public static int msdk_bind_email_hint = 2131624071;
        public static int msdk_bind_enter_valid_verification_code = 2131624072;
        public static int msdk_bind_enter_verification_code = 2131624073;
        public static int msdk_bind_enter_your_email = 2131624074;
        public static int msdk_bind_not_get_verification_code = 2131624075;
        public static int msdk_bind_please_enter_valid_email = 2131624076;
        public static int msdk_bind_privacy_policy = 2131624077;
        public static int msdk_bind_receive_email_notice = 2131624078;
        public static int msdk_bind_resend = 2131624079;
        public static int msdk_bind_terms_of_service = 2131624080;
        public static int msdk_bind_verification_sent_notification = 2131624081;
        public static int msdk_bind_you_are_all_set = 2131624082;
        public static int msdk_permission_layout_confirm_button_text = 2131624083;
        public static int msdk_permission_layout_second_confirm_button_text = 2131624084;
        public static int msdk_permission_layout_second_quit_button_text = 2131624085;
        public static int msdk_permission_layout_second_request_permission_msg = 2131624086;
        public static int msdk_permission_layout_second_setting_button_text = 2131624087;
        public static int msdk_permission_layout_second_title = 2131624088;
        public static int msdk_permission_layout_title = 2131624089;
        public static int msdk_policy_layout_confirm_button_text = 2131624090;
        public static int msdk_policy_layout_reject_button_text = 2131624091;
        public static int msdk_policy_layout_title = 2131624092;
        public static int msdkpopup_dialog_common_agree = 2131624100;
        public static int msdkpopup_dialog_common_cancel = 2131624101;
        public static int msdkpopup_dialog_common_confirm = 2131624102;
        public static int msdkpopup_dialog_common_reject = 2131624103;

        private string() {
        }
    }

    public static final class style {
        public static int DialogTransparentFullScreen = 2131689643;
        public static int MSDK = 2131689644;
        public static int MSDKPolicyTheme = 2131689662;
        public static int MSDKPopupDefaultDialog = 2131689663;
        public static int MSDKPopupDialogWindowAnim = 2131689664;
        public static int MSDK_Bind_Button_Normal = 2131689645;
        public static int MSDK_Bind_Button_Normal_Clickable = 2131689646;
        public static int MSDK_Bind_Checkbox = 2131689647;
        public static int MSDK_Bind_Window_Inner = 2131689648;
        public static int MSDK_Bind_Window_Outer_Background = 2131689649;
        public static int MSDK_Policy_Confirm_Button_Large = 2131689650;
        public static int MSDK_Policy_Confirm_Button_Large_Size = 2131689651;
        public static int MSDK_Policy_Confirm_Button_Small = 2131689652;
        public static int MSDK_Policy_Confirm_Button_Small_Size = 2131689653;
        public static int MSDK_Policy_Content_Window = 2131689654;
        public static int MSDK_Policy_Other_Button_Large = 2131689655;
        public static int MSDK_Policy_Other_Button_Small = 2131689656;
        public static int MSDK_Policy_Popup = 2131689657;
        public static int MSDK_Policy_Popup_Permission_Second = 2131689658;
        public static int MSDK_Policy_Title = 2131689659;
        public static int MSDK_Policy_Window_Inner = 2131689660;
        public static int MSDK_VerificationCode_TextView = 2131689661;
        public static int msdk_dialog_button_default = 2131689869;
        public static int msdk_dialog_button_land = 2131689870;
        public static int msdk_dialog_button_land_other = 2131689871;
        public static int msdk_dialog_button_other = 2131689872;

        private style() {
        }
    }

    private R() {
    }
}
