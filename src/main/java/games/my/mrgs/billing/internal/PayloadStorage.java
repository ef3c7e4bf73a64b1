/*
 * Keeps a per-product developer payload, tagged with the user who started the purchase, in an
 * encoded file so it survives restarts. putPayload wraps the payload and current user id into a
 * JSON string, stores it under the SKU in an in-memory map and rewrites the whole file. getPayload
 * and retrieveUserFromPayload read the map and unwrap one of the two fields. The map is read from
 * disk on first use and then cached for the object's lifetime.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.optional.Optional;

import java.nio.charset.Charset;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class PayloadStorage {

    /**
     * Empty until the first read or write. After that it always holds a map, an empty one when the
     * file is missing or unreadable, so the file is not read again.
     */
    private Optional<MRGSMap> payloads = Optional.empty();

    @NonNull
    private Optional<String> getDeveloperPayload(@Nullable String sku) {
        if (!payloads.isPresent()) {
            Optional<MRGSMap> optionalPayloads = loadSkuDeveloperPayload();
            payloads = Optional.of(optionalPayloads.orElse(new MRGSMap()));
        }

        MRGSLog.d("MRGSBilling getDeveloperPayload " + payloads.get());
        if (sku != null) {
            // A SKU with no entry yields an empty Optional.
            return Optional.ofNullable((String) payloads.get().get(sku));
        } else {
            return Optional.empty();
        }
    }

    private String getPayloadPath() {
        return MRGSFileManager.getPastboardPath() + "developerPayload.dat";
    }

    /**
     * Загрузка строки определенного ID покупки из файла.
     * @return MRGSMap для декодированной строки
     */
    private Optional<MRGSMap> loadSkuDeveloperPayload() {
        MRGSLog.function();
        byte[] encodedData = MRGSFileManager.readFile(getPayloadPath());
        if (encodedData == null) {
            return Optional.empty();
        }
        byte[] skuDeveloperPayload = MRGS.decode(encodedData, MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes());
        // A decode failure is logged and treated like a missing file.
        if (skuDeveloperPayload == null) {
            MRGSLog.error("loadSkuDeveloperPayload can not decode payload");
            return Optional.empty();
        }
        return Optional.ofNullable(MRGSJson.mapWithString(new String(skuDeveloperPayload, Charset.forName("utf-8"))));
    }

    /**
     * Сохранение строки определенного ID покупки в файл.
     */
    private void saveSkuDeveloperPayloads() {
        if (payloads == null || !payloads.isPresent()) {
            return;
        }
        // Serializes the whole map, so each save replaces every stored SKU entry in the file.
        byte[] encodedData = MRGS.encode(payloads.get().asJsonString().getBytes(Charset.forName("utf-8")),
                MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes());
        MRGSFileManager.writeFile(encodedData, getPayloadPath());
    }

    @NonNull
    public Optional<String> getPayload(@Nullable String sku) {
        MRGSLog.function();
        Optional<String> devPayload = getDeveloperPayload(sku);
        if (devPayload.isPresent()) {
            // Stored values are expected to be the wrapper JSON; a value that doesn't parse as a
            // JSON object is returned as stored.
            MRGSMap developerPayloadMap = MRGSJson.mapWithString(devPayload.get());
            if (developerPayloadMap != null) {
                MRGSLog.d("MRGSBilling getOriginalDeveloperPayload: "
                        + developerPayloadMap.get("developerPayload"));
                return Optional.ofNullable((String) developerPayloadMap.get("developerPayload"));
            }

            return devPayload;
        } else {
            MRGSLog.d("MRGSBilling getOriginalDeveloperPayload " + "no payload found for sku: " + sku);
        }
        return devPayload;
    }

    public void putPayload(@Nullable String sku, @Nullable String originalDeveloperPayload) {
        Optional<String> userId = MRGSUsers.getInstance().getCurrentUserIdOptional();

        if (sku == null) {
            MRGSLog.d("MRGSBilling putDeveloperPayload sku is null");
            return;
        }

        // For example, SKU gem_pack with payload abc and current user 42 is stored as a JSON
        // string holding userId 42 and developerPayload abc. A later getPayload(gem_pack) then
        // returns abc, and retrieveUserFromPayload(gem_pack) returns 42.
        MRGSMap developerPayloadWrapper = new MRGSMap();
        // When there is no current user, or the payload is null, the empty string is stored
        // instead, so both fields are always present.
        developerPayloadWrapper.setObject("userId", userId.orElse(""));
        developerPayloadWrapper.setObject("developerPayload", originalDeveloperPayload != null ? originalDeveloperPayload : "");
        String stringDeveloperPayload = developerPayloadWrapper.asJsonString();

        if (!payloads.isPresent()) {
            Optional<MRGSMap> optionalPayloads = loadSkuDeveloperPayload();
            payloads = Optional.of(optionalPayloads.orElse(new MRGSMap()));
        }
        // A later put for the same SKU overwrites the earlier payload.
        payloads.get().put(sku, stringDeveloperPayload);
        MRGSLog.d("MRGSBilling putDeveloperPayload: " + originalDeveloperPayload + " for sku: " + sku);

        saveSkuDeveloperPayloads();
    }

    @NonNull
    public Optional<String> retrieveUserFromPayload(@Nullable String sku) {
        Optional<String> developerPayload = getDeveloperPayload(sku);
        if (developerPayload.isPresent()) {
            MRGSMap developerPayloadMap = MRGSJson.mapWithString(developerPayload.get());
            if (developerPayloadMap != null) {
                return Optional.ofNullable((String) developerPayloadMap.get("userId"));
            }
        }
        return developerPayload;
    }
}
