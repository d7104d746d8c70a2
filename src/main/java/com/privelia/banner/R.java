package com.privelia.banner;

public final class R {
  private R() {}
  
  public static final class attr {
    private attr() {}
    
    public static final int banner_delayTime = 2130903115;
    
    public static final int banner_indicatorGravity = 2130903116;
    
    public static final int banner_indicatorMargin = 2130903117;
    
    public static final int banner_indicatorSelected = 2130903118;
    
    public static final int banner_indicatorType = 2130903119;
    
    public static final int banner_indicatorUnselected = 2130903120;
    
    public static final int banner_isAutoPlay = 2130903121;
    
    public static final int banner_layoutId = 2130903122;
    
    public static final int banner_scaleType = 2130903123;
    
    public static final int banner_scrollTime = 2130903124;
    
    public static final int banner_titleBackground = 2130903125;
    
    public static final int banner_titleHeight = 2130903126;
    
    public static final int banner_titleTextColor = 2130903127;
    
    public static final int banner_titleTextSize = 2130903128;
    
    public static final int font = 2130903601;
    
    public static final int fontProviderAuthority = 2130903603;
    
    public static final int fontProviderCerts = 2130903604;
    
    public static final int fontProviderFetchStrategy = 2130903605;
    
    public static final int fontProviderFetchTimeout = 2130903606;
    
    public static final int fontProviderPackage = 2130903607;
    
    public static final int fontProviderQuery = 2130903608;
    
    public static final int fontStyle = 2130903609;
    
    public static final int fontWeight = 2130903611;
  }
  
  public static final class bool {
    private bool() {}
    
    public static final int abc_action_bar_embed_tabs = 2130968576;
  }
  
  public static final class color {
    private color() {}
    
    public static final int notification_action_color_filter = 2131034336;
    
    public static final int notification_icon_bg_color = 2131034337;
    
    public static final int primary_text_default_material_dark = 2131034356;
    
    public static final int ripple_material_light = 2131034392;
    
    public static final int secondary_text_default_material_dark = 2131034394;
    
    public static final int secondary_text_default_material_light = 2131034395;
  }
  
  public static final class dimen {
    private dimen() {}
    
    public static final int compat_button_inset_horizontal_material = 2131099736;
    
    public static final int compat_button_inset_vertical_material = 2131099737;
    
    public static final int compat_button_padding_horizontal_material = 2131099738;
    
    public static final int compat_button_padding_vertical_material = 2131099739;
    
    public static final int compat_control_corner_material = 2131099740;
    
    public static final int notification_action_icon_size = 2131099979;
    
    public static final int notification_action_text_size = 2131099980;
    
    public static final int notification_big_circle_margin = 2131099981;
    
    public static final int notification_content_margin_start = 2131099982;
    
    public static final int notification_large_icon_height = 2131099983;
    
    public static final int notification_large_icon_width = 2131099984;
    
    public static final int notification_main_column_padding_top = 2131099985;
    
    public static final int notification_media_narrow_margin = 2131099986;
    
    public static final int notification_right_icon_size = 2131099987;
    
    public static final int notification_right_side_padding_top = 2131099988;
    
    public static final int notification_small_icon_background_padding = 2131099989;
    
    public static final int notification_small_icon_size_as_large = 2131099990;
    
    public static final int notification_subtext_size = 2131099991;
    
    public static final int notification_top_pad = 2131099992;
    
    public static final int notification_top_pad_large_text = 2131099993;
  }
  
  public static final class drawable {
    private drawable() {}
    
    public static final int black_background = 2131165282;
    
    public static final int indicator_oval_selected = 2131165316;
    
    public static final int indicator_oval_unselected = 2131165317;
    
    public static final int indicator_rectangle_selected = 2131165318;
    
    public static final int indicator_rectangle_unselected = 2131165319;
    
    public static final int indicator_triangle_selected = 2131165320;
    
    public static final int indicator_triangle_unselected = 2131165321;
    
    public static final int notification_action_background = 2131165342;
    
    public static final int notification_bg = 2131165343;
    
    public static final int notification_bg_low = 2131165344;
    
    public static final int notification_bg_low_normal = 2131165345;
    
    public static final int notification_bg_low_pressed = 2131165346;
    
    public static final int notification_bg_normal = 2131165347;
    
    public static final int notification_bg_normal_pressed = 2131165348;
    
    public static final int notification_icon_background = 2131165349;
    
    public static final int notification_template_icon_bg = 2131165350;
    
    public static final int notification_template_icon_low_bg = 2131165351;
    
    public static final int notification_tile_bg = 2131165352;
    
    public static final int notify_panel_notification_icon_bg = 2131165353;
  }
  
  public static final class id {
    private id() {}
    
    public static final int action_container = 2131230789;
    
    public static final int action_divider = 2131230791;
    
    public static final int action_image = 2131230792;
    
    public static final int action_text = 2131230798;
    
    public static final int actions = 2131230799;
    
    public static final int async = 2131230836;
    
    public static final int bannerContainer = 2131230848;
    
    public static final int bannerTitle = 2131230849;
    
    public static final int bannerViewPager = 2131230851;
    
    public static final int blocking = 2131230866;
    
    public static final int bottom = 2131230867;
    
    public static final int center = 2131230894;
    
    public static final int centerCrop = 2131230895;
    
    public static final int centerInside = 2131230896;
    
    public static final int center_horizontal = 2131230898;
    
    public static final int center_vertical = 2131230900;
    
    public static final int chronometer = 2131230915;
    
    public static final int circleIndicator = 2131230916;
    
    public static final int circle_indicator = 2131230917;
    
    public static final int circle_indicator_title = 2131230918;
    
    public static final int circle_indicator_title_inside = 2131230919;
    
    public static final int clip_horizontal = 2131230924;
    
