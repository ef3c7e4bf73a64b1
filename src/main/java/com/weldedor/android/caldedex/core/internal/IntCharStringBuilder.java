/*
 * Appends an int and a unit char, mutating the builder, and returns its full text; 5 and 's' on an
 * empty builder give "5s".
 */
package com.weldedor.android.caldedex.core.internal;

public final class IntCharStringBuilder {
  public static String appendIntAndChar(StringBuilder $this$appendIntAndChar, int num, char unit) {
    $this$appendIntAndChar.append(num);
    $this$appendIntAndChar.append(unit);
    return $this$appendIntAndChar.toString();
  }
}
