// Stand-in for the Didomi consent SDK (its servers and notice UI are not here). Thrown by calls that need it initialized.
package io.didomi.sdk.exceptions;

public class DidomiNotReadyException extends Exception {
    public DidomiNotReadyException() {
        super("Didomi is not ready");
    }
}
