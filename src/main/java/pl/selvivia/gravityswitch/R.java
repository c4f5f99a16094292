package pl.selvivia.gravityswitch;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int close=0x7f020000;
        public static final int corona_statusbar_icon_default=0x7f020001;
        public static final int ic_maps_indicator_current_position=0x7f020002;
        public static final int ic_maps_indicator_current_position_anim1=0x7f020003;
        public static final int ic_maps_indicator_current_position_anim2=0x7f020004;
        public static final int ic_maps_indicator_current_position_anim3=0x7f020005;
        public static final int ic_menu_camera=0x7f020006;
        public static final int ic_menu_refresh=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int validate=0x7f020009;
    }
    public static final class id {
        public static final int banner_image=0x7f070000;
        public static final int closeBtn=0x7f070001;
        public static final int validateBtn=0x7f070002;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f060000;
    }
    public static final class layout {
        public static final int promotion=0x7f030000;
    }
    public static final class raw {
        public static final int corona_3rd_party_licenses=0x7f050000;
        public static final int corona_asset_widget_theme_android=0x7f050001;
        public static final int corona_asset_widget_theme_android_2x=0x7f050002;
        public static final int corona_asset_widget_theme_android_holo_dark=0x7f050003;
        public static final int corona_asset_widget_theme_android_holo_dark_2x=0x7f050004;
        public static final int corona_asset_widget_theme_android_holo_dark_4x=0x7f050005;
        public static final int corona_asset_widget_theme_android_holo_light=0x7f050006;
        public static final int corona_asset_widget_theme_android_holo_light_2x=0x7f050007;
        public static final int corona_asset_widget_theme_android_holo_light_4x=0x7f050008;
        public static final int corona_asset_widget_theme_ios=0x7f050009;
        public static final int corona_asset_widget_theme_ios7=0x7f05000a;
        public static final int corona_asset_widget_theme_ios7_2x=0x7f05000b;
        public static final int corona_asset_widget_theme_ios7_4x=0x7f05000c;
        public static final int corona_asset_widget_theme_ios_2x=0x7f05000d;
        public static final int corona_asset_widget_theme_onoff_mask=0x7f05000e;
        public static final int corona_asset_widget_theme_onoff_mask_android_holo=0x7f05000f;
        public static final int corona_asset_widget_theme_pickerwheel_mask=0x7f050010;
        public static final int corona_map_view=0x7f050011;
    }
}
