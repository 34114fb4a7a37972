package c.c.a;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The uploader thread: a named background thread with a looper that runs each posted task after
 * its delay. Nothing posted runs after stopThread, a task posted while stopped is dropped, and
 * startThread after a stop starts a new thread.
 */
public class ThreadManager {
    final public String _name;
    public HandlerThread _thread;
    public Handler _handler;

    public ThreadManager(final String name){
        _name = name;
    }

    public synchronized void startThread(){
        // A second start while running does nothing, so at most one uploader thread exists.
        if(_thread == null){
            _thread = new HandlerThread(_name);
            _thread.start();
            // getLooper waits until the new thread has prepared its looper, so the handler can be
            // used at once.
            _handler = new Handler(_thread.getLooper());
        }
    }

    public synchronized void stopThread(){
        if(_thread != null){
            _handler.removeCallbacksAndMessages(null);
            _thread.quit();
            _thread = null;
            _handler = null;
        }
    }

    /**
     * This is synchronized with stopThread, so a post never sees a handler that is being cleared.
     */
    public synchronized void postDelayed(final Runnable task, final long delay){
        if(_handler != null)
            _handler.postDelayed(task, delay);
    }
}
