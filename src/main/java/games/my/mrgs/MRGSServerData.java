package games.my.mrgs;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.MRGSTransferManager;

/**
 * The game's data kept on the server for it. Once enabled (the SDK's start does it when the game
 * gives a delegate), loadData asks for it and the delegate gets it on the main thread.
 */
public final class MRGSServerData {

    private static final MRGSServerData INSTANCE = new MRGSServerData();

    private volatile boolean enabled = false;

    private MRGSServerData() {
    }

    @NonNull
    public static MRGSServerData getInstance() {
        return INSTANCE;
    }

    public void enable() {
        enabled = true;
    }

    public void loadData() {
        if (!enabled) {
            return;
        }
        MRGSMap request = new MRGSMap();
        request.put("GET", new MRGSMap("action", "ServerData"));
        request.put("POST", new MRGSMap());
        MRGSTransferManager.addToSendingBuffer(request);
    }

    public interface MRGSServerDataDelegate {
        void loadServerDataDidFinished(MRGSMap data);

        void loadPromoBannersDidFinished(MRGSMap data);
    }
}
