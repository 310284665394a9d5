/**
 * Sleeps in 10 ms steps, ignoring interruptions, until stopRequested becomes true.
 */
public final class IdleThread extends Thread {
    private boolean stopRequested;

	public final void run() {
		while (!stopRequested) {
			try {
				sleep(10L);
			} catch (Exception exception) {
			}
		}

	}
}
