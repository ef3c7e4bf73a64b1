/*
 * Controller callbacks on a stall; OnANR returning true skips the default ANR handling.
 */
package games.my.anrwatchdog;

public interface IANRHandler {
	void OnWarnANR();
	boolean OnANR(long anrDuration);
}
