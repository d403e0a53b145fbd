/*
 * Runs a subclass's doInBackground on a new thread and posts its result back to a Callback through
 * a Handler tied to the creating thread.
 */
package org.ixredor.simplemusicplayer.workers;

import android.os.Handler;

public abstract class BackgroundTask<P, R> {

    private Handler handler;
    private Callback<R> callback;


    public interface Callback<C> {
        void getResult(C result);
    }

    public BackgroundTask(Callback<R> callback) {
        this.callback = callback;
        // new Handler() binds to the constructing thread's Looper, so the task must be created on
        // a thread that has one, such as the main thread.
        handler = new Handler();
    }

    // Runs doInBackground on a new thread and delivers the result on the creating thread
    public final void execute(final P param) {
        // Each execute call starts a fresh thread, so repeated calls can run at the same time.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, the worker thread ends and the callback is never
                // called.
                final R result = doInBackground(param);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.getResult(result);
                    }
                });
            }
        });
        thread.start();
    }

    protected abstract R doInBackground(P param);
}
