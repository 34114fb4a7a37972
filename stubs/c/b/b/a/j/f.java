package c.b.b.a.j;

/** Stand-in for the success listener of Google Play services tasks (outside code). */
public interface f<TResult> {
    void onSuccess(TResult result);
}
