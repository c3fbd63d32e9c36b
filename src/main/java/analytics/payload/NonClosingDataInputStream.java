package analytics.payload;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * A DataInputStream implementation that does not propagate its close call to
 * the underlying InputStream instance. This allows objects to
 * progressively control a stream.
 */
public final class NonClosingDataInputStream extends DataInputStream {
	/**
	 * DataInputStream does not read ahead, so after readInt the underlying stream sits right after
	 * the count.
	 */
	public NonClosingDataInputStream(InputStream stream) {
		super(stream);
	}
	
	/**
	 * Overridden in order to overcome super's implementation of close().
	 */
	@Override
	public final void close() {
		// does nothing; the owner of the underlying stream is responsible for closing it
	}
}
