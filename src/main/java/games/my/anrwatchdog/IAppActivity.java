package games.my.anrwatchdog;

public interface IAppActivity {
	/**
	 * Blocks the caller until the application becomes active.
	 */
	void waitForApplicationActive();

	/** True when the application is not in the foreground.
	 * True by default until the activity state is set.
	 */
	boolean isApplicationInactive();
}
