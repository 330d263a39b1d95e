package com.tencent.tmgp.kr.codm.resources;

public final class R {
    private R() {

    }

    public static final class drawable {
        private drawable() {
        }

        public static int app_icon_round = 2131230810;
    }

    public static final class string {
        private string() {
        }

        public static int facebook_app_id = 2131624033;
        public static int itop_always_denied_warning = 2131624053;
        public static int itop_permission_cancel = 2131624054;
        public static int itop_permission_confirm = 2131624055;
        public static int itop_permission_grant_warning = 2131624056;
        public static int itop_permission_settings = 2131624057;
        public static int obb_not_exist = 2131624105;
        public static int obb_not_exist_confirm = 2131624106;
    }

    public static final class xml {
        private xml() {

        }

        public static int hs__provider_paths = 2131820548;
    }

    public static final class style {
        private style() {
        }

        public static int iTOPermissionTheme = 2131689868;
    }
}
