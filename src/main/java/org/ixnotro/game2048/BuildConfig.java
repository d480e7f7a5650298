package org.ixnotro.game2048;

/**
 * Written by hand in place of the one that a Gradle debug build generates.
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
}
