/*
 * Holds 26 int constants, one per name, in a class used only as a home for static values. Each is
 * a static final int set from a literal, so Java treats it as a compile-time constant and copies
 * the value into every class that uses it. That lets it serve as a switch case label, but a
 * changed value reaches callers only once they are recompiled.
 */
package com.google.android.material;

public final class R$animator {
  public static final int design_appbar_state_list_animator = 2130837506;

  public static final int design_fab_hide_motion_spec = 2130837507;

  public static final int design_fab_show_motion_spec = 2130837508;

  /**
   * From here to the end, 23 values run without a gap from 2130837536 to 2130837558, each one more
   * than the line before. The three above run from 2130837506 to 2130837508.
   */
  public static final int linear_indeterminate_line1_head_interpolator = 2130837536;

  public static final int linear_indeterminate_line1_tail_interpolator = 2130837537;

  public static final int linear_indeterminate_line2_head_interpolator = 2130837538;

  public static final int linear_indeterminate_line2_tail_interpolator = 2130837539;

  public static final int m3_btn_elevated_btn_state_list_anim = 2130837540;

  public static final int m3_btn_state_list_anim = 2130837541;

  public static final int m3_card_elevated_state_list_anim = 2130837542;

  public static final int m3_card_state_list_anim = 2130837543;

  public static final int m3_chip_state_list_anim = 2130837544;

  public static final int m3_elevated_chip_state_list_anim = 2130837545;

  public static final int mtrl_btn_state_list_anim = 2130837546;

  public static final int mtrl_btn_unelevated_state_list_anim = 2130837547;

  public static final int mtrl_card_state_list_anim = 2130837548;

  public static final int mtrl_chip_state_list_anim = 2130837549;

  public static final int mtrl_extended_fab_change_size_collapse_motion_spec = 2130837550;

  public static final int mtrl_extended_fab_change_size_expand_motion_spec = 2130837551;

  public static final int mtrl_extended_fab_hide_motion_spec = 2130837552;

  public static final int mtrl_extended_fab_show_motion_spec = 2130837553;

  public static final int mtrl_extended_fab_state_list_animator = 2130837554;

  public static final int mtrl_fab_hide_motion_spec = 2130837555;

  public static final int mtrl_fab_show_motion_spec = 2130837556;

  public static final int mtrl_fab_transformation_sheet_collapse_spec = 2130837557;

  public static final int mtrl_fab_transformation_sheet_expand_spec = 2130837558;

  /**
   * This is the only constructor and it is private, so no instance can be made from outside and
   * the class cannot be subclassed.
   */
  private R$animator() {}
}
