/*
 * Abstract value type for a share request. It is Parcelable so it can travel inside an Intent or
 * Bundle. Its Builder sets each part, and build returns the options. Files and e-mail recipients
 * are declared as non-null lists, while title, subject and text may be null.
 */
package games.my.mrgs;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * What to share: a title for the chooser, a subject, a text, files and e-mail recipients.
 * ShareOptionsImpl holds it.
 */
public abstract class MRGSShareOptions implements Parcelable {

    @Nullable
    public abstract String getTitle();

    @Nullable
    public abstract String getSubject();

    @Nullable
    public abstract String getText();

    @NonNull
    public abstract List<String> getFiles();

    @NonNull
    public abstract List<String> getEmailRecipients();

    public interface Builder {
        @NonNull
        MRGSShareOptions build();

        @NonNull
        Builder setTitle(@Nullable String title);

        @NonNull
        Builder setSubject(@Nullable String subject);

        @NonNull
        Builder setText(@Nullable String text);

        /**
         * Accepts null even though getFiles is declared non-null.
         */
        @NonNull
        Builder setFiles(@Nullable List<String> files);

        @NonNull
        Builder setEmailRecipients(List<String> emailRecipients);
    }
}
