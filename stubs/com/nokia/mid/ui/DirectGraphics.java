package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API, which no registry serves: draws a whole image flipped or turned
 * through Graphics.drawRegion with the matching Sprite transform.
 */
public final class DirectGraphics {
	public static final int FLIP_HORIZONTAL = 0x2000;
	public static final int FLIP_VERTICAL = 0x4000;
	public static final int ROTATE_90 = 90;
	public static final int ROTATE_180 = 180;
	public static final int ROTATE_270 = 270;

	private Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	/**
	 * The manipulation turns the image counter-clockwise by its degrees, then flips it.
	 */
	public final void drawImage(Image img, int x, int y, int anchor, int manipulation) {
		boolean flipH = (manipulation & FLIP_HORIZONTAL) != 0;
		boolean flipV = (manipulation & FLIP_VERTICAL) != 0;
		int degrees = manipulation & 0x1FF;
		if (flipH && flipV) {
			flipH = false;
			flipV = false;
			degrees += 180;
		}
		int transform;
		switch (degrees % 360) {
		case 90:
			transform = flipH ? Sprite.TRANS_MIRROR_ROT90 : flipV ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT270;
			break;
		case 180:
			transform = flipH ? Sprite.TRANS_MIRROR_ROT180 : flipV ? Sprite.TRANS_MIRROR : Sprite.TRANS_ROT180;
			break;
		case 270:
			transform = flipH ? Sprite.TRANS_MIRROR_ROT270 : flipV ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT90;
			break;
		default:
			transform = flipH ? Sprite.TRANS_MIRROR : flipV ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE;
			break;
		}
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}
}
