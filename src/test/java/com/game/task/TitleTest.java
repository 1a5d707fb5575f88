package com.game.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.game.GameDriver;
import com.game.map.GameState;
import com.game.ui.GameScreen;

/** The title's screens, driven by keys through GameManager and MenuCanvas. */
public class TitleTest {
	@Before
	public void toMenu() throws Exception {
		GameDriver.toTitleMenu();
		assertEquals(-3, GameScreen.mapWidth);
		assertFalse(GameState.controller.bgm.playing);
	}

	private static void choose(int entry) {
		for (int i = 0; i < entry; i++) {
			GameDriver.press(54);
		}
		GameDriver.press(53);
	}

	@Test
	public void menuWrapsOverItsSevenEntries() {
		GameDriver.press(52);
		GameDriver.press(53);
		assertEquals(-111, GameScreen.mapWidth);
	}

	@Test
	public void loadWithoutSaveSaysSo() {
		choose(1);
		assertEquals(-3, GameScreen.mapWidth);
		assertEquals("没有存档！", GameScreen.message);
	}

	@Test
	public void settingsToggleTheMusic() {
		choose(2);
		assertEquals(-5, GameScreen.mapWidth);
		GameDriver.press(53);
		assertTrue(GameState.controller.bgm.playing);
		GameDriver.press(53);
		assertFalse(GameState.controller.bgm.playing);
		GameDriver.press(7);
		assertEquals(-3, GameScreen.mapWidth);
	}

	@Test
	public void helpGoesBackToTheMenu() {
		choose(3);
		assertEquals(-4, GameScreen.mapWidth);
		GameDriver.press(7);
		assertEquals(-3, GameScreen.mapWidth);
	}

	@Test
	public void aboutGoesBack() {
		choose(4);
		assertEquals(-6, GameScreen.mapWidth);
		GameDriver.press(7);
		assertEquals(-3, GameScreen.mapWidth);
	}

	@Test
	public void moreGamesGoesBackOrExits() {
		choose(5);
		assertEquals(-114, GameScreen.mapWidth);
		GameDriver.press(7);
		assertEquals(-3, GameScreen.mapWidth);
		GameDriver.press(53);
		GameDriver.press(6);
		assertEquals(-8, GameScreen.mapWidth);
	}

	@Test
	public void exitAsksThenExits() {
		choose(6);
		assertEquals(-111, GameScreen.mapWidth);
		GameDriver.press(7);
		assertEquals(-3, GameScreen.mapWidth);
		GameDriver.press(53);
		GameDriver.press(6);
		assertEquals(-113, GameScreen.mapWidth);
		GameDriver.press(7);
		assertEquals(-8, GameScreen.mapWidth);
	}
}
