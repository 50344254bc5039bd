package com.mw.debug;

/**
 * Checked exception whose message MWDebugger prints before exiting on bad arguments.
 */
class MWDebuggerException extends Exception {
	public MWDebuggerException() {
		super();
	}
	public MWDebuggerException(String s) {
		super(s);
	}

}
