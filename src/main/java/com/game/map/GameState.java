package com.game.map;

import java.util.Random;

import com.Lx.GameManager;
import com.game.core.MapLoader;
import com.game.entity.Monster;
import com.game.entity.SkillHandler;

/**
 * What the whole game shares: the screen size, the hero, the map, the script engine, the skills
 * and the engine itself.
 */
public class GameState {
	public static int screenWidth;
	public static int screenHeight;
	public static Monster player;
	public static TileMap map = new TileMap();
	public static MapLoader mapLoader;
	public static SkillHandler skills;
	public static GameManager controller;
	private static Random rand = new Random();

	/**
	 * From min to max - 1; an empty range gives min.
	 */
	public static int random(int min, int max) {
		if (max <= min) {
			return min;
		}
		return min + rand.nextInt(max - min);
	}

	/**
	 * From min to max, both included.
	 */
	public static int randomInt(int min, int max) {
		return random(min, max + 1);
	}
}
