package com.pririfen.byddz.bdtf;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
