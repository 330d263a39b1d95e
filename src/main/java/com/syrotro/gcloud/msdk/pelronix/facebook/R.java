package com.syrotro.gcloud.msdk.pelronix.facebook;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int msdk_facebook_progressbar_bg = 2131230884;
    }

    public static final class layout {
        private layout() {
        }
        public static int msdk_facerbook_progressbar_layout = 2131492912;
    }

    public static final class id {
        private id() {
        }

        public static int msdk_facebook_progressbar = 2131296467;
    }

    public static final class color {
        private color() {
        }

        public static int msdk_facebook_progressbar_bg = 2131099777;
        public static int msdk_facebook_progressbar_gradient_end = 2131099778;
        public static int msdk_facebook_progressbar_gradient_start = 2131099779;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131623971;
    }
}
