/*
 * Saves the current user's avatar as a PNG file and reports where it went. The public method first
 * asks the authentication object for the current user, then requests that user's avatar at the
 * given size. It then compresses and writes the bitmap on a background thread through ThreadUtils.
 * Errors from either lookup are passed straight to the callback. Success, and failures raised as
 * IOException while writing, are reported from the background task.
 */
package games.my.mrgs.authentication.internal;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class BitmapStorage {

    /**
     * Each step runs inside the previous callback, so the order is always user, then avatar, then
     * file.
     */
    public void saveAvatarToFile(@NonNull MRGSAuthentication authentication,
                                 int width,
                                 int height,
                                 @NonNull BitmapStorageCallback callback) {
        authentication.getCurrentUser(new MRGSAuthentication.UserCallback() {
            @Override
            public void onSuccess(@NonNull MRGSUser user) {
                saveAvatarToFile(authentication, user, width, height, callback);
            }

            @Override
            public void onError(@NonNull MRGSError error) {
                callback.onError(error);
            }
        });
    }

    private void saveAvatarToFile(MRGSAuthentication authentication,
                                  MRGSUser user,
                                  int width,
                                  int height,
                                  BitmapStorageCallback callback) {
        authentication.getUserAvatar(user, width, height, new MRGSAvatarCallback() {
            @Override
            public void onError(@NonNull MRGSError error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(@NonNull Bitmap bitmap) {
                saveBitmapToFileAsync(bitmap, callback);
            }
        });
    }

    /**
     * Compression and file I/O stay off the calling thread, and the callback is invoked from
     * within the background task.
     */
    private void saveBitmapToFileAsync(Bitmap bitmap, BitmapStorageCallback callback) {
        ThreadUtils.invokeInBackground(() -> {
            File file = new File(MRGSFileManager.getAuthPath());
            // The file name is fixed, so each call overwrites the previous avatar in the auth
            // directory.
            file = new File(file, "avatar.png");

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
                byte[] byteArray = stream.toByteArray();

                // try-with-resources closes the stream even when write or flush throws, and that
                // IOException reaches the catch below.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(byteArray);
                    out.flush();
                }
                callback.onSuccess(file.getAbsolutePath());
            } catch (IOException e) {
                String message = e.getMessage();
                // An exception with a null or empty message is reported as "Unknown error." so the
                // error never carries a blank text.
                callback.onError(AuthErrors.apiError(MRGSStringUtils.isEmpty(message) ? "Unknown error." : message));
            }
        });
    }

    public interface BitmapStorageCallback {
        void onSuccess(String path);

        void onError(MRGSError error);
    }
}