    public static final int clip_vertical = 2131230925;
    
    public static final int end = 2131230996;
    
    public static final int fill = 2131231010;
    
    public static final int fill_horizontal = 2131231011;
    
    public static final int fill_vertical = 2131231012;
    
    public static final int fitCenter = 2131231015;
    
    public static final int fitEnd = 2131231016;
    
    public static final int fitStart = 2131231017;
    
    public static final int fitXY = 2131231019;
    
    public static final int forever = 2131231027;
    
    public static final int icon = 2131231063;
    
    public static final int icon_group = 2131231064;
    
    public static final int indicatorInside = 2131231074;
    
    public static final int info = 2131231075;
    
    public static final int italic = 2131231089;
    
    public static final int left = 2131231158;
    
    public static final int line1 = 2131231166;
    
    public static final int line3 = 2131231167;
    
    public static final int matrix = 2131231226;
    
    public static final int normal = 2131231273;
    
    public static final int not_indicator = 2131231274;
    
    public static final int notification_background = 2131231275;
    
    public static final int notification_main_column = 2131231276;
    
    public static final int notification_main_column_container = 2131231277;
    
    public static final int numIndicator = 2131231279;
    
    public static final int numIndicatorInside = 2131231280;
    
    public static final int num_indicator = 2131231281;
    
    public static final int num_indicator_title = 2131231282;
    
    public static final int right = 2131231384;
    
    public static final int right_icon = 2131231388;
    
    public static final int right_side = 2131231389;
    
    public static final int start = 2131231488;
    
    public static final int tag_transition_group = 2131231522;
    
    public static final int text = 2131231533;
    
    public static final int text2 = 2131231534;
    
    public static final int time = 2131231550;
    
    public static final int title = 2131231554;
    
    public static final int titleView = 2131231565;
    
    public static final int top = 2131231572;
  }
  
  public static final class integer {
    private integer() {}
    
    public static final int cancel_button_image_alpha = 2131296264;
    
    public static final int status_bar_notification_info_maxnum = 2131296280;
  }
  
  public static final class layout {
    private layout() {}
    
    public static final int banner = 2131427393;
    
    public static final int notification_action = 2131427541;
    
    public static final int notification_action_tombstone = 2131427542;
    
    public static final int notification_template_custom_big = 2131427543;
    
    public static final int notification_template_icon_group = 2131427544;
    
    public static final int notification_template_part_chronometer = 2131427545;
    
    public static final int notification_template_part_time = 2131427546;
  }
  
  public static final class string {
    private string() {}
    
    public static final int status_bar_notification_info_overflow = 2131690008;
  }
  
  public static final class style {
    private style() {}
    
    public static final int TextAppearance_Compat_Notification = 2131755383;
    
    public static final int TextAppearance_Compat_Notification_Info = 2131755384;
    
    public static final int TextAppearance_Compat_Notification_Line2 = 2131755385;
    
    public static final int TextAppearance_Compat_Notification_Time = 2131755386;
    
    public static final int TextAppearance_Compat_Notification_Title = 2131755387;
    
    public static final int Widget_Compat_NotificationActionContainer = 2131755616;
    
    public static final int Widget_Compat_NotificationActionText = 2131755617;
  }
  
  public static final class styleable {
    private styleable() {}
    
    public static final int[] BannerStyle = new int[] { 
        2130903115, 2130903116, 2130903117, 2130903118, 2130903119, 2130903120, 2130903121, 2130903122, 2130903123, 2130903124, 
        2130903125, 2130903126, 2130903127, 2130903128 };
    
    public static final int BannerStyle_banner_delayTime = 0;
    
    public static final int BannerStyle_banner_indicatorGravity = 1;
    
    public static final int BannerStyle_banner_indicatorMargin = 2;
    
    public static final int BannerStyle_banner_indicatorSelected = 3;
    
    public static final int BannerStyle_banner_indicatorType = 4;
    
    public static final int BannerStyle_banner_indicatorUnselected = 5;
    
    public static final int BannerStyle_banner_isAutoPlay = 6;
    
    public static final int BannerStyle_banner_layoutId = 7;
    
    public static final int BannerStyle_banner_scaleType = 8;
    
    public static final int BannerStyle_banner_scrollTime = 9;
    
    public static final int BannerStyle_banner_titleBackground = 10;
    
    public static final int BannerStyle_banner_titleHeight = 11;
    
    public static final int BannerStyle_banner_titleTextColor = 12;
    
    public static final int BannerStyle_banner_titleTextSize = 13;
    
    public static final int[] FontFamily = new int[] { 2130903603, 2130903604, 2130903605, 2130903606, 2130903607, 2130903608 };
    
    public static final int FontFamilyFont_android_font = 0;
    
    public static final int[] FontFamilyFont = new int[] { 
        16844082, 16844083, 16844095, 16844143, 16844144, 2130903601, 2130903609, 2130903610, 2130903611, 2130904235 };
    
    public static final int FontFamilyFont_android_fontStyle = 2;
    
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    
    public static final int FontFamilyFont_android_fontWeight = 1;
    
    public static final int FontFamilyFont_android_ttcIndex = 3;
    
    public static final int FontFamilyFont_font = 5;
    
    public static final int FontFamilyFont_fontStyle = 6;
    
    public static final int FontFamilyFont_fontVariationSettings = 7;
    
    public static final int FontFamilyFont_fontWeight = 8;
    
    public static final int FontFamilyFont_ttcIndex = 9;
    
    public static final int FontFamily_fontProviderAuthority = 0;
    
    public static final int FontFamily_fontProviderCerts = 1;
    
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    
    public static final int FontFamily_fontProviderPackage = 4;
    
    public static final int FontFamily_fontProviderQuery = 5;
  }
}
