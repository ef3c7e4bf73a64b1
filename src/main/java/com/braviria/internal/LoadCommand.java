/*
 * A JSON command named "load" that carries no other data.
 */
package com.braviria.internal;

public final class LoadCommand extends JsonEvent {
    public LoadCommand() {
        super("load");
    }
}
