/*
 * Log tag per component; every tag currently has the same value, so all messages filter under one
 * tag.
 */
package games.my.anrwatchdog;

public class Tags {
	public static final String Controller = "ANR WatchDog";
	public static final String DataCollector = "ANR WatchDog";
	public static final String Dumper = "ANR WatchDog";
	public static final String LifecycleListener = "ANR WatchDog";
	public static final String Reporters = "ANR WatchDog";
	public static final String Watchdog = "ANR WatchDog";

	private static final boolean EASY_DEBUG = true;
}
