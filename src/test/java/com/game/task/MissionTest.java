package com.game.task;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.game.Play;
import com.game.core.MapLoader;
import com.game.entity.Monster;
import com.game.map.GameState;

/** Kills count toward the first taken mission only, for its target within its levels, up to its count. */
public class MissionTest {
	@Test
	public void killsCountForTheFirstTakenMissionsTargetInItsLevelsUntilDone() throws Exception {
		Play.newGame();
		MapLoader progress = GameState.mapLoader;
		progress.setStatus(1, 1);
		progress.setStatus(2, 1);
		// the chief's letter (an errand) is the first taken mission, so the king's death is not counted
		new Mission(new Monster(8, 3));
		assertEquals(0, progress.getKilled(2));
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
	}
}
