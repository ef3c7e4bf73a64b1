/*
 * Holds an immutable domain, code and text, and carries them across Parcels. writeToParcel writes
 * domain, code and text in that order, and the Parcel constructor, reached through CREATOR, reads
 * them back in the same order. The two-argument constructor fills the domain with MRGS_DOMAIN.
 */
package games.my.mrgs;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An error of the SDK: a domain, a code and a text. It travels in Bundles, so it is Parcelable.
 */
public class MRGSError implements Parcelable {

    public static final String MRGS_DOMAIN = "games.my.mrgs";

    @NonNull
    private final String domain;
    private final int errorCode;
    @Nullable
    private final String errorText;

    public MRGSError(int errorCode, @Nullable String errorText) {
        this(MRGS_DOMAIN, errorCode, errorText);
    }

    public MRGSError(@NonNull String domain, int errorCode, @Nullable String errorText) {
        this.domain = domain;
        this.errorCode = errorCode;
        this.errorText = errorText;
    }

    /**
     * The reads must follow the write order in writeToParcel; swapping them would put the text
     * into the domain or misread the code.
     */
    protected MRGSError(Parcel in) {
        this(in.readString(), in.readInt(), in.readString());
    }

    @NonNull
    public String getDomain() {
        return domain;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Nullable
    public String getErrorText() {
        return errorText;
    }

    /**
     * Returns the same value as getErrorText.
     */
    @Nullable
    public String getMessage() {
        return errorText;
    }

    @Override
    public int describeContents() {
        // Zero because the error holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(domain);
        dest.writeInt(errorCode);
        dest.writeString(errorText);
    }

    public static final Creator<MRGSError> CREATOR = new Creator<MRGSError>() {
        @Override
        public MRGSError createFromParcel(Parcel in) {
            return new MRGSError(in);
        }

        @Override
        public MRGSError[] newArray(int size) {
            return new MRGSError[size];
        }
    };

    @NonNull
    @Override
    public String toString() {
        // For example, code 5 with a null text gives "MRGSError{domain='games.my.mrgs', code=5,
        // text='null'}".
        return "MRGSError{domain='" + domain + "', code=" + errorCode + ", text='" + errorText + "'}";
    }
}
