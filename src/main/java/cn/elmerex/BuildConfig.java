package cn.elmerex;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
