/*
 * Runs MWDebugger as a child JVM with given arguments and checks its stdout, stderr, exit code and
 * what it sends over loopback sockets. Each test either opens a loopback server acting as the IDE,
 * which reads one password line, or reserves a free port for the agent. It then starts the process
 * and reads its output line by line. Running cases must still be alive after one second and accept
 * a connection on the debug port; error cases must exit with code 1.
 */
package com.mw.debug;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Runs MWDebugger in a VM of its own, as its error paths call System.exit. */
public class MWDebuggerTest {

	/**
	 * Uses the running JVM's own java binary with target/classes as classpath, so classes must be
	 * compiled first; args follow the main class name.
	 */
	static Process start(String... args) throws IOException {
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				"target/classes", "com.mw.debug.MWDebugger");
		builder.command().addAll(Arrays.asList(args));
		return builder.start();
	}

	static BufferedReader lines(InputStream in) {
		return new BufferedReader(new InputStreamReader(in));
	}

	static ServerSocket loopbackServer() throws IOException {
		// Port 0 lets the OS pick any free port; binding to loopback keeps it off other
		// interfaces.
		return new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	static int freePort() throws IOException {
		ServerSocket s = loopbackServer();
		// getLocalPort still reports the bound port after close, so the freed number can be handed
		// to MWDebugger.
		s.close();
		return s.getLocalPort();
	}

	static String passwordSent(ServerSocket ide) throws IOException {
		// Blocks until MWDebugger connects; only the first line is read, and it is null if the
		// peer closes before sending one.
		Socket s = ide.accept();
		try {
			return lines(s.getInputStream()).readLine();
		} finally {
			s.close();
		}
	}

	@Test(timeout = 30000)
	public void sendsPasswordToIdeAndIdles() throws Exception {
		ServerSocket ide = loopbackServer();
		int debugport = freePort();
		Process p = start("-sendpasswordto", "127.0.0.1:" + ide.getLocalPort(), "-debugport", "" + debugport);
		try {
			// The password equals the debug port, e.g. -debugport 5000 yields "Agent
			// password=5000".
			assertEquals("Agent password=" + debugport, passwordSent(ide));
			BufferedReader out = lines(p.getInputStream());
			assertEquals("MWDebugger Setup", out.readLine());
			assertEquals("Debugger connecting to 127.0.0.1:" + ide.getLocalPort(), out.readLine());
			assertEquals("", out.readLine());
			assertEquals("Transferring debugger data...", out.readLine());
			// A false result means the process is still running after one second, i.e. idling
			// rather than exiting.
			assertFalse(p.waitFor(1, TimeUnit.SECONDS));
			new Socket("127.0.0.1", debugport).close();
		} finally {
			p.destroy();
			ide.close();
		}
	}

	@Test(timeout = 30000)
	public void barePortSendsPasswordOfAnyFreeAgentPort() throws Exception {
		ServerSocket ide = loopbackServer();
		Process p = start("" + ide.getLocalPort());
		try {
			assertTrue(passwordSent(ide).matches("Agent password=[1-9][0-9]*"));
		} finally {
			p.destroy();
			ide.close();
		}
	}

	@Test(timeout = 30000)
	public void bootsAgentLocallyAndIdles() throws Exception {
		int debugport = freePort();
		Process p = start("-debugport", "" + debugport);
		try {
			BufferedReader out = lines(p.getInputStream());
			assertEquals("MWDebugger Setup", out.readLine());
			assertEquals("Agent password=" + debugport, out.readLine());
			assertFalse(p.waitFor(1, TimeUnit.SECONDS));
			new Socket("127.0.0.1", debugport).close();
		} finally {
			p.destroy();
		}
	}

	@Test(timeout = 30000)
	public void badArgumentOrTakenPortEndsAfterSetup() throws Exception {
		ServerSocket taken = loopbackServer();
		// Missing value, non-numeric value, and a port already bound by this test.
		String[][] cases = { { "-debugport" }, { "-debugport", "x" }, { "-debugport", "" + taken.getLocalPort() } };
		try {
			for (String[] args : cases) {
				Process p = start(args);
				BufferedReader out = lines(p.getInputStream());
				assertEquals("MWDebugger Setup", out.readLine());
				// Null means stdout ended right after the banner.
				assertNull(out.readLine());
				assertEquals(1, p.waitFor());
			}
		} finally {
			taken.close();
		}
	}

	@Test(timeout = 30000)
	public void givesUpWhenNobodyListens() throws Exception {
		int port = freePort();
		Process p = start("-sendpasswordto", "127.0.0.1:" + port);
		assertEquals(1, p.waitFor());
		BufferedReader out = lines(p.getInputStream());
		assertEquals("MWDebugger Setup", out.readLine());
		assertEquals("Debugger connecting to 127.0.0.1:" + port, out.readLine());
		assertEquals("......", out.readLine());
		BufferedReader err = lines(p.getErrorStream());
		// The error message on stderr is preceded by a blank line.
		assertEquals("", err.readLine());
		assertEquals("Connection timed out...", err.readLine());
	}
}
