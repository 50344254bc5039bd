package sun.tools.debug;

/**
 * Stand-in for the Java runtime's empty debuggee: it keeps the VM idle, so the agent stays
 * reachable, until the process is ended.
 */
class EmptyApp {

	static void main(String[] args) {
		while (true) {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
			}
		}
	}
}
