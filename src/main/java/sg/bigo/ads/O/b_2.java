/*
 * Ties an Activity-bound w_2 to a timeout in seconds and an auto-reload flag, and reads its u_2
 * and h_2 from the Pair that e (cast to g1) returns for l.
 */
package sg.bigo.ads.O;

import android.app.Activity;
import android.util.Pair;

import sg.bigo.ads.L.w_2;
import sg.bigo.ads.j.L1;
import sg.bigo.ads.j.f1_2;
import sg.bigo.ads.j.g1;
import sg.bigo.ads.k.h_2;
import sg.bigo.ads.k.u_2;
import sg.bigo.ads.n.e;

public final class b_2 extends w_2 {

    public int x0;

    public b_2(Activity activity) {
        super(activity);
    }

    public b_2(Activity activity, int timeoutSeconds, boolean autoReload) {
        super(activity);

        this.u0 = autoReload;
        this.x0 = timeoutSeconds;

    }

    @Override
    public final void B() {
    }

    @Override
    public final void L() {
        super.L();

        e config = this.j0;
        // The cast widens x0 before multiplying, so the product is a long with no int overflow; 30
        // seconds becomes 30000 milliseconds.
        config.h = (long) x0 * 1000;
        config.c = 2;
    }

    @Override
    public final u_2 U0() {

        // Yields null when e is null or no pair exists for l.
        if (e != null) {
            Pair value = ((g1) e).a(l);
            if (value != null) {
                return (u_2) value.first;
            }
        }
        return null;
    }

    @Override
    public final h_2 S0() {

        // Same lookup as U0, taking the second element instead.
        if (e != null) {
            Pair value = ((g1) e).a(l);
            if (value != null) {
                return (h_2) value.second;
            }
        }
        return null;
    }

    @Override
    public final void b1() {
        // Does nothing when e or its b0 handler is null.
        if (e != null) {
            f1_2 handler = ((g1) e).b0;
            if (handler != null) {
                handler.b(l);
            }
        }
    }

    @Override
    public final L1 f0() {
        L1 result = super.f0();

        // Overrides the inherited c with the raw seconds value.
        result.c = x0;
        return result;
    }

}
