package com.privelia.tutorialviewsample;

public final class R {
    private R() {}
    public static final class dimen {
        private dimen() {}
        public static final int activity_horizontal_margin=0x7f070053;
        public static final int activity_vertical_margin=0x7f070054;
    }
    public static final class drawable {
        private drawable() {}
        public static final int ic_launcher=0x7f080105;
    }
    public static final class id {
        private id() {}
        public static final int action_settings=0x7f090043;
        public static final int layout=0x7f090141;
    }
    public static final class layout {
        private layout() {}
        public static final int activity_main=0x7f0c0021;
    }
    public static final class menu {
        private menu() {}
        public static final int main=0x7f0e0000;
    }
    public static final class string {
        private string() {}
        public static final int action_settings=0x7f11011e;
        public static final int app_name=0x7f110120;
        public static final int hello_world=0x7f110178;
    }
    public static final class style {
        private style() {}
        public static final int AppBaseTheme=0x7f12000c;
        public static final int AppTheme=0x7f12000d;
    }
}
