package analytics.payload;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Wrapping Gzip around another Serializer.
 *
 * @param <ObjectType> type of object to be serialized
 */
public final class GzipSerializer<ObjectType> extends NullSafeSerializer<ObjectType> {
    /**
     * Inherits the null handling of NullSafeSerializer for the delegate and the object.
     */
    public GzipSerializer(final Serializer<ObjectType> del) {
        super(del);
    }

    @Override
    public final void write(final OutputStream out, final ObjectType obj)
            throws IOException {
        if (out != null) {
            GZIPOutputStream zipStream = null;
            try {
                // With a null obj the delegate is skipped, but the gzip framing is still written.
                zipStream = new GZIPOutputStream(out);
                super.write(zipStream, obj);
                // Finishing writes the trailer, so a failure there reaches the caller; without that
                // step the compressed output is incomplete.
                zipStream.finish();
            } finally {
                StreamUtils.closeQuietly(zipStream);
            }
        }
    }

    @Override
    public final ObjectType read(final InputStream in) throws IOException {
        if (in != null) {
            InputStream zipStream = null;
            try {
                // The constructor reads the gzip header and throws IOException when the input is
                // not gzip data.
                zipStream = new GZIPInputStream(in);
                return super.read(zipStream);
            } finally {
                StreamUtils.closeQuietly(zipStream);
            }
        } else {
            return null;
        }
    }
}
