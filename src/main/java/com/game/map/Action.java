/*
 * Holds one animation action: its Frame array and the index load assigns.
 */
package com.game.map;

public final class Action {
	public Frame[] frames;
	public int id;
}
