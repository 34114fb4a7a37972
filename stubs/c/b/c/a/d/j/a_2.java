package c.b.c.a.d.j;

/** Stand-in for the Google API client's JSON factory (outside code): a plain value. */
public class a_2 {
}
