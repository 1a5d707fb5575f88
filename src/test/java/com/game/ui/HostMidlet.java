package com.game.ui;

import javax.microedition.midlet.MIDlet;

/** An empty MIDlet, so MicroEmulator has a running MIDlet (in sMlt's package) while a test drives the engine itself. */
public class HostMidlet extends MIDlet {
	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
