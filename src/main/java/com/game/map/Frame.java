package com.game.map;

/**
 * One frame of an action: its steps, each duration % 10 plus layer * 100.
 */
public final class Frame {
	public short[] frames;

	public Frame(int n) {
		frames = new short[n];
	}
}
