package c.b.b.a.j;

/** Stand-in for the failure listener of Google Play services tasks (outside code). */
public interface e {
    void onFailure(Exception exception);
}
