package com.game.map;

import static com.game.Play.hero;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.game.GameDriver;
import com.game.Play;
import com.game.entity.EntityList;
import com.game.entity.Monster;
import com.game.ui.GameScreen;

/** The tile map: its file, where the hero is put, the edges of the map and of the view. */
public class TileMapTest {
	private TileMap map;

	@Before
	public void play() throws Exception {
		Play.newGame();
		map = GameState.map;
	}

	@Test
	public void theFieldFilePlacesTheHeroAndItsPeopleWithLevelsInItsRange() {
		map.moveTo("2", "14,27");
		GameDriver.frame();
		assertEquals("踏入落日荒野", GameScreen.message);
		Play.settle();
		assertEquals(14 * 16 + 8, hero.posX);
		assertEquals(27 * 16 + 14, hero.posY);
		int wolves = 0;
		for (int i = 0; i < EntityList.entities.size(); i++) {
			AnimatedSprite s = (AnimatedSprite) EntityList.entities.elementAt(i);
			if (s.spriteId == 7) {
				wolves++;
				assertTrue(((Monster) s).level >= 1 && ((Monster) s).level < 3);
			}
		}
		assertEquals(6, wolves);
		// the elite is set to the top of the range; talkers stand on their own tile
		assertEquals(3, Play.find(8).level);
		assertEquals(12 * 16 + 8, Play.find(9).posX);
		assertEquals(26 * 16 + 14, Play.find(9).posY);
	}

	@Test
	public void theViewStopsAtTheMapsEdgesAndTheTopEdgeStopsTheHero() {
		map.moveTo("1", "10,1");
		Play.settle();
		assertEquals(0, map.offsetY);
		assertEquals(GameState.screenWidth / 2 - hero.posX, map.offsetX);
		// the town's north gate has no wall: the map's edge keeps the hero's feet 20 pixels in
		Play.hold(50, 10);
		assertEquals(22, hero.posY);
		map.moveTo("2", "28,28");
		Play.settle();
		assertEquals(GameState.screenWidth - map.getPixelWidth(), map.offsetX);
		assertEquals(GameState.screenHeight - map.getPixelHeight(), map.offsetY);
		assertEquals(hero.posX + map.offsetX, map.x);
	}
}
