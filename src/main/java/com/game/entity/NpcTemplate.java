/*
 * Builds an animated sprite from row templateId of the static NpcTempt table, which must be
 * assigned before construction. Columns 2 to 5 supply kind, moveStep, actionInterval and
 * actionDelay. Column 7 is a comma-separated list of image names turned into "/name.png" paths,
 * and column 8 names the ".at" animation file. The sprite is loaded at position 0, 0.
 */
package com.game.entity;

import com.game.map.AnimatedSprite;
import com.game.map.DataTable;
import com.game.ui.GameScreen;

public final class NpcTemplate extends AnimatedSprite {
	public static DataTable NpcTempt;
	public byte kind;
	public byte moveStep;
	public byte actionInterval;
	public byte actionDelay;

	public NpcTemplate(int templateId) {

		this.kind = NpcTempt.getByte(templateId, 2);
		this.moveStep = NpcTempt.getByte(templateId, 3);
		this.actionInterval = NpcTempt.getByte(templateId, 4);
		actionDelay = NpcTempt.getByte(templateId, 5);

		String atPath = null;

		String atPathRaw = NpcTempt.getString(templateId, 7);
		String[] animNames = GameScreen.splitByChar(atPathRaw, ',');
		atPath = new StringBuffer().append("/")
				.append(NpcTempt.getString(templateId, 8)).append(".at").toString();
		// For example, "a,b" becomes {"/a.png","/b.png"}.
		for (int i = 0; i < animNames.length; i++) {
			animNames[i] = new StringBuffer().append("/").append(animNames[i])
					.append(".png").toString();
		}

		this.posY = 0;
		this.posX = 0;

		load(animNames, atPath, null, 0);

	}
}
