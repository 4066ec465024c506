/*
 * Static helpers that print the current call stack, sleep while swallowing interruption, and read
 * wall-clock milliseconds.
 */
package com.lanmelio.devs.core.util;

public class Util {
  public static void printStackTrace() {
    try {
      // Throwing and catching a new exception is how the current call stack gets printed to
      // standard error.
      throw new Exception();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException ex) {
    }
  }

  public static void sleep(Thread thread, long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException ex) {
    }
  }

  public static long time() {
    return System.currentTimeMillis();
  }
}
