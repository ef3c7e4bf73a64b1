/*
 * Appends the list's toString and then the separator char, and returns the builder's whole
 * contents; for example, [1, 2] with ',' gives "[1, 2],".
 */
package com.weldedor.android.caldedex.core.internal;

import java.util.List;

public final class ListAppenderKt {
    public static final String appendWithSeparator(StringBuilder sb, List list, char c) {
        sb.append(list);
        sb.append(c);
        return sb.toString();
    }
}
