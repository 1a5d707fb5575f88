package com.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.game.map.GameState;
import com.game.ui.GameScreen;
import com.game.ui.sMlt;

/** J1: the real MIDlet in MicroEmulator goes from the splash through the music prompt and logo to the menu. */
public class StartTest {
	@Test
	public void midletStartsThroughSplashPromptAndLogoToTheMenu() throws Exception {
		GameDriver.startMidlet();
		assertEquals(240, GameState.screenWidth);
		assertEquals(320, GameState.screenHeight);
		GameDriver.waitFor(new GameDriver.Condition() {
			public boolean holds() {
				return GameScreen.mapWidth == -2;
			}
		}, 20000);
		sMlt.gameEngine.onKey(-6);
		GameDriver.waitFor(new GameDriver.Condition() {
			public boolean holds() {
				return GameScreen.mapWidth == -3 && GameState.controller.bgm != null && GameState.controller.bgm.playing;
			}
		}, 20000);
	}
}
