package c.b.b.a.d.t;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the stream helpers of Google Play services (outside code): hands on to the JDK. */
public final class l {
    public static byte[] toByteArray(final InputStream input) throws IOException {
        return input.readAllBytes();
    }
}
