package com.belravan.plugins.capacitor.googlepaysheet;

public final class R {
    private R() {
    }

    public static final class color {
        public static int checkbox_tint = 2131034163;
        public static int colorAccent = 2131034164;
        public static int colorPrimary = 2131034165;
        public static int colorPrimaryDark = 2131034166;

        private color() {
        }
    }

    public static final class drawable {
        public static int bottom_sheet_bg = 2131165306;

        private drawable() {
        }
    }

    public static final class id {
        public static int cancelButton = 2131230878;
        public static int close_btn = 2131230900;
        public static int description = 2131230932;
        public static int googlePayButton = 2131231018;
        public static int gpay_logo = 2131231022;
        public static int labelCB = 2131231092;
        public static int termsCB = 2131231387;
        public static int title = 2131231493;

        private id() {
        }
    }

    public static final class layout {
        public static int google_pay_bottom_sheet = 2131427472;

        private layout() {
        }
    }

    public static final class string {
        public static int accept_terms_missing = 2131755037;
        public static int app_name = 2131755041;
        public static int cancel_clear = 2131755056;
        public static int description = 2131755083;
        public static int google_pay_logo_description = 2131755274;
        public static int google_pay_status_unavailable = 2131755275;
        public static int terms_conditions = 2131755399;
        public static int terms_url = 2131755400;
        public static int title = 2131755401;

        private string() {
        }
    }
}
