// Stand-in for the Didomi consent SDK (its servers and notice UI are not here). The events it fires.
package io.didomi.sdk.functionalinterfaces;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.ErrorEvent;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.HidePreferencesEvent;
import io.didomi.sdk.events.NoticeClickMoreInfoEvent;
import io.didomi.sdk.events.ReadyEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.events.ShowPreferencesEvent;

public interface DidomiEventListener {
    void ready(ReadyEvent event);

    void error(ErrorEvent event);

    void consentChanged(ConsentChangedEvent event);

    void showNotice(ShowNoticeEvent event);

    void hideNotice(HideNoticeEvent event);

    void showPreferences(ShowPreferencesEvent event);

    void hidePreferences(HidePreferencesEvent event);

    void noticeClickMoreInfo(NoticeClickMoreInfoEvent event);
}
