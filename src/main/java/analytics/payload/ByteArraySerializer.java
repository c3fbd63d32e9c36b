/*
 * Writes a byte array to a stream as it is and reads a stream back into a byte array; a null
 * stream or array does nothing.
 */
package analytics.payload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteArraySerializer implements Serializer<byte[]> {
   @Override
   public final void write(OutputStream outputStream, byte[] data) throws IOException {
      if (outputStream != null && data != null) {
         // No length prefix is written, so a reader cannot tell where this array ends inside a
         // larger stream.
         outputStream.write(data, 0, data.length);
      }
   }

   @Override
   public final byte[] read(InputStream inputStream) throws IOException {
      if (inputStream == null) {
         return null;
      } else {
         ByteArrayOutputStream binOut = new ByteArrayOutputStream();
         StreamUtils.copy(inputStream, binOut);
         return binOut.toByteArray();
      }
   }
}
