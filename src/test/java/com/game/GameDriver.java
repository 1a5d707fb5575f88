package com.game;


import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.Lx.GameManager;
import com.game.map.GameState;
import com.game.ui.GameScreen;
import com.game.ui.sMlt;

/**
 * Runs the game in MicroEmulator for the tests: either the real MIDlet with its own thread, or a
 * GameManager joined as GameCanvas joins it, driven one frame at a time into a 240x320 image.
 */
public final class GameDriver {
	private static boolean deviceReady;
	public static GameManager game;
	private static Image buffer;

	/** Starts the real sMlt in MicroEmulator, as the README's start command does. */
	public static void startMidlet() throws Exception {
		Headless.main(new String[] { "--device", "device/device.xml", "--rms", "memory", "--appclassloader", "system",
				"--propertiesjad", "game.jad", "com.game.ui.sMlt" });
		waitFor(new Condition() {
			public boolean holds() {
				return sMlt.gameEngine != null && GameScreen.mapWidth != 0;
			}
		}, 20000);
		game = sMlt.gameEngine;
	}

	/** MicroEmulator with an empty MIDlet: a device, resources and a record store, with no game running. */
	public static void device() throws Exception {
		if (deviceReady) {
			return;
		}
		Headless.main(new String[] { "--device", "device/device.xml", "--rms", "memory", "--appclassloader", "system",
				"--propertiesjad", "game.jad", "com.game.ui.HostMidlet" });
		waitFor(new Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != null;
			}
		}, 20000);
		deviceReady = true;
	}

	/** A new engine, set up the way GameCanvas.run sets it up, at the title's splash. */
	public static GameManager newGame() throws Exception {
		device();
		GameScreen.backpack.items.removeAllElements();
		GameScreen.messageNew = false;
		GameScreen.noticeShown = false;
		game = new GameManager();
		GameState.controller = game;
		GameScreen.initScreen(240, 320);
		buffer = Image.createImage(240, 320);
		return game;
	}

	/** A new engine taken by keys from the splash, past the music prompt (silent) and the logo, to the title menu. */
	public static GameManager toTitleMenu() throws Exception {
		newGame();
		until(new Condition() {
			public boolean holds() {
				return GameScreen.mapWidth == -2;
			}
		}, 100);
		press(7);
		frames(45);
		return game;
	}

	/** One turn of GameCanvas's loop: update, then paint. */
	public static void frame() {
		game.update();
		Graphics g = buffer.getGraphics();
		g.setClip(0, 0, 240, 320);
		game.paint(g);
	}

	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	/** Presses and releases a key, with one frame between. */
	public static void press(int key) {
		game.onKey(key);
		frame();
		GameManager.resetInput();
	}

	/** Whether the last frame drew anything but the background colour in this box. */
	public static boolean inked(int x, int y, int width, int height, int background) {
		return drawn(x, y, width, height, background, false);
	}

	/** Whether the last frame drew pixels of this colour in this box (or, with false, of any other). */
	public static boolean drawn(int x, int y, int width, int height, int colour, boolean same) {
		int[] pixels = new int[width * height];
		buffer.getRGB(pixels, 0, width, x, y, width, height);
		for (int i = 0; i < pixels.length; i++) {
			if (((pixels[i] & 0xFFFFFF) == colour) == same) {
				return true;
			}
		}
		return false;
	}

	/** Runs frames until the condition holds; fails after max frames. */
	public static void until(Condition condition, int max) {
		for (int i = 0; i < max; i++) {
			if (condition.holds()) {
				return;
			}
			frame();
		}
		throw new AssertionError("condition not reached in " + max + " frames");
	}

	/** Runs frames until no message is showing. */
	public static void clearMessages() {
		until(new Condition() {
			public boolean holds() {
				return !GameScreen.messageNew;
			}
		}, 400);
	}

	public static void waitFor(Condition condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in " + millis + " ms");
			}
			Thread.sleep(20);
		}
	}

	public interface Condition {
		boolean holds();
	}
}
