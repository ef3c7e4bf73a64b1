package games.my.anrwatchdog.errors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One thread's stack, saved as a Throwable so that threads chain as causes and serialize with the
 * error. The title is the thread's name and state.
 */
public class SerializedStackTrace extends Throwable {
	private final StackTraceElement[] _threadStackTrace;

	public SerializedStackTrace(String threadTitle, StackTraceElement[] threadStackTrace, SerializedStackTrace next) {
		super(threadTitle, next);
		_threadStackTrace = threadStackTrace;
		fillInStackTrace();
	}

	/**
	 * Fills in the saved thread's stack rather than the stack of the thread that built this.
	 * Null elements are left out, since a Throwable cannot hold them.
	 */
	@Override
	public synchronized Throwable fillInStackTrace() {
		if (_threadStackTrace != null) {
			List<StackTraceElement> elements = new ArrayList<>(Arrays.asList(_threadStackTrace));
			elements.removeIf(element -> element == null);
			setStackTrace(elements.toArray(new StackTraceElement[0]));
		}
		return this;
	}
}
