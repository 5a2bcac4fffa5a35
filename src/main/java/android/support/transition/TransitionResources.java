/*
 * Holds view identifiers for transition support as int constants, except
 * save_non_transition_alpha, transition_current_scene and transition_layout_save, which the static
 * block assigns so other classes read them at run time. Names shared with Resources.Id, such as
 * action_container or title, carry identical values there. The remaining names, like ghost_view,
 * parent_matrix and the transition_ entries, appear only here.
 */
package android.support.transition;

public final class TransitionResources
{
  /**
   * Entries are alphabetical and their values rise with that order, for example save_image_matrix
   * 2131297198, save_non_transition_alpha 2131297199, save_scale_type 2131297200.
   */
  public static final class Ids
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
    public static final int ghost_view = 2131296665;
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
    public static final int parent_matrix = 2131297037;
    public static final int right_icon = 2131297188;
    public static final int right_side = 2131297189;
    public static final int save_image_matrix = 2131297198;
    public static final int save_non_transition_alpha;
    public static final int save_scale_type = 2131297200;
    public static final int tag_transition_group = 2131297375;
    public static final int tag_unhandled_key_event_manager = 2131297376;
    public static final int tag_unhandled_key_listeners = 2131297377;
    public static final int text = 2131297388;
    public static final int text2 = 2131297390;
    public static final int time = 2131297431;
    public static final int title = 2131297437;
    public static final int transition_current_scene;
    public static final int transition_layout_save;
    public static final int transition_position = 2131297459;
    public static final int transition_scene_layoutid_cache = 2131297460;
    public static final int transition_transform = 2131297461;
    
    /**
     * These three values sit between neighbours with inline values: transition_current_scene
     * 2131297457 and transition_layout_save 2131297458 come right before transition_position
     * 2131297459.
     */
    static
    {
      save_non_transition_alpha = 2131297199;
      transition_current_scene = 2131297457;
      transition_layout_save = 2131297458;
    }
  }
}
