/*
 * Wraps either an object to turn into bytes or bytes to turn back into an object, using the
 * standard Java object streams. Each factory fills one field and leaves the other null, so
 * encodeObject fits an archive built from an object and decodeObject fits one built from bytes. A
 * failure in either direction is logged through MRGSLog and comes back as null rather than as an
 * exception.
 */
package games.my.mrgs;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns an object (maps, lists and plain values) into bytes and back with Java serialization.
 */
public final class MRGSArchive {

    @Nullable
    private final Object object;
    @Nullable
    private final byte[] data;

    private MRGSArchive(@Nullable Object object, @Nullable byte[] data) {
        this.object = object;
        this.data = data;
    }

    public static MRGSArchive archiveWithObject(Object object) {
        return new MRGSArchive(object, null);
    }

    public static MRGSArchive archiveWithData(byte[] data) {
        return new MRGSArchive(null, data);
    }

    @Nullable
    public static Object unarchiveObjectWithData(byte[] data) {
        // One-shot decode: builds a throwaway archive around the bytes and reads the object out of
        // it.
        return archiveWithData(data).decodeObject();
    }

    @Nullable
    public byte[] encodeObject() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closed before reading the buffer so the object stream flushes its buffered bytes
            // into it; otherwise the array could come out short.
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            MRGSLog.error("MRGSArchive couldn't encode object", e);
            return null;
        }
    }

    @Nullable
    public Object decodeObject() {
        // An archive built from an object has no data, so decoding it gives null without logging
        // anything.
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (Exception e) {
            MRGSLog.error("MRGSArchive couldn't decode object", e);
            return null;
        }
    }
}
