package com.elletor;

public final class R {
    public static final class anim {
        public static final int rotate=0x7f040000;
    }
    public static final class array {
        public static final int jazzy_effects=0x7f0a0000;
    }
    public static final class attr {
        public static final int style=0x7f010013;
        public static final int fadeEnabledJazzy=0x7f010014;
        public static final int outlineEnabled=0x7f010015;
        public static final int outlineColor=0x7f010016;
    }
    public static final class color {
        public static final int holo_blue=0x7f0c002e;
    }
    public static final class drawable {
        public static final int default_image=0x7f02008c;
        public static final int ic_action_search=0x7f02008e;
        public static final int ic_launcher=0x7f020090;
        public static final int parental_advisory=0x7f0200cc;
        public static final int refreshable_listview_arrow=0x7f0200df;
    }
    public static final class id {
        public static final int standard=0x7f0b0004;
        public static final int tablet=0x7f0b0005;
        public static final int cubein=0x7f0b0006;
        public static final int cubeout=0x7f0b0007;
        public static final int flipvertical=0x7f0b0008;
        public static final int fliphorizontal=0x7f0b0009;
        public static final int stack=0x7f0b000a;
        public static final int zoomin=0x7f0b000b;
        public static final int zoomout=0x7f0b000c;
        public static final int rotateup=0x7f0b000d;
        public static final int rotatedown=0x7f0b000e;
        public static final int accordion=0x7f0b000f;
        public static final int menu_settings=0x7f0b01b9;
        public static final int refreshable_list_header=0x7f0b01af;
        public static final int refreshable_list_arrow=0x7f0b01b0;
        public static final int refreshable_list_progress=0x7f0b01b1;
        public static final int refreshable_list_text=0x7f0b01b2;
        public static final int imageView=0x7f0b01b3;
        public static final int textView=0x7f0b01b4;
        public static final int jazzy_key=0x7f0b0036;
    }
    public static final class layout {
        public static final int refreshable_list_header=0x7f03003a;
        public static final int simple_list=0x7f03003d;
    }
    public static final class menu {
        public static final int activity_main=0x7f0d0001;
    }
    public static final class string {
        public static final int error_during_saving=0x7f050034;
        public static final int image_saved=0x7f05003c;
        public static final int please_wait=0x7f05004e;
        public static final int title_activity_main=0x7f050069;
        public static final int release=0x7f050067;
        public static final int pull_down=0x7f05004f;
        public static final int loading=0x7f050041;
        public static final int never=0x7f050049;
        public static final int rate_now=0x7f050051;
        public static final int menu_settings=0x7f050048;
        public static final int rate=0x7f050050;
        public static final int later=0x7f05003d;
        public static final int enjoy=0x7f050033;
        public static final int please_rate=0x7f05004d;
    }
    public static final class style {
        public static final int AppTheme=0x7f090039;
    }
    public static final class styleable {
        public static final int[] JazzyViewPager = {
            0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016
        };
        public static final int JazzyViewPager_fadeEnabledJazzy = 1;
        public static final int JazzyViewPager_outlineColor = 3;
        public static final int JazzyViewPager_outlineEnabled = 2;
        public static final int JazzyViewPager_style = 0;
    };
}
