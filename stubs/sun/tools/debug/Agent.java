package sun.tools.debug;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;

/**
 * Stand-in for the Java runtime's old debug agent, which today's JDKs lack. It only listens on the
 * debug port and prints the password; it speaks no debugger protocol.
 */
class Agent {

	static void boot(int port) {
		final ServerSocket server;
		try {
			server = new ServerSocket(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Thread listener = new Thread() {
			public void run() {
				try {
					while (true) {
						server.accept();
					}
				} catch (IOException e) {
				}
			}
		};
		listener.setDaemon(true);
		listener.start();
		System.out.println("Agent password=" + server.getLocalPort());
	}
}
