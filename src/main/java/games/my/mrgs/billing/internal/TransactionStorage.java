/*
 * Remembers transactions that have already been validated, keyed by transaction id, so a repeat
 * check for the same transaction and user can be answered locally. Entries live in a concurrent
 * map and are written to a file as an encoded JSON array. The map is filled from the file on the
 * first lookup, after migrate has brought the file to the current format version. A stored entry
 * counts only for the user it was saved with, and only until it expires: at its validation expiry
 * time, or else six days after its timestamp.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.functions.Provider;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class TransactionStorage {

    /**
     * In-memory copy of the stored transactions; each saveTransaction rewrites the whole file from
     * it.
     */
    @NonNull
    private final Map<String, ValidatedTransaction> transactions =
            new ConcurrentHashMap<>();
    /**
     * Source of the current time compared with a validation's expiry time; a value of zero or less
     * makes isNotExpired fall back to the timestamp TTL.
     */
    @NonNull
    private final Provider<Long> nowProvider;
    private static final String VERSION_KEY = "billing.transaction_storage_version";

    /**
     * Six days, that is 518400 seconds, compared with MRGS.timeUnix() minus the stored timestamp.
     */
    private final static long TRANSACTION_TTL_SECONDS = TimeUnit.DAYS.toSeconds(6);

    private final static Version CURRENT_VERSION = Version.V2;

    // Storage key material, XOR-masked by position.
    private static final int[] XOR_KEY_BYTES = {0, 0, 0, 0, 0, 0, 0, 0};

    public TransactionStorage(@NonNull Provider<Long> nowProvider) {
        this.nowProvider = nowProvider;
    }

    @NonNull
    private Version readVersion() {
        // A missing setting defaults to V1's number. The stored number maps to a Version by
        // position: 1 gives V1 and 2 gives V2, while 0 or 3 would index out of range and fall back
        // to V1 through the catch.
        int userDefaultsVersion
                = MRGS.getUserDefaults(VERSION_KEY, Version.V1.ver);

        try {
            return Version.values()[userDefaultsVersion - 1];
        } catch (Exception e) {
            return Version.V1;
        }
    }

    @NonNull
    private String getStoragePath() {
        return MRGSFileManager.getPastboardPath() + "transactions.dat";
    }

    /**
     * Encodes the given transactions and writes them to device storage.
     *
     * @param transactions Transactions to save.
     */
    @VisibleForTesting
    public void saveTransactions(@NonNull Map<String, ValidatedTransaction> transactions) {
        // An empty map writes nothing, leaving any existing file as it is.
        if (transactions.isEmpty()) {
            return;
        }

        JSONArray transactionArray = new JSONArray();
        for (ValidatedTransaction transaction : transactions.values()) {
            try {
                // A transaction that can't be serialized is logged and left out; the others are
                // still written.
                transactionArray.put(transaction.toJson());
            } catch (JSONException error) {
                MRGSLog.error("MRGSBilling couldn't save transaction, cause: " + error);
            }
        }

        byte[] rawData = transactionArray.toString().getBytes(Charset.forName("utf-8"));

        byte[] encodedData = MRGS.encode(rawData, getKeyString().getBytes());
        MRGSFileManager.writeFile(encodedData, getStoragePath());
    }

    /**
     * Gets saved transactions as list.
     *
     * @return Returns list of transactions.
     */
    @VisibleForTesting
    @NonNull
    List<ValidatedTransaction> getTransactionList() {
        return new ArrayList<>(transactions.values());
    }

    /**
     * Load saved transactions into memory.
     */
    @VisibleForTesting
    void loadTransactions() {
        // migrate to current version if needed
        migrate(CURRENT_VERSION);

        // putAll merges rather than replaces, so entries already in memory stay unless the file
        // holds the same transaction id.
        transactions.putAll(readTransactionsFromDisk());
    }

    /**
     * Reads saved transactions from device storage.
     *
     * @return Returns map with transactions.
     */
    @VisibleForTesting
    @NonNull
    public Map<String, ValidatedTransaction> readTransactionsFromDisk() {

        Map<String, ValidatedTransaction> localTransactions = new HashMap<>();
        byte[] encodedData = MRGSFileManager.readFile(getStoragePath());

        // A missing file and an undecodable file both give an empty map.
        if (encodedData == null) {
            return localTransactions;
        }

        byte[] rawData = MRGS.decode(encodedData, getKeyString().getBytes());
        if (rawData == null) {
            MRGSLog.d("MRGSBilling couldn't decode transactions");
            return localTransactions;
        }

        String transactionsJson = new String(rawData, Charset.forName("utf-8"));

        try {
            JSONArray transactionArray = new JSONArray(transactionsJson);
            for (int i = 0, c = transactionArray.length(); i < c; i++) {
                try {
                    JSONObject transactionJSON = transactionArray.getJSONObject(i);
                    ValidatedTransaction transaction = new ValidatedTransaction(transactionJSON);
                    // Keyed by transaction id, so if two entries share an id, the later one wins.
                    // A malformed entry is skipped without losing the rest.
                    localTransactions.put(transaction.getTransactionId(), transaction);
                } catch (Exception error) {
                    MRGSLog.error("MRGSBilling couldn't parse transaction, cause: " + error);
                }
            }
        } catch (JSONException error) {
            MRGSLog.error("MRGSBilling couldn't read transactions, cause: " + error);
        }

        return localTransactions;
    }

    public synchronized void saveTransaction(@NonNull ValidatedTransaction transaction) {
        // Transactions with an empty id are ignored, since the id is both the map key and the
        // lookup key.
        if (MRGSStringUtils.isNotEmpty(transaction.getTransactionId())) {
            transactions.put(transaction.getTransactionId(), transaction);
            saveTransactions(transactions);
        }
    }

    /**
     * Checks if transaction valid or not. Validity determined locally by transactionId + userId pair
     * and saved transaction timestamp.
     *
     * @param transactionId Transaction ID to check validity.
     * @param userId User ID to check validity.
     * @return Returns true if transaction memorized locally and valid, otherwise false.
     */
    public synchronized boolean hasValidTransaction(String transactionId, String userId) {
        if (MRGSStringUtils.isEmpty(transactionId) || MRGSStringUtils.isEmpty(userId)) {
            return false;
        }

        // Loads lazily: while the map is empty, each lookup rereads the file.
        if (transactions.isEmpty()) {
            loadTransactions();
        }

        ValidatedTransaction transaction = transactions.get(transactionId);

        // Both the id and the user must match; an entry saved for another user is treated as
        // absent.
        return transaction != null && transaction.getUserId().equals(userId)
                && isNotExpired(transaction);
    }

    @Nullable
    public synchronized ValidatedTransaction findTransaction(String transactionId, String userId) {
        if (MRGSStringUtils.isEmpty(transactionId) || MRGSStringUtils.isEmpty(userId)) {
            return null;
        }

        if (transactions.isEmpty()) {
            loadTransactions();
        }

        ValidatedTransaction transaction = transactions.get(transactionId);

        return transaction != null && transaction.getUserId().equals(userId)
                && isNotExpired(transaction) ? transaction : null;
    }

    /**
     * Checks is transaction expired or not.
     *
     * @param transaction Transaction to check.
     * @return Returns false if not valid, otherwise true.
     */
    private boolean isNotExpired(@NonNull ValidatedTransaction transaction) {
        long now = nowProvider.get();
        long expiryTime = new ValidationResultV2(transaction).getExpiryTime();
        // Prefers the validation result's expiry time when both it and now are positive; for
        // example, now 1000 with expiry 900 gives false. Otherwise the entry stays valid while
        // fewer than TRANSACTION_TTL_SECONDS have passed since its stored timestamp.
        if (now > 0 && expiryTime > 0) {
            return expiryTime > now;
        }

        return MRGS.timeUnix() - transaction.getTimestamp() < TRANSACTION_TTL_SECONDS;
    }

    @NonNull
    private String getKeyString() {
        StringBuilder key = new StringBuilder();

        for (int i = 0; i < XOR_KEY_BYTES.length; ++i) {
            // Each table entry is XORed with 39 plus its index to give one character of the key
            // string passed to encode and decode.
            key.append((char) (XOR_KEY_BYTES[i] ^ (39 + i)));
        }

        return key.toString();
    }

    /**
     * Check version and migration.
     *
     * @param targetVersion Target version for migration.
     */
    @VisibleForTesting
    void migrate(@NonNull Version targetVersion) {
        Version realVersion = readVersion();

        // There is nothing to migrate when the version already matches or no file exists. The
        // stored version is still raised, so later loads skip this check.
        if (realVersion == targetVersion || !MRGSFileManager.existFile(this.getStoragePath())) {
            MRGSLog.d("MRGSBilling - transaction storage is up-to-date");

            if (realVersion.ver < targetVersion.ver) {
                MRGS.setUserDefaults(VERSION_KEY, targetVersion.ver);
            }

            return;
        }

        String migrationStatus = "start migration from " + realVersion.ver + " to " + targetVersion.ver;
        MRGSLog.d("MRGSBilling - transaction storage: " +  migrationStatus);

        if (realVersion == Version.V1) {
            MRGSLog.d("MRGSBilling - transaction storage: migrate from v1 to v2");

            // The V1 file is deleted, so V1 transactions are dropped rather than converted. If
            // deletion fails, the version stays V1 and the next load tries again.
            boolean migrationStatusSuccess =
                    MRGSFileManager.deleteFileSilently(new File(this.getStoragePath()));

            if (migrationStatusSuccess) {
                MRGSLog.d("MRGSBilling - transaction storage: migration completed");
                MRGS.setUserDefaults(VERSION_KEY, Version.V2.ver);
            }

            return;
        }

        // Any other mismatch just records the target version and leaves the file untouched.
        MRGSLog.d("MRGSBilling - transaction storage: migration completed");
        MRGS.setUserDefaults(VERSION_KEY, targetVersion.ver);
    }

    enum Version {
        V1(1),
        V2(2);

        final int ver;

        Version(int ver) {
            this.ver = ver;
        }
    }
}
