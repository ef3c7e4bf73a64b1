/*
 * Keeps the single current user for the SDK. The user map lives in memory, is saved encoded to a
 * file under the pasteboard path, and is loaded lazily from that file on first access. setUserId
 * creates or refreshes the entry, notifies the user-change flow and saves it; only after a
 * successful save does it queue a userLogin request and any email stored by setEmail before login.
 * logoutCurrentUser clears both memory and file. setUserId and logoutCurrentUser change the
 * current user under the instance lock, and the other senders build GET/POST request maps for the
 * transfer buffer.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSArchive;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSServerData;
import games.my.mrgs.MRGSUser;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

import java.io.File;
import java.util.UUID;

import kotlinx.coroutines.flow.SharedFlow;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSUsersImpl extends MRGSUsers {
    /**
     * Appended to the fixed file name in getUserInfoPath.
     */
    private static final String _extension = ".properties";
    /**
     * Held only in memory: it is never written to the user file, and logout clears it.
     */
    private String nickname;
    /**
     * Empty means either not yet loaded or no stored user, so each access with no stored user
     * repeats the file read. It is volatile so the unlocked first check in
     * getCurrentUserInfoOptional sees a map that another thread published.
     */
    private volatile Optional<MRGSMap> currentUserInfo = Optional.empty();
    /**
     * Email given while no user is set; the next successful setUserId sends and clears it, and a
     * later setEmail before that replaces it.
     */
    private String currentEmail = null;
    private final MRGSUsersKt userChangeHelper = new MRGSUsersKt();

    @NonNull
    private MRGSMap createUserEntry(String userId) {
        MRGSLog.function();
        MRGSMap newUserEntry = new MRGSMap();
        newUserEntry.addObject("userId", userId);
        newUserEntry.addObject("loginTime", MRGS.timeUnix());
        newUserEntry.addObject("registerTime", MRGS.timeUnix());
        return newUserEntry;
    }

    @NonNull
    private Optional<MRGSMap> getCurrentUserInfoOptional() {
        if (!currentUserInfo.isPresent()) {
            synchronized (this) {
                if (!currentUserInfo.isPresent()) {
                    currentUserInfo = loadUserInfo();
                }
            }
        }
        return currentUserInfo;
    }

    private boolean resetUserInfo() {
        return new File(getUserInfoPath()).delete();
    }

    /**
     * The body is built inside the device-id callback, so the userId in it is the one current when
     * the callback runs.
     */
    private void sendEmail(final String email) {
        if (MRGSStringUtils.isEmpty(email)) return;
        MRGSLog.vp("Sending user email");
        MRGSDevice.getInstance().getOpenUDID(deviceId -> {
            try {
                final JSONObject jo = new JSONObject();
                jo.put("email", email);
                jo.put("userId", getCurrentUserId());
                jo.put("deviceId", deviceId);

                // Endpoint email/add/ under the application id, taken from the service host.
                final String apiEndpoint = ((MRGServiceImpl) MRGService.getInstance()).getHost().makeEndpoint(
                        MRGSApplication.getInstance().getAppId(), "email/add/"
                );

                final HttpRequest request = new HttpRequest.Builder()
                        .url(apiEndpoint)
                        .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, jo.toString()))
                        .build();

                // Unlike the map-based requests elsewhere in this class, this one is a ready
                // HttpRequest queued on TransferManager.
                TransferManager.addRequestToBuffer(request);
            } catch (JSONException e) {
                MRGSLog.d("MRGSUsers can't send email: " + e.getMessage());
            }
        });
    }

    /**
     * Builds a userLogin request whose POST carries the whole user map (userId, loginTime,
     * registerTime), queues it, then asks MRGSServerData to load data.
     */
    private void sendUserInfo(final MRGSMap userInfo) {
        MRGSLog.function();
        MRGSMap request = new MRGSMap();
        //GET
        request.addObject("GET", new MRGSMap("action", "userLogin"));

        //POST
        MRGSMap _post = new MRGSMap();
        _post.addObject("user", userInfo);
        request.addObject("POST", _post);
        MRGSTransferManager.addToSendingBuffer(request);
        MRGSServerData.getInstance().loadData();
    }



    @Override
    public String generateUserIdentifier() {
        // Only produces a random id from a fresh UUID through MRGS.md5; it does not change the
        // current user.
        return MRGS.md5(UUID.randomUUID().toString());
    }

    @Nullable
    @Override
    public MRGSUser getCurrentUser() {
        // Each call wraps a new MRGSUserImpl that copies the values at that moment, so a returned
        // object does not follow later loginTime updates.
        final MRGSMap map = getCurrentUserInfoOptional().orElse(null);
        if (map == null) {
            MRGSLog.d("MRGSUsers#getCurrentUser user is null");
            return null;
        }

        return MRGSUserImpl.from(map);
    }

    @Nullable
    @Override
    public String getCurrentUserId() {
        // orElseGet is used only so the absent case is logged before returning null.
        return getCurrentUserIdOptional().orElseGet(() -> {
            MRGSLog.d("MRGSUsers#getCurrentUserId user is null");
            return null;
        });
    }

    @Override
    @NonNull
    public Optional<String> getCurrentUserIdOptional() {
        // Empty when no user is stored; otherwise the userId entry of the loaded map.
        return getCurrentUserInfoOptional()
                .map(map -> (String) map.get("userId"));
    }

    @Nullable
    @Override
    public String getNickname() {
        return nickname;
    }

    @NonNull
    public SharedFlow<String> getOnUserChangedEvent() {
        return userChangeHelper.getOnUserChangedEvent();
    }

    @VisibleForTesting
    String getUserInfoPath() {
        return MRGSFileManager.getPastboardPath() + "mrgsuser" + _extension;
    }

    @NonNull
    @VisibleForTesting
    Optional<MRGSMap> loadUserInfo() {
        // Reverses saveUsersInfo: read the file bytes, decode them with the same key, then
        // unarchive to an MRGSMap. A missing file, a null decode result or any exception gives
        // empty, so an unreadable file reads as no user.
        try {
            byte[] encodedData = MRGSFileManager.readFile(getUserInfoPath());
            if (encodedData == null) {
                return Optional.empty();
            }

            byte[] dataDecr = MRGS.decode(
                    encodedData, MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes());
            if (dataDecr != null) {
                final MRGSArchive archive = MRGSArchive.archiveWithData(dataDecr);
                return Optional.ofNullable((MRGSMap) archive.decodeObject());
            }
        } catch (Exception ex) {
            MRGSLog.error("MRGSUsers loadUsersInfo error decoding userinfo", ex);
        }
        return Optional.empty();
    }

    @Override
    public void logoutCurrentUser() {
        // Both the in-memory map and the file are cleared, because clearing only memory would let
        // the lazy loader read the old user back from the file; listeners then receive null.
        synchronized (this) {
            this.nickname = null;
            this.currentUserInfo = Optional.empty();
            this.resetUserInfo();
            userChangeHelper.notifyUserChanged(null);
        }
    }

    @Override
    public void markUserAsCheater(int userId, int killerUser) {
        this.markUserAsCheater(userId, killerUser, null);
    }

    @Override
    public void markUserAsCheater(int userId, int killerUser, String condition) {
        // POST params put userId under want and killerUser under have; comment is added only when
        // condition is non-null.
        MRGSMap map = new MRGSMap();
        MRGSMap parameters = new MRGSMap();
        parameters.addObject("want", userId);
        parameters.addObject("have", killerUser);
        if (condition != null) {
            parameters.addObject("comment", condition);
        }
        map.put("GET",
                new MRGSMap("action", "userCheater"));
        map.put("POST",
                new MRGSMap("params", parameters));
        MRGSTransferManager.addToSendingBuffer(map);
    }

    @VisibleForTesting
    synchronized boolean saveUsersInfo(Optional<MRGSMap> usersInfo) {
        if (!usersInfo.isPresent()) {
            MRGSLog.error("can`t save, usersInfo is null");
            return false;
        }

        try {
            MRGSArchive archive = MRGSArchive.archiveWithObject(usersInfo.get());
            final byte[] encodedData = archive.encodeObject();
            final byte[] dataEncr = MRGS.encode(encodedData, MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes());
            return MRGSFileManager.writeFile(dataEncr, getUserInfoPath());
        } catch (Exception e) {
            MRGSLog.error("can`t save, usersInfo is null " + e.getMessage(), e);
            return false;
        }
    }

    @Override
    public void sendUserJsonData(String jsonData) {
        if (MRGSStringUtils.isEmpty(jsonData)) return;

        MRGSMap request = new MRGSMap();
        MRGSMap __post = new MRGSMap();
        // With no user set, the userId falls back to an empty string and the data is still queued.
        __post.addObject("userId", getCurrentUserIdOptional().orElse(""));
        __post.addObject("jsonDada", jsonData);
        request.put("GET",
                new MRGSMap("action", "userJsonData"));
        request.put("POST", __post);
        MRGSTransferManager.addToSendingBuffer(request);
    }

    @Override
    public void setEmail(final String email) {
        if (MRGSStringUtils.isEmpty(email)) return;

        // With a current id the email goes out now; otherwise it waits in currentEmail for
        // setUserId.
        if (MRGSStringUtils.isNotEmpty(getCurrentUserId())) {
            // logged in, send to the server
            sendEmail(email);
        } else {
            // not logged in - save until the next login happens
            MRGSLog.vp("User email saved to send after login");
            this.currentEmail = email;
        }
    }

    @Override
    public void setNickname(@Nullable String nickname) {
        this.nickname = nickname;
    }

    @Override
    public void setUserId(@Nullable String userId) {
        // The lock covers the whole sequence, so the login request, integration check and pending
        // email follow a successful save. On false, the pending email is kept for a later call.
        synchronized (this) {
            if (setUserIdInternal(userId)) {
                // A true result means saveUsersInfo got a present value, so get() has a map here.
                sendUserInfo(currentUserInfo.get());
                MRGSIntegrationCheck.getInstance().userAuthorizationSuccessful();
                sendEmail(currentEmail);
                this.currentEmail = null;
            } else {
                MRGSLog.d("MRGSUsers#setUserId returned false");
            }
        }
    }

    @VisibleForTesting
    boolean setUserIdInternal(@Nullable String userId) {
        MRGSLog.d("MRGSUsers.setUserId: " + userId);
        // Null or empty ids change nothing and emit no event.
        if (MRGSStringUtils.isEmpty(userId)) {
            MRGSLog.error("userId must not be null or empty");
            return false;
        } else if (getCurrentUserIdOptional().orElse("").equals(userId)) {
            currentUserInfo.ifPresent(map -> map.setObject("loginTime", MRGS.timeUnix()));
        } else {
            currentUserInfo = Optional.of(createUserEntry(userId));
        }
        // Listeners are notified before the save, so they receive the id even when saveUsersInfo
        // then returns false and setUserId skips the login request.
        userChangeHelper.notifyUserChanged(userId);
        return saveUsersInfo(currentUserInfo);
    }
}
