/*
 * Loaded by ServiceLoader; report is called only while isActive returns true.
 */
package games.my.anrwatchdog;

import games.my.anrwatchdog.errors.ANRError;

public interface IAnrReporter {
	boolean isActive();
	void report(ANRError error);
}
