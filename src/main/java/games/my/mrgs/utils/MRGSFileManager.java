/*
 * Static helpers for the app's private storage: they build paths under the application data
 * directory, create and clear folders, and read, write, copy, move and delete files.
 * getWritableAppPath resolves the base folder from the service's application context. getAuthPath
 * and getPastboardPath append their own subfolder to that base and create it on first use. Byte
 * and text transfer goes through MRGSStreamUtils. Most failures are logged and reported as false
 * or null; fileToString is the exception and lets IOException through.
 */
package games.my.mrgs.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Файл будет сохранен в папку: /data/data/[package]
 */
public class MRGSFileManager {

    /**
     * Name of the subfolder that getWritableAppPath tries to create under the data directory and
     * prefers as the writable base.
     */
    private final static String _documents = "Documents";

    private final static String _logTag = "MRGService";

    /**
     * True only when external storage reports the mounted state, meaning readable and writable;
     * read-only mounts and removed media return false.
     */
    public static boolean availableSDCard () {

        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

    }

    /**
     * Copies recursively, depth first. A directory is recreated at dst, or reused if it already
     * exists, and each child is copied into it under the same name. A plain file is streamed
     * through a 1 KB buffer, truncating any file already at dst. The first failing entry stops the
     * walk and returns false, leaving whatever was already copied in place.
     */
    public static boolean copyFileOrDirectory(File src, File dst) {
        if (src.isDirectory()) {
            if (!dst.exists() && !dst.mkdir()) {
                MRGSLog.error(String.format("Fail to create target directory while copying '%s' to '%s'", src.getAbsolutePath(), dst.getAbsolutePath()));
                return false;
            }
            // list() gives child names only, so each name is rejoined with both src and dst.
            for (String child : src.list()) {
                if (!copyFileOrDirectory(new File(src, child), new File(dst, child))) {
                    return false;
                }
            }
            return true;
        } else {
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dst)) {

                byte[] buf = new byte[1024];
                int len;
                // Loops until read returns -1 at end of file; each chunk writes exactly the bytes
                // read.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                return true;
            } catch (IOException e) {
                MRGSLog.error(String.format("Fail to copy '%s' to '%s'", src.getAbsolutePath(), dst.getAbsolutePath()));
                return false;
            }
        }
    }

    /**
     * Prefixes a separator so the path is resolved from the filesystem root; java.io.File
     * collapses the doubled slash when the path is already absolute. Returns true if the directory
     * already existed or all missing parents were created.
     */
    public static boolean createDirs(String path) {

        File newDir = new File(File.separator + path);

        return newDir.exists() || newDir.mkdirs();

    }

    /**
     * Delete folder including all underlying contents.
     *
     * @param folder folder to delete
     * @return false if delete wasn't successful
     */
    public static boolean deleteDirectory(@NonNull File folder) {

        // A missing path or a plain file returns false without deleting anything.
        if (!folder.exists() || !folder.isDirectory()) {
            return false;
        }

        File[] files = folder.listFiles();

        // listFiles is null when the directory cannot be read; the loop is then skipped and only
        // the final delete is attempted.
        if (files != null) {
            // Results of deleting children are ignored. If any child survives, the final delete of
            // the still non-empty folder fails and false is returned.
            for (File child : files) {
                if (child == null || !child.isDirectory()) {
                    deleteFileSilently(child);
                } else {
                    deleteDirectory(child);
                }
            }
        }

        try {
            return folder.delete();
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Returns true when nothing exists at path, so "already gone" counts as success; otherwise
     * returns the result of File.delete.
     */
    public static boolean deleteFile(String path) {

        if (existFile(path)) {

            return new File(path).delete();

        }

        return true;

    }

    /**
     * Usage when we don't care about delete result.
     *
     * @param file file to delete
     * @return true if deleted
     */
    public static boolean deleteFileSilently(@Nullable File file) {

        try {

            if (file != null && file.delete()) {

                return true;

            }
        }
        catch (Exception e) {
            // silent
        }

        return false;

    }

    public static boolean existFile(String path) {
        return new File(path).exists();
    }

    /**
     * Reads the whole file as UTF-8 through MRGSStreamUtils and closes the stream even when
     * reading throws.
     */
    @NonNull
    public static String fileToString(@NonNull File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return MRGSStreamUtils.streamToString(in);
        }
    }

    /**
     * Returns the writable base plus "mrgsauth/", creating the folder if it is missing. The
     * createDirs result is not checked, so the path is returned even when creation failed.
     */
    public static String getAuthPath() {

        String authPath = getWritableAppPath();
        authPath += "mrgsauth/";

        if (!existFile(authPath)) {

            createDirs(authPath);

        }

        return authPath;

    }

    /**
     * Takes the text after the last dot: "a.tar.gz" gives "gz", "name." gives an empty string and
     * "README" gives null. A dot in a directory part of a path also counts.
     */
    @Nullable
    public static String getFileExtension(@NonNull String fileName) {

        final int lastPointPos = fileName.lastIndexOf(".");

        if (lastPointPos >= 0) {

            return fileName.substring(lastPointPos + 1);

        }

        return null;// there is no extension

    }

    /**
     * Lists direct children of directoryPath, files and folders alike, whose name starts with
     * filterName and ends with "." plus filterExtension; a null filter skips that test. With "log"
     * and "txt", "log1.txt" passes, while "log1.txt.bak" and "app.txt" do not. A missing or
     * unreadable directory yields an empty list. Each entry is directoryPath joined with the child
     * name.
     */
    public static MRGSList getListFilesOfDirectory(String directoryPath, final String filterName, final String filterExtension) {

        File folder = new File(directoryPath);

        File[] listOfFiles = folder.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File file, String name) {

                boolean accepted = true;

                if (filterName != null) {

                    accepted = name.startsWith(filterName);

                }

                if (accepted && filterExtension != null) {

                    accepted = name.endsWith("." + filterExtension);
                }

                return accepted;

            }

        });

        MRGSList files = new MRGSList();

        if (listOfFiles != null) {

            for (File inFile : listOfFiles) {

                files.add(inFile.getPath());

            }

        }

        return files;

    }

    public static MRGSList getListFilesOfDirectory(String directoryPath) {
        return getListFilesOfDirectory(directoryPath, null, null);
    }

    /**
     * Same pattern as getAuthPath, with the "mrgservice/" subfolder.
     */
    public static String getPastboardPath() {

        String pastboardPath = getWritableAppPath();
        pastboardPath += "mrgservice/";

        if (!existFile(pastboardPath)) {

            createDirs(pastboardPath);

        }

        return pastboardPath;

    }

    /**
     * Uses the service's application context; when that is null the result is an empty string.
     */
    public static String getWritableAppPath() {

        return getWritableAppPath(MRGService.getAppContext());

    }

    /**
     * False both for names without a dot and for names ending in a dot, since the extension is
     * then empty.
     */
    public static boolean hasFileExtension(@NonNull String fileName) {

        return MRGSStringUtils.isNotEmpty(getFileExtension(fileName));

    }

    /**
     * Copies sourceFile into targetFolder under the same name, then deletes the source; missing
     * folders are created and an existing target file is overwritten. Returns null if the folder
     * or file cannot be created or any step throws, and the source is not deleted in that case.
     * The result of deleting the source is ignored, so a returned file does not prove the source
     * is gone.
     */
    public static File moveFile(@NonNull File sourceFile, @NonNull File targetFolder) {

        File outFile;

        FileInputStream fromFile = null;
        FileOutputStream toFile = null;

        try {

            if (!targetFolder.exists()) {
                //noinspection ResultOfMethodCallIgnored
                targetFolder.mkdirs();
            }

            // The mkdirs result is ignored, so existence is checked again to catch a failed
            // creation.
            if (!targetFolder.exists()) {
                return null;
            }

            outFile = new File(targetFolder, sourceFile.getName());

            if (!outFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                outFile.createNewFile();
            }

            if (!outFile.exists()) {
                return null;
            }

            fromFile = new FileInputStream(sourceFile);
            toFile = new FileOutputStream(outFile);

            MRGSStreamUtils.copy(fromFile, toFile, 8192);

            //noinspection ResultOfMethodCallIgnored
            sourceFile.delete();

        }
        catch (Exception e) {

            Log.e(_logTag, "Couldn't move a file, cause: " + e);

            return null;

        }
        finally {

            // Runs on every path, including the early null returns where both streams are still
            // null.
            MRGSStreamUtils.closeSilently(fromFile);
            MRGSStreamUtils.closeSilently(toFile);

        }

        return outFile;

    }

    public static byte[] readFile(String filePath) {

        return readFile(new File(filePath));

    }

    /**
     * This also deletes the directory itself; see the File overload.
     */
    public static boolean removeContentOfDirectory(String path) {

        return removeContentOfDirectory(new File(path));

    }

    public static boolean writeFile(byte[] data, String path) {

        return writeFile(data, new File(path));

    }

    /**
     * Файл будет сохранен в папку: /data/data/[package]/Documents/
     * Если не удалось создать папку, то: /data/data/[package]/
     */
    public static String getWritableAppPath(Context context) {

        // Without a context or application info the result is an empty string, so callers that
        // append a subfolder get a relative path.
        if (context == null) {
            MRGSLog.printStackTrace("MRGSFileManager.getWritableAppPath");

            return "";
        }

        ApplicationInfo appInfo = context.getApplicationInfo();

        if (appInfo == null) {

            return "";

        }

        // For a dataDir of /data/data/pkg this gives /data/data/pkg/ and
        // /data/data/pkg/Documents/. The Documents folder is returned if it exists or can be made;
        // otherwise the data directory itself is returned.
        String appPath = appInfo.dataDir + File.separator;
        String documentsPath = appPath + _documents + File.separator;

        if (createDirs(documentsPath)) {

            return documentsPath;

        } else {// Error

            return appPath;

        }

    }

    /**
     * Returns null for a null or missing file or on an I/O error. The array is sized from the file
     * length cast to int and filled by a single read call.
     */
    public static byte[] readFile(File file) {

        if (file == null || !file.exists()) {

            return null;

        }

        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            byte[] bytes = new byte[(int) f.length()];
            f.read(bytes);

            f.close();

            return bytes;

        }
        catch (IOException e) {

            Log.e(_logTag, e.getMessage(), e);

        }

        return null;

    }

    /**
     * Deletes everything below the directory depth first and then the directory itself, so on
     * success the root is gone as well. A file that fails to delete stops the walk with false.
     * Results from nested directories are ignored, but any leftover child makes the final delete
     * fail. If the path is a plain file, listFiles is null and that file itself is deleted.
     */
    public static boolean removeContentOfDirectory(File rootDirForStore) {

        File[] content = rootDirForStore.listFiles();

        if (content != null) {

            for (File child : content) {

                if (child.isDirectory()) {

                    removeContentOfDirectory(child);

                } else {

                    if (!child.delete()) {
                        MRGSLog.error(String.format("Fail to delete file '%s'", child.getAbsolutePath()));

                        return false;
                    }

                }

            }

        }

        return rootDirForStore.delete();

    }

    /**
     * Creates or truncates the file and writes all of data. Returns false when the file cannot be
     * opened, for example because a parent folder is missing, or when the write fails.
     */
    public static boolean writeFile(byte[] data, File file) {

        FileOutputStream fos;

        try {

            fos = new FileOutputStream(file);

        }
        catch (FileNotFoundException e) {
            MRGSLog.error(_logTag, e);

            return false;
        }

        try {
            fos.write(data);
            fos.close();

            return true;
        }
        catch (IOException e) {

            Log.e(_logTag, e.getMessage(), e);

        }
        finally {

            MRGSStreamUtils.closeSilently(fos);

        }

        return false;
    }

}
