/*
 * Immutable settings for the COPPA dialog: the app id, four HTML page paths, the restrict flag,
 * and the HTML and UI localizations. Instances are made in two ways: through Builder, which fills
 * empty paths with the DEFAULT_* values and rejects missing localizations, or from a Parcel by
 * CREATOR. writeToParcel and the Parcel constructor must keep the same field order, because the
 * Parcel carries values only, not field names.
 */
package games.my.mrgs.coppa.internal.ui;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.coppa.internal.data.Localization;
import games.my.mrgs.coppa.internal.data.UiLocalization;
import games.my.mrgs.utils.MRGSStringUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CoppaOptions implements Parcelable {

    /**
     * Rebuilds instances from a Parcel by delegating to the protected Parcel constructor; newArray
     * only allocates an array of the requested size.
     */
    public static final Creator<CoppaOptions> CREATOR = new Creator<CoppaOptions>() {
        @Override
        public CoppaOptions createFromParcel(Parcel in) {
            return new CoppaOptions(in);
        }

        @Override
        public CoppaOptions[] newArray(int size) {
            return new CoppaOptions[size];
        }
    };

    /**
     * Fallback page paths that Builder.build substitutes when the matching path is empty according
     * to MRGSStringUtils.isEmpty.
     */
    public static final String DEFAULT_BIRTHDAY_FILE = "coppa/mrgscoppa_birthday.html";
    public static final String DEFAULT_CHECK_FILE = "coppa/mrgscoppa_check.html";
    public static final String DEFAULT_EMAIL_FILE = "coppa/mrgscoppa_email.html";
    public static final String DEFAULT_RESTRICT_FILE = "coppa/mrgscoppa_restrict.html";

    /**
     * Each field is set once in a constructor, from either a Builder or a Parcel, and none changes
     * afterwards.
     */
    private final boolean isRestrictEnabled;
    private final String birthdayFile;
    private final String checkFile;
    private final String emailFile;
    private final String restrictFile;
    private final String appId;
    private final Localization htmlLocalization;
    private final UiLocalization uiLocalization;

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the value given to setAppId unchanged; build applies no default or check to it.
     */
    @NonNull
    public String getAppId() {
        return appId;
    }

    @NonNull
    public String getBirthdayFile() {
        return birthdayFile;
    }

    @NonNull
    public String getCheckFile() {
        return checkFile;
    }

    @NonNull
    public String getEmailFile() {
        return emailFile;
    }

    @NonNull
    public Localization getHtmlLocalization() {
        return htmlLocalization;
    }

    @NonNull
    public String getRestrictFile() {
        return restrictFile;
    }

    @NonNull
    public UiLocalization getUiLocalization() {
        return uiLocalization;
    }

    public boolean isRestrictEnabled() {
        return isRestrictEnabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: appId, the four paths, the restrict flag, then the two
        // localizations. The Parcel constructor reads in exactly this order, and any reordering
        // would shift every later field.
        dest.writeString(this.appId);
        dest.writeString(this.birthdayFile);
        dest.writeString(this.checkFile);
        dest.writeString(this.emailFile);
        dest.writeString(this.restrictFile);
        // The boolean is stored as an int, 1 or 0; the Parcel constructor treats only 1 as true.
        dest.writeInt(this.isRestrictEnabled ? 1 : 0);
        // The localizations are written last as nested Parcelables with the same flags, and must
        // stay in this position to match the read order.
        dest.writeParcelable(this.htmlLocalization, flags);
        dest.writeParcelable(this.uiLocalization, flags);
    }

    /**
     * Copies the builder's fields after build has filled the defaults and checked the
     * localizations; build is the only caller.
     */
    private CoppaOptions(@NonNull Builder builder) {
        this.appId = builder.appId;
        this.birthdayFile = builder.birthdayFile;
        this.checkFile = builder.checkFile;
        this.emailFile = builder.emailFile;
        this.restrictFile = builder.restrictFile;
        this.isRestrictEnabled = builder.isRestrictEnabled;
        this.htmlLocalization = builder.htmlLocalization;
        this.uiLocalization = builder.uiLocalization;
    }

    /**
     * Reads fields in the order writeToParcel wrote them; each localization is read with its own
     * class's loader so the nested Parcelable class can be resolved.
     */
    protected CoppaOptions(Parcel in) {
        this.appId = in.readString();
        this.birthdayFile = in.readString();
        this.checkFile = in.readString();
        this.emailFile = in.readString();
        this.restrictFile = in.readString();
        this.isRestrictEnabled = in.readInt() == 1;
        this.htmlLocalization = in.readParcelable(Localization.class.getClassLoader());
        this.uiLocalization = in.readParcelable(UiLocalization.class.getClassLoader());
    }

    /**
     * Mutable collector for the options. Setters return this for chaining and accept null paths,
     * which build later replaces.
     */
    public static class Builder {
        private String appId;
        private String birthdayFile;
        private String checkFile;
        private String emailFile;
        private String restrictFile;
        private boolean isRestrictEnabled;
        private Localization htmlLocalization;
        private UiLocalization uiLocalization;

        @NonNull
        public CoppaOptions build() {
            // Defaults are written into the builder itself, so a second build call sees the filled
            // paths. Example: setCheckFile("") followed by build gives checkFile
            // "coppa/mrgscoppa_check.html".
            if (MRGSStringUtils.isEmpty(this.birthdayFile)) {
                this.birthdayFile = DEFAULT_BIRTHDAY_FILE;
            }
            if (MRGSStringUtils.isEmpty(this.checkFile)) {
                this.checkFile = DEFAULT_CHECK_FILE;
            }
            if (MRGSStringUtils.isEmpty(this.emailFile)) {
                this.emailFile = DEFAULT_EMAIL_FILE;
            }
            if (MRGSStringUtils.isEmpty(this.restrictFile)) {
                this.restrictFile = DEFAULT_RESTRICT_FILE;
            }

            // The localizations have no default: build throws IllegalStateException if either was
            // never set, after the paths have already been filled.
            if (htmlLocalization == null) {
                throw new IllegalStateException("HtmlLocalization cannot be null.");
            }
            if (uiLocalization == null) {
                throw new IllegalStateException("UiLocalization cannot be null.");
            }
            return new CoppaOptions(this);
        }

        @NonNull
        public Builder setAppId(@Nullable String appId) {
            this.appId = appId;
            return this;
        }

        @NonNull
        public Builder setBirthdayFile(@Nullable String birthdayFile) {
            this.birthdayFile = birthdayFile;
            return this;
        }

        @NonNull
        public Builder setCheckFile(@Nullable String checkFile) {
            this.checkFile = checkFile;
            return this;
        }

        @NonNull
        public Builder setEmailFile(@Nullable String emailFile) {
            this.emailFile = emailFile;
            return this;
        }

        @NonNull
        public Builder setHtmlLocalization(@NonNull Localization htmlLocalization) {
            this.htmlLocalization = htmlLocalization;
            return this;
        }

        @NonNull
        public Builder setRestrictEnabled(boolean value) {
            this.isRestrictEnabled = value;
            return this;
        }

        @NonNull
        public Builder setRestrictFile(@Nullable String restrictFile) {
            this.restrictFile = restrictFile;
            return this;
        }

        @NonNull
        public Builder setUiLocalization(@NonNull UiLocalization uiLocalization) {
            this.uiLocalization = uiLocalization;
            return this;
        }
    }
}
