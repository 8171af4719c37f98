/*
 * Copies every remaining byte from one stream to another through a 100 KiB buffer, without closing
 * or flushing either stream.
 */
package io.lornevex.rt.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {

    public static void copyStream(InputStream in, OutputStream os) throws IOException {
        byte[] buffer = new byte[100 * 1024];
        int r = 0;
        do {
            r = in.read(buffer);
            // A read of -1 marks end of stream.
            if (r <= 0) {
                break;
            }
            os.write(buffer, 0, r);
        }
        while (true);
    }

}
