/*
 * Stream helpers: closing without errors, copying in fixed-size chunks and reading a whole stream
 * as UTF-8 text. copy drives StreamWriter until the input reports end of stream, then flushes the
 * output. None of these methods close the streams they are given.
 */
package games.my.mrgs.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

public class MRGSStreamUtils {

    /**
     * Ignores null and swallows any IOException from close.
     */
    public static void closeSilently(@Nullable Closeable closeable) {

        if (null != closeable) {

            try {

                closeable.close();

            }
            catch (IOException e) {
                // silent
            }

        }

    }

    public static void copy(@NonNull InputStream from, @NonNull OutputStream to) throws IOException {

        copy(from, to, 1024);

    }

    @NonNull
    public static String streamToString(@NonNull InputStream is) throws IOException {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        copy(new BufferedInputStream(is), outputStream);

        outputStream.flush();

        return new String(outputStream.toByteArray(), Charset.forName("utf-8"));

    }

    public static void copy(@NonNull InputStream from, @NonNull OutputStream to, int bufferSize) throws IOException {

        StreamWriter writeFlow = new StreamWriter(bufferSize);

        int res;

        // Stops only when read returns -1; a read of 0 bytes writes nothing and the loop
        // continues.
        do {

            res = writeFlow.write(from, to);

        }
        while (res >= 0);

        to.flush();

    }

    private static class StreamWriter {

        private byte[] readedBytes;

        StreamWriter(int bufferSize) {

            readedBytes = new byte[bufferSize];

        }

        int write(@NonNull InputStream from, @NonNull OutputStream to) throws IOException {

            // Zeroes the buffer before each read; only the first count bytes are written either
            // way.
            Arrays.fill(this.readedBytes, (byte)0);

            int count = from.read(this.readedBytes);

            if (count > 0) {

                to.write(this.readedBytes, 0, count);

            }

            return count;

        }

    }

}
