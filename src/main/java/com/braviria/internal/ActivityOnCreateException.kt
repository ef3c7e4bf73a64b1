/*
 * Exception raised with error code 10025 when super#onCreate fails.
 */
package com.braviria.internal

public class ActivityOnCreateException(cause: Exception) : AptErrorBase(
    10025,
    "Couldn't call super#onCreate in BraviriaActivity",
    cause
)
