/*
 * Shifts a java.awt.Point in place, adding or subtracting another point's x and y.
 */
package com.lanmelio.devs.core.util;

import java.awt.Point;

public class PointUtil {
  public static void translate(Point point, Point offset) {
    point.translate(offset.x, offset.y);
  }

  public static void negativeTranslate(Point point, Point offset) {
    point.translate(-offset.x, -offset.y);
  }
}
