package games.my.anrwatchdog.errors;

/**
 * The error raised when the main thread did not answer in time. Its stack is the main thread's;
 * its causes are the reported threads, main first.
 */
public class ANRError extends Error {
	private final long _durationMs;
	private final String _anrContext;

	public ANRError(SerializedStackTrace threads, long durationMs, String anrContext) {
		super("Application Not Responding for at least " + durationMs + " ms"
			+ (anrContext != null ? " (" + anrContext + ")" : ""), threads);
		_durationMs = durationMs;
		_anrContext = anrContext;
		if (threads != null) {
			setStackTrace(threads.getStackTrace());
		}
	}

	public long getDurationMs() {
		return _durationMs;
	}

	public String getAnrContext() {
		return _anrContext;
	}

	/**
	 * The stack is the main thread's, set in the constructor, not the watchdog's own.
	 */
	@Override
	public synchronized Throwable fillInStackTrace() {
		return this;
	}
}
