/*
 * Receives old and new version numbers; the method body does nothing.
 */
package com.privenex.screenshield.utils;

public class UpdateUtil {

  public static void runUpdates(int oldVersion, int newVersion) {
  }
}
