package com.braviria;

public final class R {
    private R() {
    }

    public static final class id {
        public static int content_frame = 2131362180;
        public static int root = 2131363236;
        public static int video_view = 2131363630;
        public static int video_view_group = 2131363631;
        public static int web_view = 2131363665;

        private id() {
        }
    }

    public static final class layout {
        public static int braviria_activity_layout = 2131558435;
        public static int braviria_fragment_ads_layout = 2131558436;
        public static int braviria_web_view = 2131558437;

        private layout() {
        }
    }
}
