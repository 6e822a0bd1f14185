/*
 * Holds a single mutable static string naming the app's preferences.
 */
package com.ixvoro.clean.util;

public class AppConstants {

    public static String preferencesName = "com.ixvoro.clean.preferences";

}
