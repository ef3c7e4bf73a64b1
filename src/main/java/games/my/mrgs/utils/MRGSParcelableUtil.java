/*
 * Moves Parcelables to bytes and back through a pooled Parcel. A Parcel obtained here is always
 * recycled.
 */
package games.my.mrgs.utils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Turns a Parcelable into bytes and back, for files the SDK keeps.
 */
public final class MRGSParcelableUtil {

    private MRGSParcelableUtil() {
    }

    @NonNull
    public static byte[] marshall(@NonNull Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            // Inside finally, so the Parcel goes back to the pool even when writing throws.
            parcel.recycle();
        }
    }

    @NonNull
    public static <T> T unmarshall(@NonNull byte[] bytes, @NonNull Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end, and without this rewind the creator
            // would read past the data.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
