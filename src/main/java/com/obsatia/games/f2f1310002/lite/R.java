package com.obsatia.games.f2f1310002.lite;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int dialog_bg=0x7f020001;
        public static final int dialog_bg_new=0x7f020002;
        public static final int download=0x7f020003;
        public static final int exitdialog_context=0x7f020004;
        public static final int exitdialog_download=0x7f020005;
        public static final int exitdialog_text=0x7f020006;
        public static final int exitno_btn=0x7f020007;
        public static final int exityes_btn=0x7f020008;
        public static final int f2fgame=0x7f020009;
        public static final int f2fgame2=0x7f02000a;
        public static final int facebook=0x7f02000b;
        public static final int facebook_big=0x7f02000c;
        public static final int facebook_loading=0x7f02000d;
        public static final int facebooktext=0x7f02000e;
        public static final int frame=0x7f02000f;
        public static final int free=0x7f020010;
        public static final int getit=0x7f020011;
        public static final int l_down=0x7f020012;
        public static final int l_skip=0x7f020013;
        public static final int l_title=0x7f020014;
        public static final int l_up=0x7f020015;
        public static final int loading=0x7f020016;
        public static final int logo_l=0x7f020017;
        public static final int logo_p=0x7f020018;
        public static final int msg0_icon=0x7f020019;
        public static final int msg1_icon=0x7f02001a;
        public static final int msg2_icon=0x7f02001b;
        public static final int newgame=0x7f02001c;
        public static final int nothanks=0x7f02001d;
        public static final int p_down=0x7f02001e;
        public static final int p_skip=0x7f02001f;
        public static final int p_title=0x7f020020;
        public static final int p_up=0x7f020021;
        public static final int promotion_bg=0x7f020022;
        public static final int qq=0x7f020023;
        public static final int renren=0x7f020024;
        public static final int renren_big=0x7f020025;
        public static final int renrentext=0x7f020026;
        public static final int renrentext_p=0x7f020027;
        public static final int sina=0x7f020028;
        public static final int sina_big=0x7f020029;
        public static final int sina_loading=0x7f02002a;
        public static final int sinatext=0x7f02002b;
        public static final int sinatext_p=0x7f02002c;
        public static final int smallclose=0x7f02002d;
        public static final int twitter=0x7f02002e;
        public static final int twitter_big=0x7f02002f;
        public static final int twittertext=0x7f020030;
        public static final int twittertext_p=0x7f020031;
    }
    public static final class id {
        public static final int ScrollLinearLayout=0x7f060018;
        public static final int dialog_back_image=0x7f060000;
        public static final int dialog_back_image2=0x7f060003;
        public static final int dialog_button_cancel=0x7f060007;
        public static final int dialog_button_ok=0x7f060006;
        public static final int dialog_title_image=0x7f060001;
        public static final int dialog_title_image2=0x7f060004;
        public static final int facebooktext=0x7f060012;
        public static final int horizontalScrollView1=0x7f060016;
        public static final int imageView1=0x7f060008;
        public static final int imageView2=0x7f06000a;
        public static final int imageView3=0x7f06000b;
        public static final int imageView4=0x7f060009;
        public static final int layout=0x7f06000c;
        public static final int loadingfacebook=0x7f060010;
        public static final int loadingget=0x7f06000f;
        public static final int loadingsina=0x7f060011;
        public static final int loadingtext=0x7f06000e;
        public static final int loadingview=0x7f06000d;
        public static final int scrollpromotion=0x7f060014;
        public static final int sinatext=0x7f060013;
        public static final int skipBtn=0x7f060017;
        public static final int text_value1=0x7f060002;
        public static final int text_value2=0x7f060005;
        public static final int titleView=0x7f060015;
    }
    public static final class layout {
        public static final int dialog=0x7f030000;
        public static final int fullpromotion_l=0x7f030001;
        public static final int fullpromotion_p=0x7f030002;
        public static final int imobwall=0x7f030003;
        public static final int loadingpromotion_l=0x7f030004;
        public static final int loadingpromotion_p=0x7f030005;
        public static final int removeadsdialog=0x7f030006;
        public static final int scrollpromotion_l=0x7f030007;
        public static final int scrollpromotion_p=0x7f030008;
    }
    public static final class string {
        public static final int adview_context=0x7f040008;
        public static final int adview_no=0x7f04000a;
        public static final int adview_title=0x7f040007;
        public static final int adview_yes=0x7f040009;
        public static final int app_name=0x7f040000;
        public static final int game_version_tip=0x7f040001;
        public static final int loading_str=0x7f04000b;
        public static final int pay_no_support=0x7f04000c;
        public static final int service_app_name=0x7f040002;
        public static final int service_download_over=0x7f040005;
        public static final int service_update_game_count=0x7f040003;
        public static final int service_update_version=0x7f040004;
        public static final int service_version=0x7f040006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050002;
        public static final int AppTheme=0x7f050003;
        public static final int MyDialog=0x7f050000;
        public static final int RemoveAdsDialog=0x7f050001;
        public static final int Theme_NoBackground=0x7f050004;
    }
}
