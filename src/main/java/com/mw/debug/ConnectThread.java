/*
 * Connects to ip:port, points System.out at the socket while the debug agent boots on debugport,
 * then restores the console and launches the empty app. Failures, including ones thrown during
 * boot, are retried every 1.5 seconds, and the process exits with status 1 after six of them.
 */
package com.mw.debug;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

class ConnectThread extends Thread {
	ByteArrayOutputStream stream;
	/**
	 * Captured when the thread is built, before run() redirects System.out, so run() can restore
	 * it.
	 */
	PrintStream oldstream = System.out;
	boolean ready = false;
	MWDebugger debugger;
	int port;
	int debugport;
	String ip = "127.0.0.1";

	public ConnectThread(int sendport, int debugport) {
		port = sendport;
		this.debugport = debugport;
	}

	public ConnectThread(String ip, int sendport, int debugport) {
		port = sendport;
		this.ip = ip;
		this.debugport = debugport;
	}

	public void run() {
		Socket s = null;
		int tries = 0;
		System.out.println("Debugger connecting to " + ip + ":" + port);
		while (true) {
			try {
				s = new Socket(ip, port);
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				// Agent output goes over the socket while it boots
				System.setOut(new PrintStream(out));
				sun.tools.debug.MRJAgentAccess.bootAgent(debugport);
				out.flush();
				out.close();
				s.close();
			} catch (Exception e) {
				// Undo the redirect first, so the progress dot and later messages reach the
				// console and not the failed socket.
				System.setOut(oldstream);
				try {
					if (s != null) {
						s.close();
					}
				} catch (IOException ie) {}
				System.out.print(".");
				try {
					sleep(1500L); // sleep for 1.5 seconds
				} catch (InterruptedException ie) {}
				tries++;
				// tries reaches 6 on the sixth failure, so six attempts are made in all.
				if (tries > 5) {
					System.err.println("\nConnection timed out...");
					try {
						sleep(1000L); // sleep for one second
					} catch (InterruptedException ie) {}
					System.exit(1);
				}
				continue;
			}
			// Reached only when bootAgent returned without throwing.
			break;
		}
		System.setOut(oldstream);
		System.out.println("\nTransferring debugger data...");
		try {
			sun.tools.debug.MRJAgentAccess.launchEmptyApp(null);

		} catch (Throwable e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}
}
