/*
 * Abstract base for modules that also listen to lifecycle events. It supplies empty app start/stop
 * and activity start/stop callbacks, so subclasses override only the events they use when
 * MRGSModulesManager forwards them.
 */
package games.my.mrgs.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class MRGSLifecycleModule implements MRGSModule, MRGSLifecycleListener {

	@Override
	public void onAppStart(@NonNull Activity activity) {

	}

	@Override
	public void onAppStop(@NonNull Activity activity) {

	}

	@Override
	public void onStart(@NonNull Activity activity) {

	}

	@Override
	public void onStop(@NonNull Activity activity) {

	}

}
