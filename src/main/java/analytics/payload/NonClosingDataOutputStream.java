package analytics.payload;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * A DataOutputStream implementation that does not propagate its close call to
 * the underlying OutputStream instance. This allows objects to
 * progressively control a stream.
 */
public final class NonClosingDataOutputStream extends DataOutputStream {
	/**
	 * Lets ListSerializer write its count through a wrapper while items go to the same underlying
	 * stream.
	 */
	public NonClosingDataOutputStream(OutputStream stream) {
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
