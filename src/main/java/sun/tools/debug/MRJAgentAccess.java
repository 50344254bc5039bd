/*
 * Forwards a port to Agent.boot and an argument array to EmptyApp.main.
 */
package sun.tools.debug;

public class MRJAgentAccess {

	public static void bootAgent(int port) {
		Agent.boot(port);
	}

	public static void launchEmptyApp(String[] args) {
		EmptyApp.main(args);
	}
}
