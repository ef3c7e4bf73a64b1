/*
 * Receives either the avatar as a Bitmap or the error of an avatar request.
 */
package games.my.mrgs.authentication;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;

public interface MRGSAvatarCallback {

    void onSuccess(@NonNull Bitmap avatar);

    void onError(@NonNull MRGSError error);
}
