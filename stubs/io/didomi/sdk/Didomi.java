// Stand-in for the Didomi consent SDK, whose servers (the notice's configuration) and notice UI are
// not here. Its notice offers three purposes and two vendors. It becomes ready once initialized,
// unless a test made its servers unreachable (then it fires an error event); it shows its notice
// and preferences by firing their events, keeps the choice that a test's own call makes through
// them (agree or disagree to all, or save the preferences), and fires the events the app listens to.
package io.didomi.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.ErrorEvent;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.HidePreferencesEvent;
import io.didomi.sdk.events.ReadyEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.events.ShowPreferencesEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;
import io.didomi.sdk.functionalinterfaces.DidomiEventListener;
import io.didomi.sdk.models.CurrentUserStatus;
import io.didomi.sdk.models.UserStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class Didomi {
    private static final Didomi INSTANCE = new Didomi();
    private static final Set<String> PURPOSES = new HashSet<>(Arrays.asList("cookies", "create_ads_profile", "select_personalized_ads"));
    private static final Set<String> VENDORS = new HashSet<>(Arrays.asList("google", "c:googleana-4TXnJigR"));

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DidomiEventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<DidomiCallable> onReady = new ArrayList<>();
    private volatile String unreachable;
    private volatile boolean ready;
    private volatile boolean noticeVisible;
    private volatile boolean preferencesVisible;
    /** The enabled purposes and vendors; null until the user chose. */
    private volatile Set<String> enabledPurposes;
    private volatile Set<String> enabledVendors;

    public static Didomi getInstance() {
        return INSTANCE;
    }

    /** Didomi's servers can't be reached from now on (null: they can), so initializing fails. */
    public void setUnreachable(String reason) {
        unreachable = reason;
    }

    public void initialize(Application application, DidomiInitializeParameters parameters) {
        handler.post(() -> {
            if (ready) {
                return;
            }
            if (unreachable != null || parameters.apiKey == null || parameters.apiKey.isEmpty()) {
                fire(l -> l.error(new ErrorEvent(unreachable != null ? unreachable : "No API key")));
                return;
            }
            ready = true;
            fire(l -> l.ready(new ReadyEvent()));
            List<DidomiCallable> pending;
            synchronized (onReady) {
                pending = new ArrayList<>(onReady);
                onReady.clear();
            }
            for (DidomiCallable callable : pending) {
                call(callable);
            }
        });
    }

    private static void call(DidomiCallable callable) {
        try {
            callable.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void fire(Consumer<DidomiEventListener> event) {
        for (DidomiEventListener listener : listeners) {
            event.accept(listener);
        }
    }

    public void onReady(DidomiCallable callable) {
        synchronized (onReady) {
            if (!ready) {
                onReady.add(callable);
                return;
            }
        }
        call(callable);
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isConsentRequired() {
        return true;
    }

    public boolean shouldUserStatusBeCollected() {
        return ready && enabledPurposes == null;
    }

    public boolean isNoticeVisible() {
        return noticeVisible;
    }

    public boolean isPreferencesVisible() {
        return preferencesVisible;
    }

    public void addEventListener(DidomiEventListener listener) {
        listeners.add(listener);
    }

    public void removeEventListener(DidomiEventListener listener) {
        listeners.remove(listener);
    }

    /** Shows the notice in the activity, once ready, when the user has not chosen yet. */
    public void setupUI(FragmentActivity activity) {
        onReady(() -> {
            if (shouldUserStatusBeCollected()) {
                noticeVisible = true;
                fire(l -> l.showNotice(new ShowNoticeEvent()));
            }
        });
    }

    public void showPreferences(FragmentActivity activity, String view) {
        preferencesVisible = true;
        fire(l -> l.showPreferences(new ShowPreferencesEvent()));
    }

    /** The user agrees to all in the notice. */
    public void agreeToAll() {
        choose(PURPOSES, VENDORS);
    }

    /** The user disagrees to all in the notice. */
    public void disagreeToAll() {
        choose(Collections.emptySet(), Collections.emptySet());
    }

    /** The user saves the preferences with these purposes and vendors enabled, the others disabled. */
    public void savePreferences(Set<String> purposes, Set<String> vendors) {
        choose(purposes, vendors);
    }

    private void choose(Set<String> purposes, Set<String> vendors) {
        enabledPurposes = new HashSet<>(purposes);
        enabledVendors = new HashSet<>(vendors);
        if (noticeVisible) {
            noticeVisible = false;
            fire(l -> l.hideNotice(new HideNoticeEvent()));
        }
        if (preferencesVisible) {
            preferencesVisible = false;
            fire(l -> l.hidePreferences(new HidePreferencesEvent()));
        }
        fire(l -> l.consentChanged(new ConsentChangedEvent()));
    }

    private static UserStatus.Ids ids(Set<String> all, Set<String> enabled) {
        if (enabled == null) {
            return new UserStatus.Ids(Collections.emptySet(), Collections.emptySet());
        }
        Set<String> disabled = new HashSet<>(all);
        disabled.removeAll(enabled);
        return new UserStatus.Ids(new HashSet<>(enabled), disabled);
    }

    public UserStatus getUserStatus() throws DidomiNotReadyException {
        if (!ready) {
            throw new DidomiNotReadyException();
        }
        UserStatus.Ids none = new UserStatus.Ids(Collections.emptySet(), Collections.emptySet());
        UserStatus.Ids vendors = ids(VENDORS, enabledVendors);
        return new UserStatus(new UserStatus.Purposes(ids(PURPOSES, enabledPurposes), none),
                new UserStatus.Vendors(vendors, none, vendors));
    }

    public CurrentUserStatus getCurrentUserStatus() throws DidomiNotReadyException {
        UserStatus status = getUserStatus();
        Map<String, Boolean> purposes = new LinkedHashMap<>();
        for (String purpose : PURPOSES) {
            purposes.put(purpose, status.getPurposes().getConsent().getEnabled().contains(purpose));
        }
        Map<String, Boolean> vendors = new LinkedHashMap<>();
        for (String vendor : VENDORS) {
            vendors.put(vendor, status.getVendors().getConsent().getEnabled().contains(vendor));
        }
        return new CurrentUserStatus(purposes, vendors);
    }

    /** Forgets the user's choice. */
    public void reset() throws DidomiNotReadyException {
        if (!ready) {
            throw new DidomiNotReadyException();
        }
        enabledPurposes = null;
        enabledVendors = null;
    }
}
