package app.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's background jobs (socket servers, requests, the frame stream) on a shared pool.
 * Every job gets its own thread while it runs, so a job that blocks on a socket never holds up
 * another one.
 */
public final class ThreadRunner {

    /**
     * A cached pool starts a thread whenever none is idle and reuses idle ones, so jobs never
     * queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadRunner() {
    }

    public static void execute(Job job) {
        // A job must catch its own exceptions, because execute gives them to the worker thread,
        // not to the caller.
        executor.execute(job::run);
    }

    public interface Job {
        void run();
    }
}
