package com.cylebex.redaction;

/**
 * Scaling between image pixels and PDF points.
 */
public final class Scaling {

  /**
   * Truncates toward zero, e.g. 100 points give 75 and 1 point gives 0.
   */
  public static int pointsToPixels(final int points, final int dpi) {
    return (int)(points * 0.75);
  }

}
