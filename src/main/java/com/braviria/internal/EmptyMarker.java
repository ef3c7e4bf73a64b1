/*
 * A final class with no fields, methods or declared constructor.
 */
package com.braviria.internal;

public final class EmptyMarker {
}
