/*
 * Appends a long and a unit char, mutating the builder, and returns its full text; 90 and 'm' on
 * an empty builder give "90m".
 */
package com.weldedor.android.caldedex.core.internal;

public final class LongCharStringBuilder {
  public static String appendLongAndChar(StringBuilder $this$appendLongAndChar, long num, char unit) {
    $this$appendLongAndChar.append(num);
    $this$appendLongAndChar.append(unit);
    return $this$appendLongAndChar.toString();
  }
}
