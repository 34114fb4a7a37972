package c.b.b.a.j;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Stand-in for the task of Google Play services (outside code): it completes once, with a result
 * or an exception, and runs each listener through its executor, at once when it is added after
 * completion. Listeners added without an executor, or with an activity, run on the main thread.
 */
public class j<TResult> {
    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    private boolean _complete;
    private TResult _result;
    private Exception _exception;
    private final ArrayList<Runnable> _listeners = new ArrayList<>();

    void complete(final TResult result, final Exception exception){
        final ArrayList<Runnable> listeners;
        synchronized (this) {
            _result = result;
            _exception = exception;
            _complete = true;
            listeners = new ArrayList<>(_listeners);
            _listeners.clear();
        }
        for(Runnable listener: listeners){
            listener.run();
        }
    }

    private j<TResult> add(final Executor executor, final Runnable listener){
        final Runnable dispatch = new Runnable() {
            @Override
            public void run() {
                executor.execute(listener);
            }
        };
        synchronized (this) {
            if(!_complete){
                _listeners.add(dispatch);
                return this;
            }
        }
        dispatch.run();
        return this;
    }

    public j<TResult> addOnSuccessListener(final Executor executor, final f<TResult> listener){
        return add(executor, new Runnable() {
            @Override
            public void run() {
                if(_exception == null)
                    listener.onSuccess(_result);
            }
        });
    }

    public j<TResult> addOnSuccessListener(final f<TResult> listener){
        return addOnSuccessListener(MAIN_THREAD, listener);
    }

    public j<TResult> addOnFailureListener(final Executor executor, final e listener){
        return add(executor, new Runnable() {
            @Override
            public void run() {
                if(_exception != null)
                    listener.onFailure(_exception);
            }
        });
    }

    public j<TResult> addOnFailureListener(final e listener){
        return addOnFailureListener(MAIN_THREAD, listener);
    }

    public j<TResult> addOnCompleteListener(final Executor executor, final d<TResult> listener){
        return add(executor, new Runnable() {
            @Override
            public void run() {
                listener.onComplete(j.this);
            }
        });
    }

    public j<TResult> addOnCompleteListener(final Activity activity, final d<TResult> listener){
        return addOnCompleteListener(MAIN_THREAD, listener);
    }
}
