package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs enqueued calls on background threads; the threads are daemons, so they never keep the
 * process alive.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class Dispatcher {
    private final AtomicInteger threadCount = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "MRGS Dispatcher " + threadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    void enqueue(@NonNull Runnable call) {
        executor.execute(call);
    }
}
