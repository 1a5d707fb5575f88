package com.game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture cut into equal tiles, numbered row by row.
 */
public final class TileSheet {
	public int tileWidth;
	public int tileHeight;
	private Image image;
	private int columns;

	public TileSheet(GameScreen owner, Image image, int tileWidth, int tileHeight) {
		this.image = image;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		if (image != null) {
			columns = image.getWidth() / tileWidth;
		}
	}

	public final void drawTile(Graphics g, int x, int y, int index) {
		drawTileClipped(g, x, y, index, 0, 0);
	}

	/**
	 * Draws the tile with cutRight pixels taken off its right side and cutBottom off its bottom.
	 */
	public final void drawTileClipped(Graphics g, int x, int y, int index, int cutRight, int cutBottom) {
		if (image == null || columns == 0) {
			return;
		}
		g.setClip(x, y, tileWidth - cutRight, tileHeight - cutBottom);
		g.drawImage(image, x - index % columns * tileWidth, y - index / columns * tileHeight, 0);
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}
}
