package com.android.volley;

public final class R {
    public static final class color {
        public static final int photo_crop_dim_color = 2131493050;
        public static final int photo_crop_highlight_color = 2131493051;
        public static final int solid_black = 2131493068;
    }

    public static final class dimen {
        public static final int photo_crop_stroke_width = 2131165266;
        public static final int photo_crop_width = 2131165267;
        public static final int photo_preview_size = 2131165268;
    }

    public static final class string {
        public static final int auth_failed = 2131099668;
        public static final int generic_error = 2131099669;
        public static final int generic_server_down = 2131099670;
        public static final int generic_server_timeout = 2131099671;
        public static final int no_internet = 2131099673;
        public static final int no_network_connection = 2131099674;
        public static final int parsing_failed = 2131099675;
    }
}
