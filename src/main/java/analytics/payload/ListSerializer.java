/*
 * Serializes a list as a four-byte big-endian count followed by each element, written by the item
 * serializer straight onto the same stream, and reads them back in that order.
 */
package analytics.payload;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class ListSerializer<T> implements Serializer {
    public Serializer<T> itemSerializer;

    public ListSerializer(Serializer<T> itemSerializer) {
        this.itemSerializer = itemSerializer;
    }

    @Override
    public final void write(OutputStream stream, Object object)
            throws IOException {
        if (stream != null) {
            List<T> list = (List<T>) object;
            // The non-closing wrapper writes the count without ever closing the caller's stream.
            DataOutputStream dos = new NonClosingDataOutputStream(stream);
            // A null list is written as a count of zero, so it reads back as an empty list, not
            // null.
            int size = (list != null) ? list.size() : 0;
            dos.writeInt(size);
            for (int i = 0; i < size; i++) {
                itemSerializer.write(stream, list.get(i));
            }
            dos.flush();
        }
    }

    @Override
    public final Object read(InputStream stream) throws IOException {
        if (stream != null) {
            DataInputStream dis = new NonClosingDataInputStream(stream);
            // A negative count makes the ArrayList constructor throw IllegalArgumentException.
            int num = dis.readInt();
            List<T> list = new ArrayList<T>(num);
            for (int i = 0; i < num; i++) {
                T item = itemSerializer.read(stream);
                if (item != null) {
                    list.add(item);
                } else {
                    // A null item stops the read, so a returned list always holds exactly the
                    // counted entries.
                    throw new IOException("Missing record.");
                }
            }
            return list;
        } else {
            return null;
        }
    }
}
