package com.talnono.googlenowwallpaper;

public final class R {
    public static final class array {
        public static final int cities=0x7f040000;
        public static final int citiesName=0x7f040001;
        public static final int imageValues=0x7f040002;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int austin01=0x7f020000;
        public static final int austin02=0x7f020001;
        public static final int austin03=0x7f020002;
        public static final int austin04=0x7f020003;
        public static final int beach01=0x7f020004;
        public static final int beach02=0x7f020005;
        public static final int beach03=0x7f020006;
        public static final int beach04=0x7f020007;
        public static final int berlin01=0x7f020008;
        public static final int berlin02=0x7f020009;
        public static final int berlin03=0x7f02000a;
        public static final int berlin04=0x7f02000b;
        public static final int chicago01=0x7f02000c;
        public static final int chicago02=0x7f02000d;
        public static final int chicago03=0x7f02000e;
        public static final int chicago04=0x7f02000f;
        public static final int default01=0x7f020010;
        public static final int default02=0x7f020011;
        public static final int default03=0x7f020012;
        public static final int default04=0x7f020013;
        public static final int great0plains01=0x7f020014;
        public static final int great0plains02=0x7f020015;
        public static final int great0plains03=0x7f020016;
        public static final int great0plains04=0x7f020017;
        public static final int ic_launcher=0x7f020018;
        public static final int london01=0x7f020019;
        public static final int london02=0x7f02001a;
        public static final int london03=0x7f02001b;
        public static final int london04=0x7f02001c;
        public static final int new0york01=0x7f02001d;
        public static final int new0york02=0x7f02001e;
        public static final int new0york03=0x7f02001f;
        public static final int new0york04=0x7f020020;
        public static final int preview=0x7f020021;
        public static final int san0fransico01=0x7f020022;
        public static final int san0fransico02=0x7f020023;
        public static final int san0fransico03=0x7f020024;
        public static final int san0fransico04=0x7f020025;
        public static final int seattle01=0x7f020026;
        public static final int seattle02=0x7f020027;
        public static final int seattle03=0x7f020028;
        public static final int seattle04=0x7f020029;
        public static final int woods01=0x7f02002a;
        public static final int woods02=0x7f02002b;
        public static final int woods03=0x7f02002c;
        public static final int woods04=0x7f02002d;
    }
    public static final class string {
        public static final int city_name=0x7f050003;
        public static final int setting_cat_name=0x7f050001;
        public static final int setting_default=0x7f050002;
        public static final int wallpapers=0x7f050000;
    }
    public static final class xml {
        public static final int now=0x7f030000;
        public static final int prefs1fragment=0x7f030001;
    }
}
