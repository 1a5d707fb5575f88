/*
 * Runs the game on its own thread. run builds the GameManager, publishes it through
 * sMlt.gameEngine and GameState.controller, and sizes the screen. It then repeats update, repaint
 * and a 60 ms sleep until sMlt.instance is cleared. Keys, taps and hiding pass to that engine, and
 * key or pointer releases clear the input even before the engine exists.
 */
package com.game.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.Lx.GameManager;
import com.game.map.GameState;

/**
 * The game's canvas: its thread makes the engine and runs the update and paint loop, and it
 * hands the keys, taps and hiding on to the engine.
 */
public final class GameCanvas extends Canvas implements Runnable {
	public Thread gameThread;

	public GameCanvas(sMlt midlet) {
		GameScreen.activeView = this;
	}

	public final void run() {
		setFullScreenMode(true);
		// The engine is made here, on the game thread. Until it exists, paint, key, pointer and
		// hide events find gameEngine null and are dropped.
		sMlt.gameEngine = new GameManager();
		GameState.controller = sMlt.gameEngine;
		GameScreen.initScreen(getWidth(), getHeight());
		while (sMlt.instance != null) {
			sMlt.gameEngine.update();
			repaint();
			// Blocks until the paint has finished, so the next update never runs while paint is
			// still drawing.
			serviceRepaints();
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
			}
		}
	}

	public final void invalidate() {
		repaint();
	}

	protected final void paint(Graphics g) {
		if (sMlt.gameEngine != null) {
			sMlt.gameEngine.paint(g);
		}
	}

	protected final void keyPressed(int keyCode) {
		if (sMlt.gameEngine != null) {
			sMlt.gameEngine.onKey(keyCode);
		}
	}

	protected final void keyReleased(int keyCode) {
		GameManager.resetInput();
	}

	protected final void pointerPressed(int x, int y) {
		if (sMlt.gameEngine != null) {
			sMlt.gameEngine.onPointerDown(x, y);
		}
	}

	protected final void pointerReleased(int x, int y) {
		GameManager.resetInput();
	}

	protected final void hideNotify() {
		if (sMlt.gameEngine != null) {
			sMlt.gameEngine.onHide();
		}
	}
}
