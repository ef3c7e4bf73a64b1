package games.my.mrgs;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import games.my.mrgs.utils.MRGSFileManager;

/**
 * The SDK's list.
 */
public class MRGSList extends ArrayList<Object> {

    /**
     * Reads a list archived to a file with MRGSArchive; null when the file is missing or holds no
     * list.
     */
    @Nullable
    public static MRGSList open(String path) {
        byte[] data = MRGSFileManager.readFile(path);
        Object object = data != null ? MRGSArchive.unarchiveObjectWithData(data) : null;
        return object instanceof MRGSList ? (MRGSList) object : null;
    }
}
