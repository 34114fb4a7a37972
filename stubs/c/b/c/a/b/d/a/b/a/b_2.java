package c.b.c.a.b.d.a.b.a;

import java.io.IOException;

/** Stand-in for the Google API client's authorization failure, an IOException (outside code). */
public class b_2 extends IOException {
    public b_2(final String message){
        super(message);
    }
}
