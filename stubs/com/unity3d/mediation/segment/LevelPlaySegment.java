// Stand-in for Unity LevelPlay's user segment: what it is set, as (key, value) pairs in the order set.
package com.unity3d.mediation.segment;

import java.util.ArrayList;

public final class LevelPlaySegment {
    private final ArrayList<String[]> data = new ArrayList<>();

    public void setPaying(boolean paying) { put("paying", String.valueOf(paying)); }

    public void setIapTotal(double iapTotal) { put("iap_total", String.valueOf(iapTotal)); }

    public void setSegmentName(String name) { put("segment_name", name); }

    public void setLevel(int level) { put("level", String.valueOf(level)); }

    public void setCustom(String key, String value) { put(key, value); }

    private void put(String key, String value) {
        data.removeIf(pair -> pair[0].equals(key));
        data.add(new String[] {key, value});
    }

    /** Each pair as "key=value", so that two segments with the same data are equal. */
    public ArrayList<String> getSegmentData() {
        ArrayList<String> pairs = new ArrayList<>();
        for (String[] pair : data) pairs.add(pair[0] + "=" + pair[1]);
        return pairs;
    }
}
