// Stand-in for the Didomi consent SDK (its servers and notice UI are not here). Work to run once it is ready.
package io.didomi.sdk.functionalinterfaces;

public interface DidomiCallable {
    void call() throws Exception;
}
