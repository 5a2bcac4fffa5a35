/*
 * Holds integer resource identifiers grouped by kind in nested classes: attributes, view ids,
 * styleable tables and dimensions. Styleable pairs each int[] table with index constants, and each
 * index is the position of one entry in its table; where an entry belongs to this package it
 * repeats the matching Attr value. Several fields are assigned in static blocks instead of inline.
 * Those fields are then not compile-time constants, so other classes read them at run time instead
 * of copying the number in, and they cannot serve as switch case labels.
 */
package android.support.resources;

public final class Resources
{
  /**
   * Attribute identifiers; every one of them reappears inside a Styleable table, for example font
   * at FontFamilyFont index 5 and alpha at ColorStateListItem index 2.
   */
  public static final class Attr
  {
    public static final int alpha;
    public static final int font = 2130968824;
    public static final int fontProviderAuthority = 2130968826;
    public static final int fontProviderCerts = 2130968827;
    public static final int fontProviderFetchStrategy = 2130968828;
    public static final int fontProviderFetchTimeout = 2130968829;
    public static final int fontProviderPackage = 2130968830;
    public static final int fontProviderQuery = 2130968831;
    public static final int fontStyle = 2130968832;
    public static final int fontVariationSettings = 2130968833;
    public static final int fontWeight = 2130968834;
    public static final int ttcIndex = 2130969131;
    
    /**
     * alpha gets its value here rather than at its declaration; the number is the same one stored
     * at ColorStateListItem[2], so changing one without the other breaks that index.
     */
    static
    {
      alpha = 2130968619;
    }
  }
  
  /**
   * View identifiers; entries sharing a name with TransitionResources.Ids carry the same number
   * there, for example action_container, so keep the two equal when editing either.
   */
  public static final class Id
  {
    public static final int action_container = 2131296278;
    public static final int action_divider = 2131296280;
    public static final int action_image = 2131296281;
    public static final int action_text = 2131296288;
    public static final int actions = 2131296291;
    public static final int async = 2131296313;
    public static final int blocking = 2131296350;
    public static final int chronometer = 2131296424;
    public static final int forever = 2131296642;
    public static final int icon = 2131296727;
    public static final int icon_group = 2131296728;
    public static final int info = 2131296788;
    public static final int italic = 2131296792;
    public static final int line1 = 2131296814;
    public static final int line3 = 2131296815;
    public static final int normal = 2131296956;
    public static final int notification_background = 2131296969;
    public static final int notification_main_column = 2131296970;
    public static final int notification_main_column_container = 2131296971;
    public static final int right_icon = 2131297188;
    public static final int right_side = 2131297189;
    public static final int tag_transition_group;
    public static final int tag_unhandled_key_event_manager;
    public static final int tag_unhandled_key_listeners;
    public static final int text = 2131297388;
    public static final int text2 = 2131297390;
    public static final int time = 2131297431;
    public static final int title = 2131297437;
    
    static
    {
      tag_transition_group = 2131297375;
      tag_unhandled_key_event_manager = 2131297376;
      tag_unhandled_key_listeners = 2131297377;
    }
  }
  
