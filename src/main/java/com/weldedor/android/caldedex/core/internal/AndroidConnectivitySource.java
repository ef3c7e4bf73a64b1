/*
 * Keeps an app-wide online flag in a StateFlow that is fed by ConnectivityManager network
 * callbacks. initialize seeds the flag from the current connection and then registers
 * networkCallback for networks with the internet capability. The callback methods keep
 * activeNetworks as the set of networks whose capabilities report validated internet.
 * updateConnectivity sets the flag to whether that set is non-empty and changes it only when the
 * value differs. The initialized guard is reset when the manager is missing or registration
 * throws, so a later initialize call can retry.
 */
package com.weldedor.android.caldedex.core.internal;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger;

import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import org.jetbrains.annotations.NotNull;

/**
 * Tracks connectivity changes through ConnectivityManager and exposes the online state as a
 * StateFlow.
 *
 * <p>A network counts as online while its capabilities report validated internet.</p>
 */
public final class AndroidConnectivitySource implements ConnectivityProvider {

    /**
     * Starts as true, so the source reports online before initialize has run.
     */
    @NotNull
    public final MutableStateFlow<Boolean> connectedState = StateFlowKt.MutableStateFlow(Boolean.TRUE);
    /**
     * The same flow object as connectedState, handed out typed as a read-only StateFlow by
     * getConnectedFlow.
     */
    @NotNull
    public final MutableStateFlow<Boolean> connectedFlow = connectedState;

    @NotNull
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Networks are added and removed by identity as callbacks arrive, and a repeated capability
     * callback for the same network leaves a single entry.
     */
    @NotNull
    public final LinkedHashSet<Network> activeNetworks = new LinkedHashSet<>();
    @NotNull
    public final ConnectivityNetworkCallback networkCallback = new ConnectivityNetworkCallback();

    @Override
    @NotNull
    public StateFlow<Boolean> getConnectedFlow() {
        return connectedFlow;
    }

    @Override
    public boolean isOnline() {
        return connectedState.getValue().booleanValue();
    }

    @Override
    public void initialize(@NotNull Application application) {
        // compareAndSet lets only the first caller through while initialized is false; any later
        // call logs and returns without registering twice.
        if (!initialized.compareAndSet(false, true)) {
            CaldeDexLogger.INSTANCE.debug_brL6HTI(ConnectivityLogTags.CONNECTIVITY, () -> getAlreadyInitializedMessage());
            return;
        }

        // "connectivity" is the Context.CONNECTIVITY_SERVICE name. The instanceof check turns a
        // missing or unexpected service into null instead of throwing.
        Object systemService = application.getSystemService("connectivity");
        ConnectivityManager connectivityManager = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
        // Seeding gives collectors a correct value before the first callback; without a manager
        // the flag becomes false.
        connectedState.setValue((connectivityManager != null) && NetworkCapabilityChecker.isConnected(connectivityManager));

        CaldeDexLogger.INSTANCE.debug_brL6HTI(ConnectivityLogTags.CONNECTIVITY, () -> getInitialConnectedMessage(AndroidConnectivitySource.this));
        if (connectivityManager == null) {
            // Clearing the guard lets a later initialize attempt run the full setup again.
            initialized.set(false);
            CaldeDexLogger.INSTANCE.warning_brL6HTI(ConnectivityLogTags.CONNECTIVITY, () -> getNullManagerMessage());
            return;
        }

        // The request filters only on the internet capability; whether the network is validated is
        // checked per callback in onCapabilitiesChanged.
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

        try {
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
            CaldeDexLogger.INSTANCE.debug_brL6HTI(ConnectivityLogTags.CONNECTIVITY, () -> getRegisteredMessage());
        } catch (Throwable throwable) {
            // After a failed registration the flag keeps its seeded value and never changes until
            // initialize succeeds.
            initialized.set(false);
            CaldeDexLogger.INSTANCE.warning_brL6HTI(ConnectivityLogTags.CONNECTIVITY, () -> getRegisterFailureMessage(throwable));
        }
    }

