/*
 * Error code 10024 with its own message, which mask 4 keeps.
 */
package com.braviria.internal;

public final class BannerDestroyedException extends AptErrorBase {
    public BannerDestroyedException() {
        super("Banner is destroyed and cannot be reused. Create another banner instead.", 10024, 4);
    }
}