  public static final class Styleable
  {
    /**
     * Index constants are positions in the int[] tables: ColorStateListItem_android_color 0,
     * _android_alpha 1 and _alpha 2 follow the three entries of ColorStateListItem in order.
     */
    public static final int ColorStateListItem_alpha;
    public static final int ColorStateListItem_android_alpha;
    public static final int ColorStateListItem_android_color;
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle;
    public static final int FontFamilyFont_android_fontVariationSettings;
    public static final int FontFamilyFont_android_fontWeight;
    public static final int FontFamilyFont_android_ttcIndex;
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;
    /**
     * FontFamily indexes 0 to 5 line up with the six fontProvider attributes in Attr, in the same
     * order the FontFamily table lists them, from authority at 0 to query at 5.
     */
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int GradientColorItem_android_color;
    public static final int GradientColorItem_android_offset;
    /**
     * GradientColor indices are declared out of order, but each names one slot of the twelve-entry
     * GradientColor table, from startColor at 0 to endY at 11; none of these entries is defined in
     * this file.
     */
    public static final int GradientColor_android_centerColor = 7;
    public static final int GradientColor_android_centerX = 3;
    public static final int GradientColor_android_centerY = 4;
    public static final int GradientColor_android_endColor = 1;
    public static final int GradientColor_android_endX = 10;
    public static final int GradientColor_android_endY = 11;
    public static final int GradientColor_android_gradientRadius = 5;
    public static final int GradientColor_android_startColor = 0;
    public static final int GradientColor_android_startX = 8;
    public static final int GradientColor_android_startY = 9;
    public static final int GradientColor_android_tileMode = 6;
    public static final int GradientColor_android_type = 2;
    public static final int[] ColorStateListItem;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    public static final int[] GradientColor;
    public static final int[] GradientColorItem;
    
    static
    {
      ColorStateListItem_android_alpha = 1;
      ColorStateListItem_android_color = 0;
      ColorStateListItem_alpha = 2;
      // Together with android_font at 0, the FontFamilyFont android indices set here (fontWeight
      // 1, fontStyle 2, ttcIndex 3, fontVariationSettings 4) fill slots 0 to 4 of FontFamilyFont,
      // whose slots 5 to 9 repeat Attr values.
      FontFamilyFont_android_fontStyle = 2;
      FontFamilyFont_android_ttcIndex = 3;
      FontFamilyFont_android_fontVariationSettings = 4;
      FontFamilyFont_android_fontWeight = 1;
      GradientColorItem_android_color = 0;
      GradientColorItem_android_offset = 1;
      // Entries in each table rise in value; inserting one shifts every later slot, so the
      // matching index constants have to move with it.
      ColorStateListItem = new int[] { 16843173, 16843551, 2130968619 };
      FontFamily = new int[] { 2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130968831 };
      FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968824, 2130968832, 2130968833, 2130968834, 2130969131 };
      GradientColor = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
      // GradientColorItem begins with the same value as ColorStateListItem[0], and both tables
      // reach it through a color index set to 0.
      GradientColorItem = new int[] { 16843173, 16844052 };
    }
  }
  
  /**
   * Dimension identifiers whose values run consecutively, e.g. compat_control_corner_material at
   * 2131165300 is followed by the two compat_notification_large_icon_max values 2131165301 and
   * 2131165302 assigned in the static block below.
   */
  public static final class Dimen
  {
    public static final int compat_button_inset_horizontal_material = 2131165296;
    public static final int compat_button_inset_vertical_material = 2131165297;
    public static final int compat_button_padding_horizontal_material = 2131165298;
    public static final int compat_button_padding_vertical_material = 2131165299;
    public static final int compat_control_corner_material = 2131165300;
    public static final int compat_notification_large_icon_max_height;
    public static final int compat_notification_large_icon_max_width;
    public static final int notification_action_icon_size = 2131165432;
    public static final int notification_action_text_size = 2131165433;
    public static final int notification_big_circle_margin = 2131165434;
    public static final int notification_content_margin_start = 2131165435;
    public static final int notification_large_icon_height = 2131165436;
    public static final int notification_large_icon_width = 2131165437;
    public static final int notification_main_column_padding_top = 2131165438;
    public static final int notification_media_narrow_margin = 2131165439;
    public static final int notification_right_icon_size = 2131165440;
    public static final int notification_right_side_padding_top = 2131165441;
    public static final int notification_small_icon_background_padding = 2131165442;
    public static final int notification_small_icon_size_as_large = 2131165443;
    public static final int notification_subtext_size = 2131165444;
    public static final int notification_top_pad = 2131165445;
    public static final int notification_top_pad_large_text = 2131165446;
    
    static
    {
      compat_notification_large_icon_max_height = 2131165301;
      compat_notification_large_icon_max_width = 2131165302;
    }
  }
}
