// Stand-in for Facebook cloud gaming's local push scheduler (the cloud-gaming host that shows
// them is not here): keeps and logs each push it is given and answers its callback.
package cloudgaming;

import android.graphics.Bitmap;
import android.util.Log;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class LocalPushScheduler {
    /** A push as it was scheduled: shown intervalSeconds after scheduling. */
    public static final class Scheduled {
        public final String title;
        public final String message;
        public final Bitmap image;
        public final int intervalSeconds;
        public final String payload;

        Scheduled(String title, String message, Bitmap image, int intervalSeconds, String payload) {
            this.title = title;
            this.message = message;
            this.image = image;
            this.intervalSeconds = intervalSeconds;
            this.payload = payload;
        }
    }

    private static final List<Scheduled> SCHEDULED = new ArrayList<>();

    private LocalPushScheduler() {
    }

    public static void schedule(String title, String message, Bitmap image, int intervalSeconds, String payload,
                                GraphRequest.Callback callback) {
        synchronized (SCHEDULED) {
            SCHEDULED.add(new Scheduled(title, message, image, intervalSeconds, payload));
        }
        Log.i("LocalPushScheduler", "scheduled in " + intervalSeconds + " s: " + title + " / " + message + " " + payload);
        callback.onCompleted(new GraphResponse(new JSONObject(), null, null));
    }

    public static List<Scheduled> scheduled() {
        synchronized (SCHEDULED) {
            return new ArrayList<>(SCHEDULED);
        }
    }
}
