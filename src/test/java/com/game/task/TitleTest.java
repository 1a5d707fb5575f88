/*
 * Checks each title-menu entry through key presses, starting from the menu state -3, which the
 * @Before step reaches with the music stopped. choose presses key 54 once per entry index and then
 * fires with 53; each test asserts the state that the entry opens and, where it has one, that key
 * 7 returns to -3. The difficulty test reads MenuCanvas's private levelMenu by reflection to
 * compare the pick it shows with the menu's cursor.
 */
package com.game.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;

import com.game.GameDriver;
import com.game.map.AnimatedSprite;
import com.game.map.GameState;
import com.game.ui.GameScreen;

/** The title's screens, driven by keys through GameManager and MenuCanvas. */
public class TitleTest {
	@Before
	public void toMenu() throws Exception {
		GameDriver.toTitleMenu();
		// Each test starts with bgm stopped, so the first fire on the settings screen is known to
		// turn the music on.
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
		// Key 52 from the first entry wraps to the last one, the exit entry, whose state -111
		// choose(6) also reaches.
		GameDriver.press(52);
		GameDriver.press(53);
		assertEquals(-111, GameScreen.mapWidth);
	}

	/** J2: the pick reopened after Back highlights the entry its cursor holds, which fire starts (PlayTest). */
	@Test
	public void difficultyPickShowsTheEntryItStarts() throws Exception {
		// Opens the pick, moves down one with 56, backs out with 7 and reopens it with fire; the
		// reopened sprite must reach action 1, the entry at cursor 1.
		choose(0);
		GameDriver.press(56);
		GameDriver.press(7);
		GameDriver.press(53);
		Field field = MenuCanvas.class.getDeclaredField("levelMenu");
		field.setAccessible(true);
		AnimatedSprite pick = (AnimatedSprite) field.get(GameDriver.game.menu);
		// Polls up to 100 times, because the sprite switches its action over frames and not at
		// once.
		GameDriver.until(() -> pick.getActionId() == 1, 100);
		assertEquals(1, GameDriver.game.menu.cursor);
		assertEquals(1, pick.actionIndex);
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
		// The label is centred on the 240-pixel width using the full "声音: 开" width, so x is where
		// "声音:" starts on row 160, where ink of colour 0 is expected.
		int x = (240 - GameScreen.font.stringWidth("声音: 开")) / 2;
		assertTrue(GameDriver.inked(x, 160, GameScreen.font.stringWidth("声音:"), GameScreen.fontHeight, 0));
		GameDriver.press(53);
		assertTrue(GameState.controller.bgm.playing);
		GameDriver.press(53);
		assertFalse(GameState.controller.bgm.playing);
		GameDriver.press(7);
		assertEquals(-3, GameScreen.mapWidth);
	}

	/** The help's untagged words ("或" on its second line) show on its black fill. */
	static void assertHelpShowsItsWholeText() {
		assertEquals(-4, GameScreen.mapWidth);
		Font font = GameScreen.font;
		// The area starts past "上键" on the third text row (5 plus two font heights), where "或" is
		// drawn.
		assertTrue(GameDriver.inked(5 + font.stringWidth("上键"), 5 + 2 * GameScreen.fontHeight, font.stringWidth("或"), GameScreen.fontHeight, 0));
	}

	@Test
	public void helpGoesBackToTheMenu() {
		choose(3);
		assertHelpShowsItsWholeText();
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
		// After backing out, fire reopens state -114 and key 6 then goes on to -8.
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
		// Fire reopens the exit prompt, key 6 goes to -113, and key 7 from there goes to -8.
		GameDriver.press(53);
		GameDriver.press(6);
		assertEquals(-113, GameScreen.mapWidth);
		GameDriver.press(7);
		assertEquals(-8, GameScreen.mapWidth);
	}
}
