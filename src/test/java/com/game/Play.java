package com.game;

import static org.junit.Assert.fail;

import com.Lx.GameManager;
import com.game.entity.EntityList;
import com.game.entity.Monster;
import com.game.map.AnimatedSprite;
import com.game.map.GameState;
import com.game.ui.GameScreen;

/** Play on top of GameDriver: a new game from the title, free play, held keys, the field. */
public final class Play {
	public static GameManager game;
	public static Monster hero;

	/** Title menu, entry 0, the difficulty `down` steps down, fire; returns in the loading state. */
	public static void fromTitle(int down) throws Exception {
		game = GameDriver.toTitleMenu();
		GameDriver.press(53);
		for (int i = 0; i < down; i++) {
			GameDriver.press(56);
		}
		GameDriver.press(53);
		GameDriver.until(() -> GameScreen.mapWidth == 1, 100);
		hero = GameState.player;
	}

	public static void newGame() throws Exception {
		fromTitle(0);
		settle();
	}

	/** Frames, with fire paging dialogs and bands and closing messages, until the hero is free to play. */
	public static void settle() {
		GameDriver.frame();
		for (int i = 0; i < 1000; i++) {
			if (GameScreen.mapWidth == 2 && GameState.mapLoader.isReady() && !GameScreen.messageNew) {
				return;
			}
			if (GameScreen.mapWidth == 3 || GameScreen.mapWidth == 4 || GameScreen.messageNew) {
				GameDriver.press(53);
			} else {
				GameDriver.frame();
			}
		}
		fail("free play not reached");
	}

	/** Holds a key for some frames, then releases it. */
	public static void hold(int key, int frames) {
		game.onKey(key);
		GameDriver.frames(frames);
		GameManager.resetInput();
	}

	/** The field with one wolf left, put `above` pixels above the hero, who faces it. */
	public static Monster field(int above) {
		GameState.map.moveTo("2", "14,27");
		settle();
		Monster wolf = null;
		for (int i = EntityList.entities.size() - 1; i >= 0; i--) {
			AnimatedSprite s = (AnimatedSprite) EntityList.entities.elementAt(i);
			if (s.spriteId == 7) {
				EntityList.entities.removeElement(wolf);
				wolf = (Monster) s;
			}
		}
		wolf.posX = hero.posX;
		wolf.posY = hero.posY - above;
		hero.actionIndex = 0;
		return wolf;
	}

	/** The first character with this npc id. */
	public static Monster find(int id) {
		for (int i = 0; i < EntityList.entities.size(); i++) {
			AnimatedSprite s = (AnimatedSprite) EntityList.entities.elementAt(i);
			if (s.spriteId == id && s.entityType == 0) {
				return (Monster) s;
			}
		}
		return null;
	}
}
