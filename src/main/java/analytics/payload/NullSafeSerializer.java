package analytics.payload;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides null safety for an existing Serializer, by not delegating calls with null inputs.
 *
 * @param <ObjectType> type of object to be serialized
 */
public class NullSafeSerializer<ObjectType> implements Serializer<ObjectType> {
    /**
     * The existing serializer providing serialization.
     */
    public final Serializer<ObjectType> delegate;

    /**
     * del may be null, in which case write does nothing and read returns null.
     */
    public NullSafeSerializer(final Serializer<ObjectType> del) {
        delegate = del;
    }

    @Override
    public void write(final OutputStream out, final ObjectType obj)
            throws IOException {
        // A null stream, object or delegate skips the write without any error.
        if (delegate != null && out != null && obj != null) {
            delegate.write(out, obj);
        }
    }

    @Override
    public ObjectType read(final InputStream in) throws IOException {
        // A null stream or delegate gives null, and the delegate is never called.
        if (delegate != null && in != null) {
            return delegate.read(in);
        } else {
            return null;
        }
    }
}
