package com.syrotro.gcloud.msdk.pelronix.firebase;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131623971;
        public static int default_web_client_id = 2131624030;
        public static int com_crashlytics_android_build_id = 2131623984;
        public static int firebase_database_url = 2131624036;
        public static int gcm_defaultSenderId = 2131624043;
        public static int google_api_key = 2131624044;
        public static int google_app_id = 2131624045;
        public static int google_crash_reporting_api_key = 2131624046;
        public static int google_storage_bucket = 2131624047;
        public static int project_id = 2131624116;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int msdknotify = 2131230924;
        public static int msdknotifysmall = 2131230925;
    }
}
