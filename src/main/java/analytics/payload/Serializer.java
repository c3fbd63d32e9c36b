package analytics.payload;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A Serializer provides the ability to write to and read from an underlying
 * data store.
 * 
 * @param <ObjectType>
 *            type of object to be serialized
 */
public interface Serializer<ObjectType> {
	/**
	 * Writes the specified object to the given output stream.
	 * 
	 * @param stream
	 *            The {@link OutputStream} to contain the serialized object
	 * @param object
	 *            The object to be serialized
	 * @throws IOException
	 *             If errors occur writing to the {@code OutputStream}
	 */
	void write(OutputStream stream, ObjectType object) throws IOException;

	/**
	 * Reads from the specified input stream to return the serialized object.
	 * 
	 * @param stream
	 *            The {@link InputStream} that contains the serialized object
	 * @return The deserialized object
	 * @throws IOException
	 *             If errors occur reading from the {@code InputStream}
	 */
	ObjectType read(InputStream stream) throws IOException;
}
