/*
 * Holds the integer resource id of the app name string.
 */
package com.example.npth_repair;

public final class R$string {
  public static final int app_name = 2131886108;

  private R$string() {}
}
