package com.beldazo.app;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;
    }

    public static final class style {
        private style() {}
        public static int Theme_BeldaZo = 2131624207;
    }

    public static final class color {
        private color() {}
        public static int retail_navy = 2131034198;
        public static int retail_red = 2131034199;
        public static int retail_white = 2131034200;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 2131165298;
        public static int ic_launcher_foreground = 2131165299;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 2131755008;
    }
}
