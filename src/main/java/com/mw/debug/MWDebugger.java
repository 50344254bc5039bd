/*
 * Parses the command line, then either starts a ConnectThread to connect back or boots the agent
 * and runs the empty app on this thread. Any Throwable reaching main prints its message and exits
 * with status 1.
 */
package com.mw.debug;

public class MWDebugger {

	static final boolean DEBUG = false;

	public static void main(String[] args) {
		try {
			int debuggerport = 0;

			int passwordport = 0;
			boolean sendpassword = false;
			String ip = "127.0.0.1";
			
			System.out.println("MWDebugger Setup");

			try {
				if (args != null) {
					for (int i = 0; i < args.length; i++) {
						if (args[i].equals("-sendpasswordto")) {
							i++;
							sendpassword = true;
							// For example, "host:5000" gives ip "host" and port 5000. With no
							// colon, port 0 and the default ip are kept.
							int colon = args[i].indexOf(':');
							if (colon >= 0) {
								passwordport = Integer.parseInt(args[i].substring(colon + 1));
								ip = args[i].substring(0, colon);
							}
						} else if (args[i].equals("-debugport")) {
							i++;
							debuggerport = Integer.parseInt(args[i]);
						} else	if (i == 0) {	// Default is -sendpasswordto
							try {
								passwordport = Integer.parseInt(args[i]);
								sendpassword = true;
								break;
							} catch (NumberFormatException e) {
							}

						}
					}
				}
			} catch (Exception e) {
				// A flag with no value, or a bad number, ends here. The outer catch then exits
				// with status 1.
				throw new MWDebuggerException("MWDebugger invoked incorrectly.");
			}

			if (sendpassword) {
				ConnectThread ct = new ConnectThread(ip, passwordport, debuggerport);
				ct.start();
			} else {
				sun.tools.debug.MRJAgentAccess.bootAgent(debuggerport);
				sun.tools.debug.MRJAgentAccess.launchEmptyApp(null);
			}
		} catch (Throwable t) {
			System.err.println(t.getMessage());
			System.exit(1);
		}
	}
}
