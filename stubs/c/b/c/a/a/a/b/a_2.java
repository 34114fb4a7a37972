package c.b.c.a.a.a.b;

/** Stand-in for the Google API client's HTTP transport on Android (outside code): a plain value. */
public class a_2 {
    public static a_2 newCompatibleTransport(){
        return new a_2();
    }
}
