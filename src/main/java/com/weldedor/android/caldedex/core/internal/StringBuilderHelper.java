/*
 * Appends a boolean and then a character to the builder, and returns the builder's whole text.
 */
package com.weldedor.android.caldedex.core.internal;

public final class StringBuilderHelper {
   public static String appendFlagAndChar(StringBuilder sb, boolean flag, char ch) {
      sb.append(flag);
      sb.append(ch);
      // For a builder holding "a", true and ';' give "atrue;". The builder itself is changed.
      return sb.toString();
   }
}
