/*
 * Keeps a list of transaction and user-id pairs both in memory and in an encoded file, so a
 * transaction can be recognized as already recorded for a user. The constructor loads the file.
 * addTransaction appends a pair and rewrites the whole file. containsTransaction rereads the file
 * only while the in-memory list is empty. lock guards the list during lookups and additions.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

import java.nio.charset.Charset;

@Deprecated
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class TransactionStorage2 {

    private final Object lock = new Object();
    private MRGSList transactions;

    public TransactionStorage2() {
        Optional<MRGSList> optTransactions = loadTransactions();
        transactions = optTransactions.isPresent() ? optTransactions.get() : new MRGSList();
    }

    public String getStoragePath() {
        return MRGSFileManager.getPastboardPath() + "transactions.dat";
    }

    public void saveTransactions(MRGSList array) {
        MRGSLog.function();
        // A null or empty list is not written, so the file keeps its previous content.
        if (array != null && array.size() != 0) {
            byte[] sdp = MRGSJson.stringWithList(array).getBytes(Charset.forName("utf-8"));
            // Encoded with the key MRGSDefine supplies, and loadTransactions must decode with the
            // same key.
            sdp = MRGS.encode(sdp,
                    MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes());
            MRGSFileManager.writeFile(sdp, getStoragePath());
        }
    }

    public boolean containsTransaction(String transaction, String userId) {
        if (MRGSStringUtils.isEmpty(transaction) || MRGSStringUtils.isEmpty(userId)) {
            return false;
        }
        synchronized (lock) {
            // An empty list causes the file to be reread on every call until the list holds an
            // entry.
            if (transactions == null || transactions.size() == 0) {
                Optional<MRGSList> optTransactions = loadTransactions();
                transactions = optTransactions.isPresent() ? optTransactions.get() : new MRGSList();
            }

            // Built with the same two keys that addTransaction stores, so a match needs both the
            // transaction and the user id to be equal.
            MRGSMap data = new MRGSMap();
            data.addObject("transaction", transaction);
            data.addObject("userId", userId);

            return transactions.contains(data);
        }
    }

    public Optional<MRGSList> loadTransactions() {
        MRGSLog.function();
        byte[] sdp = MRGSFileManager.readFile(getStoragePath());
        // A null read yields empty, and callers then start from a new empty list.
        if (sdp == null) {
            return Optional.empty();
        }

        sdp = MRGS.decode(sdp, MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes());
        if (sdp == null) {
            MRGSLog.error(
                    "loadSkuDeveloperPayload can not decode payload");
            return Optional.empty();
        }
        String json = new String(sdp, Charset.forName("utf-8"));

        // A null from listWithString also ends up as empty.
        return Optional.ofNullable(MRGSJson.listWithString(json));
    }

    public void addTransaction(String transaction, String userId) {
        MRGSLog.function();
        if (!MRGSStringUtils.isEmpty(transaction)) {
            synchronized (lock) {
                MRGSMap data = new MRGSMap();
                data.addObject("transaction", transaction);
                data.addObject("userId", userId);

                // Duplicates are not checked: adding the same pair twice stores it twice, and the
                // file is rewritten each time.
                transactions.add(data);
                saveTransactions(transactions);
            }
        }
    }
}
