package c.b.b.a.j;

/** Stand-in for the completion listener of Google Play services tasks (outside code). */
public interface d<TResult> {
    void onComplete(j<TResult> task);
}
