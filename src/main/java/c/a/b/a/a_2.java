package c.a.b.a;

public class a_2 {
    /** A builder that starts with the text. */
    public static StringBuilder a(final String text){
        return new StringBuilder(text);
    }
}
