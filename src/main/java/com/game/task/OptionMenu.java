/*
 * Holds a list of labels and a selected index: update steps the index up or down from the shared
 * GameScreen.gameKey, wrapping at both ends, and paint draws every label centred in a box in the
 * middle of the screen, with the selected one in its own colour.
 */
package com.game.task;

import javax.microedition.lcdui.Graphics;

import com.game.map.GameState;
import com.game.ui.GameScreen;

/**
 * A small box of choices in the middle of the screen; up and down move the selection, wrapping.
 */
public final class OptionMenu {
	public int selected;
	private String[] labels;
	private int colour;
	private int selectedColour;

	public OptionMenu(String[] labels, int colour, int selectedColour) {
		this.labels = labels;
		this.colour = colour;
		this.selectedColour = selectedColour;
	}

	public final void update() {
		switch (GameScreen.gameKey) {
		case 1:
		case 50:
			// Wraps around. With three labels, pressing up at 0 gives -1, so the selection moves
			// to 2. Codes 50 and 56 are the MIDP key codes of the 2 and 8 keys.
			if (--selected < 0) {
				selected = labels.length - 1;
			}
			break;
		case 2:
		case 56:
			// Pressing down on the last label moves the selection back to 0.
			if (++selected > labels.length - 1) {
				selected = 0;
			}
			break;
		}
	}

	public final void paint(Graphics g) {
		int lineHeight = GameScreen.fontHeight + 4;
		// The width is fixed at four wide characters plus 24 pixels, whatever the labels hold.
		int width = GameScreen.wideCharWidth * 4 + 24;
		int height = labels.length * lineHeight + 8;
		int x = (GameState.screenWidth - width) / 2;
		int y = (GameState.screenHeight - height) / 2;
		// Resets the clip to the whole screen so that a clip left by earlier drawing cannot cut
		// off part of the box.
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		g.setColor(0x201008);
		g.fillRect(x, y, width, height);
		g.setColor(0x532908);
		g.drawRect(x, y, width, height);
		for (int i = 0; i < labels.length; i++) {
			g.setColor(i == selected ? selectedColour : colour);
			g.drawString(labels[i], GameState.screenWidth / 2, y + 4 + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
