package com.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.game.GameDriver;
import com.game.map.GameState;

/** J23: the host pauses the real MIDlet (E680 in game.jad) and hides its canvas, in play with the music on. */
public class HostPauseTest {
	private static DisplayAccess keys;

	private static void waitFor(final int state) throws Exception {
		GameDriver.waitFor(new GameDriver.Condition() {
			public boolean holds() {
				return GameScreen.mapWidth == state;
			}
		}, 20000);
	}

	private static void key(int code) {
		keys.keyPressed(code);
		keys.keyReleased(code);
	}

	@Test
	public void pauseAppPausesAndAnyKeyResumesWithMusicAndHidingClearsHeldKeys() throws Exception {
		GameDriver.startMidlet();
		keys = MIDletBridge.getMIDletAccess(sMlt.instance).getDisplayAccess();
		waitFor(-2);
		key(-6);
		waitFor(-3);
		key(-5);
		waitFor(-10);
		// A key that comes while the engine loads the difficulty pick is dropped: fire again later.
		for (int i = 1; i < 600 && !(GameScreen.mapWidth == 2 && GameState.mapLoader.isReady()); i++) {
			int state = GameScreen.mapWidth;
			if (state == -10 && i % 30 == 3 || (state == 3 || state == 4) && !GameScreen.messageNew) {
				key(-5);
			}
			Thread.sleep(100);
		}
		assertTrue(GameState.mapLoader.isReady());
		assertTrue(GameState.controller.bgm.playing);

		MIDletBridge.getMIDletAccess(sMlt.instance).pauseApp();
		assertEquals(10, GameScreen.mapWidth);
		assertFalse(GameState.controller.bgm.playing);
		key(-7);
		waitFor(2);
		assertTrue(GameState.controller.bgm.playing);

		// Left held, not released: the hero walks and GameScreen.keyLeft marks the held key.
		keys.keyPressed(-3);
		final int x = GameState.player.posX;
		GameDriver.waitFor(new GameDriver.Condition() {
			public boolean holds() {
				return GameState.player.posX < x - 8;
			}
		}, 5000);
		assertTrue(GameScreen.keyLeft);
		Display.getDisplay(sMlt.instance).setCurrent(new Canvas() {
			protected void paint(Graphics g) {
			}
		});
		GameDriver.waitFor(new GameDriver.Condition() {
			public boolean holds() {
				return !GameScreen.keyLeft && GameState.player.pose == 0;
			}
		}, 5000);
		int stopped = GameState.player.posX;
		Thread.sleep(300);
		assertEquals(stopped, GameState.player.posX);
	}
}
