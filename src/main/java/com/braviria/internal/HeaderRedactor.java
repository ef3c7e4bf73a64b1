/*
 * Holds the header names to redact, matched without regard to case, so "authorization" and
 * "COOKIE" both count as members of the set.
 */
package com.braviria.internal;

import java.util.TreeSet;

public final class HeaderRedactor {
    public final TreeSet redactedHeaders;

    public HeaderRedactor() {
        TreeSet treeSet = new TreeSet(String.CASE_INSENSITIVE_ORDER);
        treeSet.add("Authorization");
        treeSet.add("Cookie");
        this.redactedHeaders = treeSet;
    }
}