    public static String getInitialConnectedMessage(AndroidConnectivitySource connectivitySource) {
        return "AndroidConnectivitySource initialize: initialConnected=" + connectivitySource.connectedState.getValue().booleanValue();
    }

    /**
     * Exits early when the value is unchanged, so repeated callbacks neither reassign the flow nor
     * log. For example, with two validated networks, losing one leaves the set non-empty and
     * nothing is logged.
     */
    public void updateConnectivity(String source, boolean newConnected) {
        boolean currentConnected = connectedState.getValue().booleanValue();
        if (currentConnected == newConnected) {
            return;
        }

        connectedState.setValue(newConnected);
        CaldeDexLogger.INSTANCE.debug_brL6HTI(ConnectivityLogTags.CONNECTIVITY, () -> getConnectivityChangedMessage(newConnected, source));
    }

    public static String getConnectivityChangedMessage(boolean newConnected, String source) {
        return "Connectivity changed: online=" + newConnected + " (" + source + ").";
    }

    public static String getAlreadyInitializedMessage() {
        return "AndroidConnectivitySource already initialized. Skipping re-initialization.";
    }

    public static String getNullManagerMessage() {
        return "AndroidConnectivitySource initialize: ConnectivityManager is null.";
    }

    public static String getRegisteredMessage() {
        return "AndroidConnectivitySource initialize: registered internet network callback.";
    }

    public final class ConnectivityNetworkCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(@NotNull Network network) {
            // Only logs, because a network counts as online only once onCapabilitiesChanged
            // reports validated internet for it.
            CaldeDexLogger.INSTANCE.debug_brL6HTI(ConnectivityLogTags.CONNECTIVITY, () -> "NetworkCallback.onAvailable(" + network + ").");
        }

        @Override
        public void onCapabilitiesChanged(
                @NotNull Network network,
                @NotNull NetworkCapabilities networkCapabilities
        ) {
            boolean hasValidatedInternet = NetworkCapabilityChecker.hasValidatedInternet(networkCapabilities);
            CaldeDexLogger.INSTANCE.debug_brL6HTI(ConnectivityLogTags.CONNECTIVITY, () -> getCapabilitiesChangedMessage(network, hasValidatedInternet));
            // A network that loses validation is removed here, so the flag can turn false without
            // any onLost callback.
            if (hasValidatedInternet) {
                activeNetworks.add(network);
            } else {
                activeNetworks.remove(network);
            }
            updateConnectivity("onCapabilitiesChanged", !activeNetworks.isEmpty());
        }

        @Override
        public void onLost(@NotNull Network network) {
            CaldeDexLogger.INSTANCE.debug_brL6HTI(ConnectivityLogTags.CONNECTIVITY, () -> "NetworkCallback.onLost(" + network + ").");
            // Removing a network that was never validated is harmless; the flag is then recomputed
            // from what remains.
            activeNetworks.remove(network);
            updateConnectivity("onLost", !activeNetworks.isEmpty());
        }

        @Override
        public void onUnavailable() {
            CaldeDexLogger.INSTANCE.debug_brL6HTI(ConnectivityLogTags.CONNECTIVITY, () -> getUnavailableMessage());
            // Clearing the set always makes the computed value false, so the flag turns offline if
            // it was online.
            activeNetworks.clear();
            updateConnectivity("onUnavailable", !activeNetworks.isEmpty());
        }

        public String getCapabilitiesChangedMessage(Network network, boolean hasValidatedInternet) {
            return "NetworkCallback.onCapabilitiesChanged(" + network + ") hasValidatedInternet=" + hasValidatedInternet + ".";
        }

        public String getUnavailableMessage() {
            return "NetworkCallback.onUnavailable().";
        }
    }

    public static String getRegisterFailureMessage(Throwable throwable) {
        return "AndroidConnectivitySource initialize: failed to register network callback: " + throwable.getMessage();
    }
}
