package c.b.c.a.c;

/** Stand-in for the Google API client's byte array content (outside code). */
public class d {
    public final String _type;
    public final byte[] _content;

    public d(final String type, final byte[] content){
        _type = type;
        _content = content;
    }
}
