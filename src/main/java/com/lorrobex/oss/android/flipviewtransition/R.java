package com.lorrobex.oss.android.flipviewtransition;

public final class R {
    public static final class drawable {
        public static final int grid=0x7f020020;
        public static final int ic_launcher=0x7f020023;
        public static final int icon=0x7f020024;
        public static final int larrypage=0x7f020048;
        public static final int larrypage_bio=0x7f020049;
    }
    public static final class id {
        public static final int imageView1=0x7f0b0052;
        public static final int imageView2=0x7f0b0053;
        public static final int viewFlipper=0x7f0b0051;
    }
    public static final class layout {
        public static final int main=0x7f03000a;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hello=0x7f060001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
