// Stand-in for Unity LevelPlay's entry point (com.unity3d.mediation.LevelPlay), the ad mediation SDK that the
// LevelPlay ("MelveLix") network adapters call. It reaches no server: it starts when asked, keeps what it is told
// (user id, segment, metadata), and its ads fill or not as a test's own calls set (fill, setInitFailure).
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;
import com.unity3d.mediation.segment.LevelPlaySegment;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LevelPlay {
    private LevelPlay() {}

    static final List<LevelPlayImpressionDataListener> IMPRESSION_LISTENERS = new CopyOnWriteArrayList<>();
    /** Stand-in state: the ad units that fill, with the revenue of one impression and the network that fills them. */
    static final Map<String, Object[]> FILLS = new ConcurrentHashMap<>();

    /** Stand-in state, what the SDK was told: the init request, the dynamic user id, the segment, the metadata. */
    public static volatile LevelPlayInitRequest initRequest;
    public static volatile String dynamicUserId;
    public static volatile LevelPlaySegment segment;
    public static final Map<String, String> metaData = new ConcurrentHashMap<>();
    public static volatile boolean integrationValidated;
    public static volatile boolean testSuiteLaunched;
    /** Stand-in control, a test's own: the next inits fail with this error (null: they succeed). */
    public static volatile LevelPlayInitError initFailure;

    /** Stand-in control, a test's own: the ad unit fills, each impression worth revenue (in dollars), from adNetwork. */
    public static void fill(String adUnitId, double revenue, String adNetwork) {
        FILLS.put(adUnitId, new Object[] {revenue, adNetwork});
    }

    /** Stand-in control, a test's own: the ad unit no longer fills. */
    public static void noFill(String adUnitId) {
        FILLS.remove(adUnitId);
    }

    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        initRequest = request;
        LevelPlayInitError failure = initFailure;
        post(() -> {
            if (failure != null) listener.onInitFailed(failure);
            else listener.onInitSuccess(new LevelPlayConfiguration(request.getUserId()));
        });
    }

    /** Runs on the main thread, later, as the SDK's callbacks come. */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void setDynamicUserId(String userId) {
        dynamicUserId = userId;
    }

    public static void setSegment(LevelPlaySegment levelPlaySegment) {
        segment = levelPlaySegment;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void validateIntegration(Context context) {
        integrationValidated = true;
    }

    public static void launchTestSuite(Context context) {
        testSuiteLaunched = true;
    }

    public static void addImpressionDataListener(LevelPlayImpressionDataListener listener) {
        IMPRESSION_LISTENERS.add(listener);
    }

    public static void removeImpressionDataListener(LevelPlayImpressionDataListener listener) {
        IMPRESSION_LISTENERS.remove(listener);
    }
}
