/*
 * Keeps a process-wide, timestamped text log of billing events in memory and can send it to the
 * server as an exception report. The static log helpers write each line both to the shared buffer
 * and to MRGSLog. sendToServer prepends a description, queues the buffer text through
 * MRGSTransferManager and then empties the buffer. The force flag set by setSendForce makes the
 * next clear send the buffered text before discarding it.
 */
package games.my.mrgs.billing.internal;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.billing.MRGSBillingProduct;
import games.my.mrgs.internal.MRGSTransferManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Set;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGSPayLog {
    private static final String TAG = "MRGSPayLog";

    private static MRGSPayLog _instance = null;
    /**
     * Shared by all callers through the singleton; add, clear and sendToServer, the methods that
     * touch it, are synchronized on the instance.
     */
    private final StringBuffer _buff = new StringBuffer();
    private boolean _sendForce = false;

    private MRGSPayLog() {
    }

    /**
     * Renders each key as "key"="value" followed by a comma and a space. For example, a bundle
     * holding a=1 gives "a"="1", with the trailing separator, and an empty bundle gives the empty
     * string.
     */
    static String convert(final Bundle bundle) {
        if (bundle == null) {
            return "(null)";
        } else {
            Set<String> bkeys = bundle.keySet();
            StringBuilder buff = new StringBuilder();
            for (String k : bkeys) {
                buff.append('"').append(k).append("\"=\"").append(bundle.get(k)).append("\", ");
            }
            return buff.toString();
        }
    }

    /**
     * Lazily creates the singleton; the static synchronized modifier keeps two threads from each
     * building one.
     */
    synchronized
    public static MRGSPayLog instance() {
        if (_instance == null) {
            _instance = new MRGSPayLog();
        }
        return _instance;
    }

    public static void log(final String prefix, final String message) {
        instance().add(prefix, message);
        MRGSLog.d(prefix + message);
    }

    public static void setSendForce() {
        instance().sendForce(true);
    }

    public synchronized void add(final String prefix, final String message) {
        final Calendar currentTime = Calendar.getInstance();
        final SimpleDateFormat formatter = new SimpleDateFormat("[yyyy:MM:dd HH:mm:ss] ");
        final String dateNow = formatter.format(currentTime.getTime());
        Log.d(TAG, "add: " + "[" + prefix + "]: " + message);
        // Each entry is one line: a date stamp, the process id, " - ", then [prefix]:message.
        _buff.append(dateNow)
                .append(android.os.Process.myPid())
                .append(" - ")
                .append("[").append(prefix).append("]:").append(message)
                .append("\n");
    }

    public synchronized void clear() {
        // The forced send happens before the buffer is dropped, so its text still reaches the
        // server. The flag is then reset, so only the next clear is forced.
        if (isSendForce()) {
            sendToServer("Force send info");
            sendForce(false);
        }
        _buff.setLength(0);
    }

    public synchronized boolean isSendForce() {
        return _sendForce;
    }

    public synchronized void sendForce(boolean send) {
        _sendForce = send;
    }

    public synchronized void sendToServer(final String description) {
        _buff.insert(0, description + "\n");

        MRGSMap requestMap = new MRGSMap();
        requestMap.put("GET", new MRGSMap("action", "HandleException"));
        MRGSMap postMap = new MRGSMap();
        postMap.put("Description", _buff.toString());
        postMap.put("Reason", "MRGSPayLog");
        requestMap.put("POST", postMap);

        // The buffer is emptied once its text has been copied into the request, so each entry goes
        // out with only one report.
        _buff.setLength(0);

        MRGSTransferManager.addToSendingBuffer(requestMap);
    }

    public static void log(final String prefix, final String message,
                           final MRGSBillingProduct purchaseItem) {
        String purItem = purchaseItem == null ? "MRGSPurchaseItem is (null)" : purchaseItem.toString();

        MRGSPayLog.instance().add(prefix, message + " " + purItem);
        MRGSLog.d(prefix + message + " " + purItem);
    }
}
