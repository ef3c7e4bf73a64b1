/*
 * Builds an Android share Intent from MRGSShareOptions. Title, subject, text and email recipients
 * become extras when present, and any files are turned into content URIs through the app's
 * MRGSFileProvider. The provider authority is found by scanning the package's declared providers
 * and is cached in a static field once found. With files, the intent uses ACTION_SEND or
 * ACTION_SEND_MULTIPLE, copies the URIs into ClipData, picks a MIME type and grants read
 * permission; without files it sends plain text.
 */
package games.my.mrgs.internal.utils;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.content.FileProvider;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSShareOptions;
import games.my.mrgs.internal.MRGSFileProvider;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class ShareUtils {
    private ShareUtils(){}

    public static Intent CreateShareIntent(@NonNull Context context, @NonNull MRGSShareOptions shareOptions) {
        Intent result = new Intent();

        if (MRGSStringUtils.isNotEmpty(shareOptions.getTitle())) {
            result.putExtra(Intent.EXTRA_TITLE, shareOptions.getTitle());
        }

        if (MRGSStringUtils.isNotEmpty(shareOptions.getSubject())) {
            result.putExtra(Intent.EXTRA_SUBJECT, shareOptions.getSubject());
        }

        if (MRGSStringUtils.isNotEmpty(shareOptions.getText())) {
            result.putExtra(Intent.EXTRA_TEXT, shareOptions.getText());
        }

        // Recipients are copied into a String array because EXTRA_EMAIL expects String[].
        if (shareOptions.getEmailRecipients().size() > 0) {
            String[] emailList = new String[shareOptions.getEmailRecipients().size()];
            shareOptions.getEmailRecipients().toArray(emailList);
            result.putExtra(Intent.EXTRA_EMAIL, emailList);
        }

        List<String> files = shareOptions.getFiles();
        if (!files.isEmpty()) {

            ArrayList<Uri> fileUris = new ArrayList<>();
            for (String fileName : files) {
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // provider's configured paths, and nothing here catches it, so one such path
                // aborts building the whole intent.
                Uri uri = FileProvider.getUriForFile(context, getFileProviderAuthority(context), new File(fileName));
                fileUris.add(uri);
            }

            // One file uses ACTION_SEND with a single Uri, while two or more use
            // ACTION_SEND_MULTIPLE with the list. The URIs are also put in ClipData so the
            // read-permission flag added below covers each one.
            if (fileUris.size() == 1) {
                result.setAction(Intent.ACTION_SEND);
                result.putExtra(Intent.EXTRA_STREAM, fileUris.get(0));
                ClipData clipData = ClipData.newRawUri(null, fileUris.get(0));
                result.setClipData(clipData);
            }
            else {
                result.setAction(Intent.ACTION_SEND_MULTIPLE);
                result.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
                // The first URI seeds the ClipData and the rest are appended; for example, three
                // files give one initial item plus two added ones.
                ClipData clipData = ClipData.newRawUri(null, fileUris.get(0));
                for (Uri ui: fileUris.subList(1, fileUris.size()))
                    clipData.addItem(new ClipData.Item(ui));
                result.setClipData(clipData);
            }

            // A single MIME type is set for all files, even when their types differ.
            String mimeType = calculateMimeType(fileUris);
            result.setType(mimeType);
            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        /* Sharing text without files */
        else {
            result.setAction(Intent.ACTION_SEND);
            String mimeType = "text/plain";
            result.setType(mimeType);
        }

        return result;
    }

    @NonNull
    private static String calculateMimeType(@NonNull List<Uri> fileUris) {
        String mimeType = null;

        /* loop through provided URIs */
        for (Uri uri: fileUris) {
            /* get a file extension from uri */
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(String.valueOf(uri));
            if (MRGSStringUtils.isNotEmpty(fileExtension)) {
                /* get a mime type from an extension */
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                if (MRGSStringUtils.isNotEmpty(mimeType)) {
                    break;
                }
            }
        }

        /* check if mime type is empty */
        if (MRGSStringUtils.isEmpty(mimeType)) {
            mimeType = "*/*";
        }

        return mimeType;
    }

    /**
     * Null until a lookup finds a match. A failed or fruitless search leaves it null, so the next
     * call scans the providers again.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static String fileProviderAuthority;
    /**
     * Accepts only a provider whose class is MRGSFileProvider, declared in this app's own package,
     * with a non-empty authority; the first such match wins. The method is unsynchronized, so
     * concurrent first calls may each scan before one stores the value.
     */
    @Nullable
    public static String getFileProviderAuthority(@NonNull Context context) {
        if (fileProviderAuthority == null) {
            try {
                String packageName = context.getPackageName();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
                ProviderInfo[] providers = packageInfo.providers;

                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (provider.name != null && provider.packageName != null && provider.name.equals(MRGSFileProvider.class.getName()) && provider.packageName.equals(context.getPackageName())) {
                            if (MRGSStringUtils.isNotEmpty(provider.authority)) {
                                fileProviderAuthority = provider.authority;
                                MRGSLog.d("MRGSApplication#getFileProviderAuthority FileProvider was found: " + fileProviderAuthority);
                                break;
                            }
                        }
                    }
                } else {
                    MRGSLog.d("MRGSApplication#getFileProviderAuthority failed, cause: there are no providers.");
                }
            } catch (Exception e) {
                MRGSLog.d("MRGSApplication#getFileProviderAuthority failed, cause: " + e);
                return null;
            }
        }

        return fileProviderAuthority;
    }

    /**
     * True only when subject, text, files and recipients are all empty. The title is not checked,
     * so options holding only a title still count as empty.
     */
    public static boolean isShareConfigEmpty(@NonNull MRGSShareOptions shareOptions) {
        return MRGSStringUtils.isEmpty(shareOptions.getSubject()) && MRGSStringUtils.isEmpty(shareOptions.getText()) && shareOptions.getFiles().isEmpty() && shareOptions.getEmailRecipients().isEmpty();
    }
}
