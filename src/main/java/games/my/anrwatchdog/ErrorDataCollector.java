package games.my.anrwatchdog;

import android.os.Looper;
import android.util.Log;

import games.my.anrwatchdog.errors.SerializedStackTrace;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class ErrorDataCollector {

	//region Public Methods
	/**
	 * 	Gets a list of threads and operations they are performing
	 * @param reportThreadNamePrefix Name prefix of the threads to report
	 * @param reportNotRunningThreads Should report or ignore threads with an empty stack
	 * @return A linked list of serialized stack trace elements. List is ordered by thread names.
	 */
	static SerializedStackTrace CollectData(String reportThreadNamePrefix, boolean reportNotRunningThreads) {
		// A null prefix reports only the main thread.
		if (reportThreadNamePrefix == null) {
			return GetMainThreadData();
		}

		final Thread mainThread = Looper.getMainLooper().getThread();

		// Names sort descending with main last. Prepending below reverses this, so the chain
		// starts with main, then the names ascending. Threads with the same name are ordered
		// by thread id, so each one is kept.
		Map<Thread, StackTraceElement[]> sortedStackMap =
			new TreeMap<Thread, StackTraceElement[]>(
			(Thread lhs, Thread rhs) -> {
				if (lhs == rhs) {
					return 0;
				}

				// Put the main thread to the top
				if (lhs == mainThread) {
					return 1;
				}
				else if (rhs == mainThread) {
					return -1;
				}

				int byName = rhs.getName().compareTo(lhs.getName());
				if (byName != 0) {
					return byName;
				}

				return Long.compare(rhs.getId(), lhs.getId());
			}
		);

		Map<Thread, StackTraceElement[]> allStackMap = Thread.getAllStackTraces();
		for (Map.Entry<Thread, StackTraceElement[]> entry : allStackMap.entrySet()) {
			Thread thread = entry.getKey();
			StackTraceElement[] stack = entry.getValue();

			// Threads with empty stacks are skipped unless reportNotRunningThreads is set.
			if (!reportNotRunningThreads && stack.length == 0) {
				continue;
			}

			boolean isMainThread = thread == mainThread;
			boolean isBlockedThread = thread.getState() == Thread.State.BLOCKED;
			boolean isInObservableThreadGroup = thread.getName().startsWith(reportThreadNamePrefix);

			if (isMainThread | isBlockedThread | isInObservableThreadGroup) {
				sortedStackMap.put(thread, stack);
			}
		}

		// Always add the main thread
		if (!sortedStackMap.containsKey(mainThread)) {
			// Main is added even if it was filtered out above, e.g. because of an empty stack.
			sortedStackMap.put(mainThread, mainThread.getStackTrace());
		}

		// Serialize the results to a List
		SerializedStackTrace root = null;
		for (Map.Entry<Thread, StackTraceElement[]> threadInfo : sortedStackMap.entrySet()) {
			StackTraceElement[] stackTrace = threadInfo.getValue();
			// A null stack or null element is only logged and is still serialized.
			if (stackTrace == null || Arrays.asList(stackTrace).contains(null)) {
				Log.d(Tags.DataCollector, "Stack is null!");
			}

			// Each entry wraps the previous root, so the last one inserted becomes the head.
			root = new SerializedStackTrace(
				getThreadTitle(threadInfo.getKey()), stackTrace, root
			);

			root.fillInStackTrace();
		}

		return root;
	}
	//endregion

	//region Private Methods
	private static SerializedStackTrace GetMainThreadData() {
		Thread mainThread = Looper.getMainLooper().getThread();
		StackTraceElement[] stackTraceElements = mainThread.getStackTrace();
		SerializedStackTrace serializedStackTrace =
			new SerializedStackTrace(getThreadTitle(mainThread), stackTraceElements, null);

		return serializedStackTrace;
	}

	private static String getThreadTitle(Thread thread) {
		return thread.getName() + " (state = " + thread.getState() + ")";
	}
	//endregion
}
