/*
 * Gets the device's ODID from Huawei Mobile Services through one shared client per process,
 * created lazily. getClient returns that shared instance. isAvailable checks once whether the
 * OpenDevice class and HMS are present. getInfo fetches the ODID by polling the HMS Task on a
 * private worker thread, with a 15-second limit. It caches the result as an Info whose
 * limit-ad-tracking flag is always false. getId and hasId only read that cache and never fetch, so
 * they return null or false until getInfo has succeeded.
 */
package games.my.mrgs.internal.identifier.vendor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.opendevice.OpenDevice;
import com.huawei.hms.support.api.opendevice.OdidResult;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGSReflection;
import games.my.mrgs.internal.identifier.IdClient;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class HuaweiVendorIdClient implements IdClient {

    private static final String CLASS_NAME = "com.huawei.hms.opendevice.OpenDevice";
    /**
     * Shared instance, volatile so the double-checked lock in getClient never hands out a
     * half-built object.
     */
    private static volatile IdClient instance;

    /**
     * A single worker thread runs every TaskRunner this client submits, so overlapping fetches
     * queue behind each other.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Stays null until getInfo succeeds; a failed or timed-out fetch leaves it null, so the next
     * getInfo call tries again.
     */
    private volatile Info info = null;
    /**
     * Three states: null means not yet checked, and after that the first answer is kept for the
     * life of the instance.
     */
    private volatile Boolean isAvailable = null;

    @VisibleForTesting
    HuaweiVendorIdClient() {
    }

    @NonNull
    public static IdClient getClient() {
        IdClient client = instance;
        if (client == null) {
            synchronized (HuaweiVendorIdClient.class) {
                client = instance;
                if (client == null) {
                    instance = client = new HuaweiVendorIdClient();
                }
            }
        }
        return client;
    }

    @VisibleForTesting
    String fetchOdidBlocking(@NonNull Context context) throws Exception {
        // Starts the asynchronous ODID request on the caller's thread; its result is collected
        // below by polling rather than through a listener.
        Task<OdidResult> infoTask = OpenDevice.getOpenDeviceClient(context).getOdid();
        Callable<OdidResult> callable = new TaskRunner(infoTask);
        FutureTask<OdidResult> future = new FutureTask<>(callable);
        executorService.submit(future);
        // After 15 seconds this throws TimeoutException and cancels the future, which ends the
        // polling.
        try {
            // Blocks the caller for up to 15 seconds; an exception thrown by the task reaches the
            // caller wrapped in an ExecutionException.
            return future.get(15, TimeUnit.SECONDS).getId();
        } catch (TimeoutException e) {
            future.cancel(true);
            throw e;
        }
    }

    @Nullable
    @Override
    public String getId() {
        return (info != null) ? info.getId() : null;
    }

    @Override
    public Info getInfo(@NonNull Context context) throws Exception, NoClassDefFoundError {
        MRGSLog.function();
        if (info == null) {
            // Locking on this makes concurrent first callers wait for one fetch instead of each
            // starting their own.
            synchronized (this) {
                if (info == null) {
                    String vendorId = fetchOdidBlocking(context);
                    info = new HuaweiInfo(vendorId);
                }
            }
        }
        return info;
    }



    @Override
    public boolean hasId() {
        return info != null
                && info.getId() != null;
    }



    @Override
    public boolean isAvailable(@NonNull Context context) {
        Boolean available = isAvailable;
        if (available == null) {
            synchronized (this) {
                available = isAvailable;
                if (available == null) {
                    try {
                        // The class-name check runs first, so the HMS availability call is skipped
                        // when OpenDevice is absent; only a result of 0 counts as available.
                        available = MRGSReflection.isClassExists(CLASS_NAME) && HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == 0;
                        isAvailable = available;
                    } catch (Throwable throwable) {
                        MRGSLog.warning("OAID is not available, cause: " + throwable);
                        available = false;
                        isAvailable = available;
                    }
                }
            }
        }
        return available;
    }

    /**
     * Turns the HMS Task into a Callable by polling it, so it can run inside a FutureTask that has
     * a timeout.
     */
    private static class TaskRunner implements Callable<OdidResult> {

        final Task<OdidResult> task;

        private TaskRunner(@NonNull Task<OdidResult> task) {
            this.task = task;
        }

        @Override
        public OdidResult call() throws Exception {
            // Checks every 500 ms, so the 15-second limit allows about 30 checks; the interrupt
            // from cancel(true) makes sleep throw InterruptedException, which leaves the loop.
            while (!task.isComplete()) {
                Thread.sleep(500);
            }
            if (task.isSuccessful()) {
                return task.getResult();
            }
            // A failed Task normally carries its exception; if it has none, IllegalStateException
            // still makes the fetch fail instead of returning null.
            Exception exception = task.getException();
            if (exception != null) {
                throw exception;
            } else {
                throw new IllegalStateException();
            }
        }
    }


    private static final class HuaweiInfo implements Info {

        private final String vendorId;
        /**
         * Always false for this ID source; it exists only to answer Info and to appear in
         * toString.
         */
        private final boolean isLimitAdTrackingEnabled = false;

        @Override
        public String getId() {
            return vendorId;
        }

        @Override
        public boolean isLimitAdTrackingEnabled() {
            return isLimitAdTrackingEnabled;
        }

        @NonNull
        @Override
        public String toString() {
            return "HuaweiVendor.Info{" +
                    "vendorId='" + vendorId + '\'' +
                    ", isLimitAdTrackingEnabled=" + isLimitAdTrackingEnabled +
                    '}';
        }

        private HuaweiInfo(@NonNull String vendorId) {
            this.vendorId = vendorId;
        }
    }
}
