package com.dalvalor.app;

public final class R {

    private R() { }

    public static final class drawable {
        public static int ic_launcher_background = 2131034118;
        public static int ic_launcher_foreground = 2131034119;
        public static int wallpaper_preview = 2131034133;

        private drawable() { }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131296256;
        public static int ic_launcher_round = 2131296257;

        private mipmap() { }
    }

    public static final class string {
        public static int action_apply_static = 2131361792;
        public static int action_live_gl = 2131361793;
        public static int action_set_wallpaper = 2131361794;
        public static int action_static_snapshot = 2131361795;
        public static int action_sync_now = 2131361796;
        public static int app_name = 2131361798;
        public static int cd_collapse_controls = 2131361806;
        public static int cd_expand_controls = 2131361807;
        public static int cd_refresh_telemetry = 2131361808;
        public static int wallpaper_author = 2131361829;
        public static int wallpaper_description = 2131361830;
        public static int wallpaper_label = 2131361831;

        private string() { }
    }

    public static final class style {
        public static int Theme_DalvaLor = 2131427336;

        private style() { }
    }

    public static final class xml {
        public static int dalvalor_wallpaper = 2131558400;

        private xml() { }
    }
}
