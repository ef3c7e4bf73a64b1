// Stand-in for the Didomi consent SDK (its servers and notice UI are not here).
package io.didomi.sdk.events;

public final class ErrorEvent {
    private final String errorMessage;

    public ErrorEvent(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
