package games.my.anrwatchdog;

public final class R {

	private R() {
	}
}
