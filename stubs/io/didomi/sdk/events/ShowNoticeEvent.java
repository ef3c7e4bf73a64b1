// Stand-in for the Didomi consent SDK (its servers and notice UI are not here).
package io.didomi.sdk.events;

public final class ShowNoticeEvent {
}
