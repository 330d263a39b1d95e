package com.prilevel.library;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int itop_permission_granted_list = 0x7f030001;
    }

    public static final class color {
        private color() {}

        public static int authority_content = 0x7f06001c;
        public static int authority_url = 0x7f06001d;
        public static int colorAccent = 0x7f060039;
        public static int colorPrimary = 0x7f06003d;
        public static int colorPrimaryDark = 0x7f06003e;
    }

    public static final class dimen {
        private dimen() {}

        public static int codm_policy_button_text_size = 0x7f070056;
        public static int codm_policy_content_text_size = 0x7f070057;
        public static int codm_policy_positive_space_width_24dp = 0x7f070058;
        public static int codm_policy_small_button_height = 0x7f070059;
        public static int codm_policy_small_button_width = 0x7f07005a;
    }

    public static final class drawable {
        private drawable() {}

        public static int agree_btn_bg = 0x7f080056;
        public static int agree_btn_bg_pressed = 0x7f080057;
        public static int agree_btn_gary_bg = 0x7f080058;
        public static int authority_split = 0x7f08005b;
        public static int codm_policy_confirm_button_selector = 0x7f080064;
        public static int codm_policy_other_button_selector = 0x7f080065;
        public static int disagree_btn_bg = 0x7f080091;
        public static int disagree_btn_bg_pressed = 0x7f080092;
        public static int gficon_privacy_kuang = 0x7f080093;
        public static int gficon_setting_privacy_file = 0x7f080094;
        public static int policy_bg = 0x7f0800da;
    }

    public static final class id {
        private id() {}

        public static int codm_policy_authority_layout = 0x7f09005e;
        public static int codm_policy_btn_layout1 = 0x7f09005f;
        public static int codm_policy_btn_layout2 = 0x7f090060;
        public static int codm_policy_confirm_btn1 = 0x7f090061;
        public static int codm_policy_confirm_btn2 = 0x7f090062;
        public static int codm_policy_content_relative = 0x7f090063;
        public static int codm_policy_content_tv = 0x7f090064;
        public static int codm_policy_reject_btn1 = 0x7f090065;
        public static int codm_policy_reject_btn2 = 0x7f090066;
        public static int codm_policy_setting_btn2 = 0x7f090067;
        public static int codm_policy_title_tv = 0x7f090068;
        public static int imageView1 = 0x7f0900a3;
        public static int imageView2 = 0x7f0900a4;
        public static int relativeLayout1 = 0x7f09010d;
    }

    public static final class layout {
        private layout() {}

        public static int activity_codm_private_permission = 0x7f0c001c;
    }

    public static final class string {
        private string() {}

        public static int android_permission_record_audio_first_reject = 0x7f0e001c;
        public static int android_permission_record_audio_second_reject = 0x7f0e001d;
        public static int android_permission_write_external_storage_first_reject = 0x7f0e001e;
        public static int android_permission_write_external_storage_second_reject = 0x7f0e001f;
        public static int codm_authority_first_content = 0x7f0e0028;
        public static int codm_authority_privacy_file_content = 0x7f0e0029;
        public static int codm_authority_privacy_file_name = 0x7f0e002a;
        public static int codm_authority_second_content = 0x7f0e002b;
        public static int codm_policy_layout_confirm_button_text = 0x7f0e002c;
        public static int codm_policy_layout_reject_button_text = 0x7f0e002d;
        public static int codm_policy_layout_setting_button_text = 0x7f0e002e;
        public static int codm_policy_layout_title = 0x7f0e002f;
        public static int obb_not_exist = 0x7f0e00a9;
        public static int obb_not_exist_confirm = 0x7f0e00aa;
    }

    public static final class style {
        private style() {}

        public static int CODM_Policy_Confirm_Button_Small = 0x7f0f00a3;
        public static int CODM_Policy_Confirm_Button_Small_Size = 0x7f0f00a4;
        public static int CODM_Policy_Content_Window = 0x7f0f00a5;
        public static int CODM_Policy_Other_Button_Small = 0x7f0f00a6;
        public static int CODM_Policy_Title = 0x7f0f00a7;
        public static int iTOPermissionTheme = 0x7f0f018c;
    }
}
