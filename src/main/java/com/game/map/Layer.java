package com.game.map;

/**
 * One drawable layer: its parts (position and packed code), an optional hit box and the body box.
 */
public final class Layer {
	public short partCount;
	public short[] partX;
	public short[] partY;
	public short[] partCodes;
	public boolean hasHitBox;
	public Rect hitBox;
	public Rect bodyBox = new Rect();

	public Layer(int n) {
		partCount = (short) n;
		partX = new short[n];
		partY = new short[n];
		partCodes = new short[n];
	}
}
