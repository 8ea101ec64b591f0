package android.support.media.tv;

public final class R
{

    public static final class attr
    {

        public static final int font = 0x7f010179;
        public static final int fontProviderAuthority = 0x7f010172;
        public static final int fontProviderCerts = 0x7f010175;
        public static final int fontProviderFetchStrategy = 0x7f010176;
        public static final int fontProviderFetchTimeout = 0x7f010177;
        public static final int fontProviderPackage = 0x7f010173;
        public static final int fontProviderQuery = 0x7f010174;
        public static final int fontStyle = 0x7f010178;
        public static final int fontWeight = 0x7f01017a;

        public attr()
        {
        }
    }

    public static final class bool
    {

        public static final int abc_action_bar_embed_tabs = 0x7f0e0000;

        public bool()
        {
        }
    }

    public static final class color
    {

        public static final int notification_action_color_filter = 0x7f0f0021;
        public static final int notification_icon_bg_color = 0x7f0f00ca;
        public static final int ripple_material_light = 0x7f0f00ee;
        public static final int secondary_text_default_material_light = 0x7f0f00f0;

        public color()
        {
        }
    }

    public static final class dimen
    {

        public static final int compat_button_inset_horizontal_material = 0x7f0b00c7;
        public static final int compat_button_inset_vertical_material = 0x7f0b00c8;
        public static final int compat_button_padding_horizontal_material = 0x7f0b00c9;
        public static final int compat_button_padding_vertical_material = 0x7f0b00ca;
        public static final int compat_control_corner_material = 0x7f0b00cb;
        public static final int notification_action_icon_size = 0x7f0b0122;
        public static final int notification_action_text_size = 0x7f0b0123;
        public static final int notification_big_circle_margin = 0x7f0b0124;
        public static final int notification_content_margin_start = 0x7f0b0051;
        public static final int notification_large_icon_height = 0x7f0b0125;
        public static final int notification_large_icon_width = 0x7f0b0126;
        public static final int notification_main_column_padding_top = 0x7f0b0052;
        public static final int notification_media_narrow_margin = 0x7f0b0053;
        public static final int notification_right_icon_size = 0x7f0b0127;
        public static final int notification_right_side_padding_top = 0x7f0b004c;
        public static final int notification_small_icon_background_padding = 0x7f0b0128;
        public static final int notification_small_icon_size_as_large = 0x7f0b0129;
        public static final int notification_subtext_size = 0x7f0b012a;
        public static final int notification_top_pad = 0x7f0b012b;
        public static final int notification_top_pad_large_text = 0x7f0b012c;

        public dimen()
        {
        }
    }

    public static final class drawable
    {

        public static final int notification_action_background = 0x7f020240;
        public static final int notification_bg = 0x7f020241;
        public static final int notification_bg_low = 0x7f020242;
        public static final int notification_bg_low_normal = 0x7f020243;
        public static final int notification_bg_low_pressed = 0x7f020244;
        public static final int notification_bg_normal = 0x7f020245;
        public static final int notification_bg_normal_pressed = 0x7f020246;
        public static final int notification_icon_background = 0x7f020247;
        public static final int notification_template_icon_bg = 0x7f0202c5;
        public static final int notification_template_icon_low_bg = 0x7f0202c6;
        public static final int notification_tile_bg = 0x7f020248;
        public static final int notify_panel_notification_icon_bg = 0x7f020249;

        public drawable()
        {
        }
    }

    public static final class id
    {

        public static final int action_container = 0x7f1203cb;
        public static final int action_divider = 0x7f1203d2;
        public static final int action_image = 0x7f1203cc;
        public static final int action_text = 0x7f1203cd;
        public static final int actions = 0x7f1203d9;
        public static final int async = 0x7f120079;
        public static final int blocking = 0x7f12007a;
        public static final int chronometer = 0x7f1203d6;
        public static final int forever = 0x7f12007b;
        public static final int icon = 0x7f1200c0;
        public static final int icon_group = 0x7f1203da;
        public static final int info = 0x7f1201d8;
        public static final int italic = 0x7f12007c;
        public static final int line1 = 0x7f120026;
        public static final int line3 = 0x7f120027;
        public static final int normal = 0x7f120059;
        public static final int notification_background = 0x7f1203d7;
        public static final int notification_main_column = 0x7f1203d4;
        public static final int notification_main_column_container = 0x7f1203d3;
        public static final int right_icon = 0x7f1203d8;
        public static final int right_side = 0x7f1203d5;
        public static final int text = 0x7f120031;
        public static final int text2 = 0x7f120032;
        public static final int time = 0x7f12011d;
        public static final int title = 0x7f120035;

        public id()
        {
        }
    }

    public static final class integer
    {

        public static final int status_bar_notification_info_maxnum = 0x7f0d0032;

        public integer()
        {
        }
    }

    public static final class layout
    {

        public static final int notification_action = 0x7f040122;
        public static final int notification_action_tombstone = 0x7f040123;
        public static final int notification_template_custom_big = 0x7f04012a;
        public static final int notification_template_icon_group = 0x7f04012b;
        public static final int notification_template_part_chronometer = 0x7f04012f;
        public static final int notification_template_part_time = 0x7f040130;

        public layout()
        {
        }
    }

    public static final class string
    {

        public static final int status_bar_notification_info_overflow = 0x7f0a0070;

        public string()
        {
        }
    }

    public static final class style
    {

        public static final int TextAppearance_Compat_Notification = 0x7f0c009b;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0c009c;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0c0156;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0c009f;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0c00a1;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0c00a3;
        public static final int Widget_Compat_NotificationActionText = 0x7f0c00a4;

        public style()
        {
        }
    }

    public static final class styleable
    {

        public static final int FontFamily[] = {
            0x7f010172, 0x7f010173, 0x7f010174, 0x7f010175, 0x7f010176, 0x7f010177
        };
        public static final int FontFamilyFont[] = {
            0x7f010178, 0x7f010179, 0x7f01017a
        };
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;

        public styleable()
        {
        }
    }

}
