/*
 * Holds share parameters (a title, a subject, a text, a file list and an email recipient list) as
 * an immutable value that BuilderImpl.build() creates and that can be passed through an Android
 * Parcel. The builder's setters keep whatever references they are given. build() replaces null
 * lists with empty ones, and the constructor copies them, so later changes to a caller's lists do
 * not reach the built object. Getters hand out new list copies for the same reason. writeToParcel
 * and the Parcel constructor must use the same field order for CREATOR to rebuild an equal object.
 */
package games.my.mrgs.internal;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSShareOptions;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class ShareOptionsImpl extends MRGSShareOptions {

    @NonNull
    @Override
    public List<String> getEmailRecipients() {
        // A fresh copy on each call, so callers can modify the returned list without altering this
        // object.
        return new ArrayList<>(emailRecipients);
    }

    @NonNull
    @Override
    public List<String> getFiles() {
        return new ArrayList<>(files);
    }

    @Override
    @Nullable
    public String getSubject() {
        return subject;
    }

    @Override
    @Nullable
    public String getText() {
        return text;
    }

    @Override
    @Nullable
    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    @NonNull
    public String toString() {
        return "MRGSShareOptions{" +
                "title='" + title + '\'' +
                ", subject='" + subject + '\'' +
                ", text='" + text + '\'' +
                ", files=" + files +
                ", emailRecipients=" + emailRecipients +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order title, subject, text, files, emailRecipients. The Parcel
        // constructor reads them back in exactly this order, so any change here must be mirrored
        // there.
        dest.writeString(this.title);
        dest.writeString(this.subject);
        dest.writeString(this.text);
        dest.writeStringList(this.files);
        dest.writeStringList(this.emailRecipients);
    }

    /**
     * Android recreates instances from a Parcel through this public static field, which must be
     * named CREATOR.
     */
    public static final Parcelable.Creator<ShareOptionsImpl> CREATOR = new Parcelable.Creator<ShareOptionsImpl>() {
        public ShareOptionsImpl createFromParcel(Parcel source) {
            return new ShareOptionsImpl(source);
        }

        public ShareOptionsImpl[] newArray(int size) {
            return new ShareOptionsImpl[size];
        }
    };

    @Nullable
    private final String title;
    @Nullable
    private final String subject;
    @Nullable
    private final String text;
    /**
     * Never null when built through BuilderImpl.build(), which substitutes an empty list for a
     * missing one.
     */
    @NonNull
    private final List<String> files;
    @NonNull
    private final List<String> emailRecipients;

    @VisibleForTesting
    ShareOptionsImpl(@NonNull BuilderImpl builder) {
        this.title = builder.title;
        this.subject = builder.subject;
        this.text = builder.text;
        this.files = new ArrayList<>(builder.files);
        this.emailRecipients = new ArrayList<>(builder.emailRecipients);
    }

    /**
     * Reads values in the same order writeToParcel wrote them.
     */
    private ShareOptionsImpl(Parcel in) {
        this.title = in.readString();
        this.subject = in.readString();
        this.text = in.readString();
        this.files = in.createStringArrayList();
        this.emailRecipients = in.createStringArrayList();
    }

    /**
     * Collects values through chained setters. Each setter returns this and stores its argument as
     * is, without copying.
     */
    public static final class BuilderImpl implements Builder {

        private String title;
        private String subject;
        private String text;
        private List<String> files;
        private List<String> emailRecipients;

        @NonNull
        @Override
        public MRGSShareOptions build() {
            // Missing lists become empty here so the constructor never copies a null. A caller who
            // set neither list gets two empty lists.
            if (this.files == null) {
                this.files = new ArrayList<>();
            }

            if (this.emailRecipients == null) {
                this.emailRecipients = new ArrayList<>();
            }

            return new ShareOptionsImpl(this);
        }

        @NonNull
        @Override
        public Builder setEmailRecipients(List<String> emailRecipients) {
            this.emailRecipients = emailRecipients;
            return this;
        }

        @NonNull
        @Override
        public Builder setFiles(@Nullable List<String> files) {
            this.files = files;
            return this;
        }

        @NonNull
        @Override
        public Builder setSubject(@Nullable String subject) {
            this.subject = subject;
            return this;
        }

        @NonNull
        @Override
        public Builder setText(@Nullable String text) {
            this.text = text;
            return this;
        }

        @NonNull
        @Override
        public Builder setTitle(@Nullable String title) {
            this.title = title;
            return this;
        }
    }
}
