package it.lanvozo;

public final class R {
    private R() {
    }

    public static final class color {
        public static int ic_launcher_background = 2131034260;
        public static int primary = 2131034924;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_action_next_item = 2131165373;
        public static int ic_action_previous_item = 2131165374;
        public static int ic_action_remove = 2131165375;
        public static int ic_launcher_background = 2131165387;
        public static int ic_launcher_foreground = 2131165388;
        public static int ic_notification = 2131165396;
        public static int splash = 2131165477;
        public static int splash8 = 2131165478;

        private drawable() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558401;
        public static int ic_launcher_background = 2131558402;
        public static int ic_launcher_foreground = 2131558403;
        public static int ic_launcher_round = 2131558404;

        private mipmap() {
        }
    }

    public static final class string {
        public static int __didomi_enableDebugLog = 2131755008;
        public static int __didomi_noticeId = 2131755009;
        public static int android_environmentID = 2131755038;
        public static int android_pkey = 2131755039;
        public static int app_name = 2131755041;
        public static int custom_url_scheme = 2131755081;
        public static int default_web_client_id = 2131755082;
        public static int didomi_apiKey = 2131755094;
        public static int didomi_enableDebugLog = 2131755147;
        public static int didomi_noticeId = 2131755187;
        public static int firebase_database_url = 2131755269;
        public static int gcm_defaultSenderId = 2131755270;
        public static int google_api_key = 2131755271;
        public static int google_app_id = 2131755272;
        public static int google_crash_reporting_api_key = 2131755273;
        public static int google_storage_bucket = 2131755276;
        public static int package_name = 2131755383;
        public static int project_id = 2131755390;
        public static int title_activity_main = 2131755402;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131820555;
        public static int AppTheme_NoActionBar = 2131820556;
        public static int AppTheme_NoActionBarLaunch = 2131820557;
        public static int SplashScreenTheme = 2131821029;
        public static int Theme_App_Starting = 2131821150;

        private style() {
        }
    }

    public static final class xml {
        public static int config = 2131951618;
        public static int file_paths = 2131951619;

        private xml() {
        }
    }
}
