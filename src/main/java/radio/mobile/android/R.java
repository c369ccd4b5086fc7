package radio.mobile.android;

public final class R {
    private R() {}

    public static final class color {
        public static int launcher_icon_background = 2131034127;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2131165272;

        public static int ic_notification = 2131165273;

        public static int ic_radio = 2131165274;

        public static int ic_pause = 2131165275;

        public static int station_selector_ic_connect = 2131165276;

        public static int station_selector_ic_mic = 2131165277;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;

        public static int ic_launcher_round = 2131492865;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131623939;

        public static int artwork_empty = 2131623940;

        public static int artwork_label = 2131623941;

        public static int auth_status_failed = 2131623942;

        public static int auth_status_finishing = 2131623943;

        public static int auth_status_loading = 2131623944;

        public static int auth_status_signed_in = 2131623945;

        public static int auth_status_signed_out = 2131623946;

        public static int login_button = 2131624035;

        public static int logout_button = 2131624036;

        public static int next_item_empty = 2131624110;

        public static int next_item_label = 2131624111;

        public static int now_playing_empty = 2131624113;

        public static int now_playing_label = 2131624114;

        public static int play_button = 2131624115;

        public static int playback_command_failed = 2131624116;

        public static int station_subtitle = 2131624124;

        public static int station_title = 2131624125;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131689472;

        private style() {}
    }

    public static final class xml {
        public static int automotive_app_desc = 2131820544;

        private xml() {}
    }
}
