/*
 * Holds one shared Vector of animated sprites that the game updates and draws each frame. Entries
 * with entityType 0 are cast to Monster, and all others are cast to SkillEffect. updateAll and
 * renderAll act only on entries that are on screen and have hp above 0. renderAll also prunes dead
 * entries and draws the rest back to front by an adjusted y. The lookup, removal and reset helpers
 * match only on-screen entries of type 0.
 */
package com.game.entity;

import com.game.map.AnimatedSprite;
import com.game.map.GameState;
import com.game.ui.GameScreen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Global list of Monsters (entityType 0) and SkillEffects. Entries with hp at or below 0 are
 * skipped and may be dropped while rendering.
 */
public final class EntityList {

	/**
	 * Shared with GameController, which adds to it, and with Npc.canMove, which scans it for
	 * collisions. Elements are never null-checked by the lookup methods, so only non-null sprites
	 * should be added.
	 */
	public static Vector entities = new Vector();

	public static void updateAll() {
		AnimatedSprite sprite;
		for (int i = 0; i < entities.size(); i++) {
			if ((sprite = (AnimatedSprite) entities.elementAt(i)) != null
					&& sprite.isOnScreen() && sprite.hp > 0)
				if (sprite.entityType == 0) {
					Monster npc;
					(npc = (Monster) sprite).update();
				} else {
					SkillEffect effect;
					effect = (SkillEffect) sprite;
					// Skill effects stand still outside battle, but they are still drawn by
					// renderAll.
					if (GameScreen.inBattle)
						effect.update();
				}
		}

	}

	/**
	 * ys and idxs are sized once, before any removal, and removals only shrink the list, so count
	 * can never pass the array length.
	 */
	public static void renderAll(Graphics graphics) {
		int count = 0;
		int[] ys = new int[entities.size()];
		int[] idxs = new int[entities.size()];
		int tmpY = 0;
		int tmpIdx = 0;

		for (int i = 0; i < entities.size(); i++) {
			AnimatedSprite sprite;
			// A dead entry with a nonzero spriteId is removed in place, and i-- revisits the slot
			// the next element shifted into. A dead entry with spriteId 0 stays in the list and is
			// simply not drawn.
			if ((sprite = (AnimatedSprite) entities.elementAt(i)) != null)
				if (sprite.isOnScreen() && sprite.hp > 0) {
					tmpY = sprite.posY;

					// poseIndex -1 pushes the sort key 1000 up so the sprite is drawn first, and 1
					// pushes it 1000 down so it is drawn last. For example, posY 120 with
					// poseIndex 1 sorts as 1120, after any normal sprite.
					if (sprite.poseIndex == -1) {
						tmpY = sprite.posY - 1000;
					} else if (sprite.poseIndex == 1) {
						tmpY = sprite.posY + 1000;
					}
					ys[count] = tmpY;
					idxs[count] = i;

					count++;

				} else if (sprite.hp < 1 && sprite.spriteId != 0)
					entities.removeElementAt(i--);
		}

		// A bubble sort ascending by key, with idxs swapped in step so each key keeps its list
		// index. Equal keys keep their list order, so of two sprites on the same row, the later
		// one is drawn on top.
		for (int i = 0; i < count; i++) {
			for (int j = 0; j < count - i - 1; j++) {
				if (ys[j] > ys[j + 1]) {
					tmpY = ys[j];
					ys[j] = ys[j + 1];
					ys[j + 1] = tmpY;

					tmpIdx = idxs[j];
					idxs[j] = idxs[j + 1];
					idxs[j + 1] = tmpIdx;

				}
			}
		}

		for (int i = 0; i < count; i++) {

			AnimatedSprite sprite;

			// Guards against indices that point past the end of the list.
			if (idxs[i] < entities.size()
					&& (sprite = (AnimatedSprite) entities.elementAt(idxs[i])) != null) {

				if (sprite.hp > 0) {

					if (sprite.entityType == 0) {
						// Npc实例绘制
						Monster npc;
						(npc = (Monster) sprite).render(graphics);

					} else {
						SkillEffect effect;
						effect = (SkillEffect) sprite;
						// Effects store map coordinates, so adding the map offset turns them into
						// screen coordinates.
						effect.animate(graphics, sprite.posX
								+ GameState.map.offsetX, sprite.posY
								+ GameState.map.offsetY);
					}
				}
			}
		}
	}

	/**
	 * Clears the global aiPaused flag and sets every on-screen type-0 entry to ACTION_CHASE. The
	 * two arguments are not read.
	 */
	public static void resetNpcStates(boolean flag, byte action) {
		for (int i = 0; i < EntityList.entities.size(); i++) {
			AnimatedSprite tempElement = (AnimatedSprite) EntityList.entities
					.elementAt(i);

			if (tempElement.entityType == 0 && tempElement.isOnScreen()) {
				Npc npc = (Monster) tempElement;
				Npc.aiPaused = false;

				npc.action = Npc.ACTION_CHASE;
			}
		}
	}

	public static void add(AnimatedSprite ani) {
		entities.addElement(ani);
	}

	/**
	 * Returns the first on-screen type-0 entry whose spriteId equals id. If none matches, it logs
	 * the id and returns null, so callers must check for null.
	 */
	public static Monster findNpcById(int id) {
		AnimatedSprite temp;
		for (int i = 0; i < entities.size(); i++) {
			if ((temp = (AnimatedSprite) entities.elementAt(i)).entityType == 0
					&& temp.isOnScreen()
					&& ((Monster) entities.elementAt(i)).spriteId == id) {
				return (Monster) temp;
			}
		}
		System.out.println(new StringBuffer().append("_______").append(id)
				.append(":人物ID不对__________").toString());
		return null;
	}

	public static void removeNpcById(int id) {
		for (int i = 0; i < entities.size(); i++) {
			AnimatedSprite temp;
			if ((temp = (AnimatedSprite) entities.elementAt(i)).entityType == 0
					&& temp.isOnScreen()
					&& ((Monster) entities.elementAt(i)).spriteId == id) {
				// Every match is removed, and the i-- step keeps the scan from skipping the
				// element that slides into slot i.
				entities.removeElementAt(i);
				i--;
			}
		}
	}

	public static void clear() {
		entities.removeAllElements();
	}
}
