package c.b.b.a.j;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Stand-in for the task helpers of Google Play services (outside code): call runs the callable
 * through the executor, and its task fails with the very exception that the callable throws.
 */
public final class m {
    public static <TResult> j<TResult> call(final Executor executor, final Callable<TResult> callable){
        final j<TResult> task = new j<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TResult result = null;
                Exception exception = null;
                try {
                    result = callable.call();
                } catch (Exception ex) {
                    exception = ex;
                }
                task.complete(result, exception);
            }
        });
        return task;
    }
}
