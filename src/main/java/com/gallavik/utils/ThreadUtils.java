package com.gallavik.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * UI-thread posting and one background thread for repeating tasks. Both use Handlers, so the
 * timers follow the looper clock.
 */
public class ThreadUtils {
    private static final String TAG = "ThreadUtils.";
    /**
     * Bound to the main looper when the class loads, so it posts to the UI thread from any thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Handler singleHandler;

    /**
     * A repeating task: doInBackground runs on the background thread, then its result goes to
     * onSuccess (or the error to onFail) on the UI thread.
     */
    public abstract static class Task<T> {
        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onCancel();

        public abstract void onFail(Throwable t);
    }

    // Runs at once on the UI thread, otherwise posts.
    public static void runOnUiThread(Runnable runnable) {
        // On the UI thread the runnable runs before this call returns, so callers cannot count on
        // it being deferred.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        // This always posts, even when called from the UI thread.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Runs task first after initialDelay, then every period, on the single background thread.
     * The next run is posted before the work starts, so the rate stays fixed however long a run
     * takes. It runs for the life of the process.
     */
    public static <T> void executeBySingleAtFixRate(final Task<T> task, long initialDelay, final long period, final TimeUnit unit) {
        final Handler handler = getSingleHandler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reposting before the work keeps the schedule alive when doInBackground throws.
                // Runs never overlap: on the one thread, a run longer than period pushes back the
                // next run, which then starts at once.
                handler.postDelayed(this, unit.toMillis(period));
                try {
                    final T result = task.doInBackground();
                    mainHandler.post(() -> task.onSuccess(result));
                } catch (Throwable t) {
                    LogUtils.e(TAG + "task error,e=" + t);
                    mainHandler.post(() -> task.onFail(t));
                }
            }
        }, unit.toMillis(initialDelay));
    }

    // The background thread is started on first use and shared by all repeating tasks.
    private static synchronized Handler getSingleHandler() {
        // synchronized so that two first callers cannot start two threads.
        if (singleHandler == null) {
            HandlerThread thread = new HandlerThread("xlab-single");
            thread.start();
            singleHandler = new Handler(thread.getLooper());
        }
        return singleHandler;
    }
}
