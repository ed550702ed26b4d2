package com.bytedance.crash.npth;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.crash.npth";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 40201161;
  public static final String VERSION_NAME = "4.2.1-rc.111";
  public static final boolean OVERSEA = false;
  public static final String FLAVOR = "cnNoasanInnerLite";
  public static final String FLAVOR_region = "cn";
  public static final boolean ASAN = false;
  public static final String FLAVOR_asan = "noasan";
  public static final String FLAVOR_tob = "inner";
  public static final String FLAVOR_lite = "lite";
  public static final String BUILD_TYPE = "release";
}
