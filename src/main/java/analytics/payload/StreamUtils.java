/*
 * Stream helpers: copy moves bytes through a 4 KB buffer and returns the count, and closeQuietly
 * closes without throwing.
 */
package analytics.payload;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        long total = 0;
        // Loops until read returns -1 and leaves both streams open; if each read fills the buffer,
        // 10000 bytes go as 4096, 4096 and 1808.
        for (int n; (n = in.read(buffer)) != -1; total += n) {
            out.write(buffer, 0, n);
        }
        return total;
    }

    /**
     * Closes the stream, if any, and ignores a failure to close it.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
