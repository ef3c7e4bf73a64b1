// Stand-in for Unity LevelPlay's native media view: an empty frame (the stand-in's ads have no media).
package com.ironsource.mediationsdk.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public final class LevelPlayMediaView extends FrameLayout {
    public LevelPlayMediaView(Context context) { super(context); }
}
