package com.game.map;

/**
 * A rectangle in pixels, as the animation files store it.
 */
public final class Rect {
	public short x;
	public short y;
	public short width;
	public short height;
}
