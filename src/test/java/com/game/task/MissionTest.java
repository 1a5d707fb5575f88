package com.game.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

import com.game.GameDriver;
import com.game.Play;
import com.game.core.MapLoader;
import com.game.entity.Monster;
import com.game.map.GameState;
import com.game.map.TextPanel;
import com.game.ui.GameScreen;

/** A kill counts toward the first taken mission whose target it is, within its levels, up to its count. */
public class MissionTest {
	@Test
	public void killsCountForTheTakenMissionOfTheirTargetInItsLevelsUntilDone() throws Exception {
		Play.newGame();
		MapLoader progress = GameState.mapLoader;
		progress.setStatus(1, 1);
		progress.setStatus(2, 1);
		// the chief's letter (an errand) is the first taken mission; the king's death counts toward the next
		new Mission(new Monster(8, 3));
		assertEquals(1, progress.getKilled(2));
		assertEquals(2, progress.getStatus(2));
		progress.setStatus(0, 1);
		new Mission(new Monster(7, 4));
		assertEquals(0, progress.getKilled(0));
		new Mission(new Monster(7, 3));
		new Mission(new Monster(7, 1));
		assertEquals(2, progress.getKilled(0));
		assertEquals(1, progress.getStatus(0));
		new Mission(new Monster(7, 2));
		assertEquals(2, progress.getStatus(0));
		new Mission(new Monster(7, 2));
		assertEquals(3, progress.getKilled(0));
		assertDetailShowsDescriptionAndCount();
	}

	/** Pause menu, missions, fire on the first: the description's first line and the count show on the box. */
	private static void assertDetailShowsDescriptionAndCount() {
		GameDriver.clearMessages();
		for (int key : new int[] { 6, 56, 56, 56, 53, 53 }) {
			GameDriver.press(key);
		}
		assertEquals(308, GameScreen.mapWidth);
		Font font = GameScreen.font;
		int line = GameScreen.fontHeight + 5;
		TextPanel description = new TextPanel();
		description.setText("镇外的野狼越来越多了。出城击败3只野狼，再回来找村长。", 240 - 2 * GameScreen.wideCharWidth);
		assertTrue(GameDriver.inked(5, 5 + line, font.stringWidth(description.lines[0]), GameScreen.fontHeight, 0x27241B));
		int countY = 5 + (2 + description.lineCount()) * line;
		assertTrue(GameDriver.inked(5 + font.stringWidth("已杀死野狼"), countY, font.stringWidth(":3/ 3"), GameScreen.fontHeight, 0x27241B));
	}
}
