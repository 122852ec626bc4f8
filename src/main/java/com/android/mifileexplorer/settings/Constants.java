/*
 * Declares an empty class with no members.
 */
package com.android.mifileexplorer.settings;

public class Constants {
}
