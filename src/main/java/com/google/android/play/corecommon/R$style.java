/*
 * Holds the integer resource id of a transparent theme style.
 */
package com.google.android.play.corecommon;

public final class R$style {
  public static final int Theme_PlayCore_Transparent = 2131952235;

  private R$style() {}
}
