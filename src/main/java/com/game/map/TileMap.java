package com.game.map;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.Lx.GameManager;
import com.game.entity.EntityList;
import com.game.ui.GameScreen;

/**
 * The tile map the hero walks on, read from "/mapID.txt" in the /main.z1 pack. The file is UTF-8
 * text, cells split by tabs: "name NAME", "area ID", "tile WIDTH HEIGHT", "level MIN MAX", then
 * "row DIGITS" once per tile row (digits 5 to 9 block) and "npc ID TILEX TILEY FACING" for each
 * inhabitant. offsetX and offsetY are the camera, so a sprite at posX is drawn at posX + offsetX.
 */
public final class TileMap {
	private static final int[] TILE_COLOURS = { 0x5A8C3C, 0x7BA050, 0xB49A64, 0x8C7850, 0x4C7C9C, 0x3C3C3C, 0x64503C,
			0x285A28, 0x2850A0, 0x505050 };
	public int offsetX;
	public int offsetY;
	public int tileWidth = 16;
	public int tileHeight = 16;
	public int x;
	public int y;
	public int mapId;
	public int areaId;
	public boolean areaChanged;
	private String name = "";
	private int minSpawn;
	private int maxSpawn;
	private byte[][] tiles = new byte[0][0];
	private String[][] spawns = new String[0][];
	private boolean effectsEnabled = true;
	private int shakeX;
	private int shakeY;
	private int shakeTicks;

	/**
	 * Loads the map, clears the entities, places the hero on the tile "tx,ty" and adds it, spawns
	 * the inhabitants and announces the map.
	 */
	public final void moveTo(String id, String entry) {
		loadMap(Integer.parseInt(id.trim()));
		String[] tile = GameScreen.splitByChar(entry, ',');
		GameState.player.posX = Integer.parseInt(tile[0].trim()) * tileWidth + tileWidth / 2;
		GameState.player.posY = Integer.parseInt(tile[1].trim()) * tileHeight + tileHeight - 2;
		enter();
	}

	/**
	 * Reads what saveGame wrote and sets the map up again around the hero where it stood.
	 */
	public final void load(DataInputStream in) throws IOException {
		loadMap(in.readInt());
		areaId = in.readInt();
		x = in.readShort();
		y = in.readShort();
		enter();
	}

	private void loadMap(int id) {
		mapId = id;
		byte[] data = new ResourceLoader("/main.z1").getData("/map" + id + ".txt");
		if (data == null) {
			System.out.println("/map" + id + ".txt地图有问题");
		}
		String[][] lines = DataTable.cells(data);
		Vector rows = new Vector();
		Vector npcs = new Vector();
		for (int i = 0; i < lines.length; i++) {
			String[] cells = lines[i];
			String key = cells[0];
			if (key.equals("name")) {
				name = cells[1];
			} else if (key.equals("area")) {
				areaId = Integer.parseInt(cells[1]);
			} else if (key.equals("tile")) {
				tileWidth = Integer.parseInt(cells[1]);
				tileHeight = Integer.parseInt(cells[2]);
			} else if (key.equals("level")) {
				minSpawn = Integer.parseInt(cells[1]);
				maxSpawn = Integer.parseInt(cells[2]);
			} else if (key.equals("row")) {
				byte[] row = new byte[cells[1].length()];
				for (int j = 0; j < row.length; j++) {
					row[j] = (byte) (cells[1].charAt(j) - '0');
				}
				rows.addElement(row);
			} else if (key.equals("npc")) {
				npcs.addElement(cells);
			}
		}
		tiles = new byte[rows.size()][];
		rows.copyInto(tiles);
		spawns = new String[npcs.size()][];
		npcs.copyInto(spawns);
	}

	/**
	 * Sprites are cached per map (25 kinds at most), so the cache and the entities start afresh.
	 */
	private void enter() {
		AnimatedSprite.clearCache();
		GameState.skills.currentMonster = null;
		EntityList.add(GameState.player);
		for (int i = 0; i < spawns.length; i++) {
			GameState.skills.spawnMonster(Integer.parseInt(spawns[i][1]), Integer.parseInt(spawns[i][2]),
					Integer.parseInt(spawns[i][3]), Integer.parseInt(spawns[i][4]));
		}
		refresh();
		areaChanged = true;
		GameManager.showMap();
	}

	/**
	 * Turns the hero, puts it in its walk pose and steps it where it may go, then scrolls.
	 */
	public final void moveView(byte direction) {
		GameState.player.actionIndex = direction;
		GameState.player.pose = 1;
		if (GameState.player.canMove(direction, GameState.player.moveStep, 3)) {
			GameState.player.moveBy(direction, GameState.player.moveStep);
		}
		refresh();
	}

	/**
	 * Centres the view on the hero within the map, shaken while a shake lasts.
	 */
	public final void refresh() {
		if (GameState.player == null) {
			return;
		}
		offsetX = clamp(GameState.screenWidth / 2 - GameState.player.posX, GameState.screenWidth - getPixelWidth());
		offsetY = clamp(GameState.screenHeight / 2 - GameState.player.posY, GameState.screenHeight - getPixelHeight());
		if (shakeTicks > 0) {
			shakeTicks--;
			offsetX += GameState.random(-shakeX, shakeX + 1);
			offsetY += GameState.random(-shakeY, shakeY + 1);
		}
		x = GameState.player.posX + offsetX;
		y = GameState.player.posY + offsetY;
	}

	private static int clamp(int offset, int least) {
		if (offset < least) {
			offset = least;
		}
		if (offset > 0) {
			offset = 0;
		}
		return offset;
	}

	public final void draw(Graphics g) {
		refresh();
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		for (int row = 0; row < tiles.length; row++) {
			for (int col = 0; col < tiles[row].length; col++) {
				int tx = col * tileWidth + offsetX;
				int ty = row * tileHeight + offsetY;
				if (tx > -tileWidth && ty > -tileHeight && tx < GameState.screenWidth && ty < GameState.screenHeight) {
					g.setColor(TILE_COLOURS[tiles[row][col]]);
					g.fillRect(tx, ty, tileWidth, tileHeight);
				}
			}
		}
	}

	/**
	 * The tile under the pixel; outside the map it throws.
	 */
	public final int tileAt(int px, int py) {
		return tiles[py / tileHeight][px / tileWidth];
	}

	/**
	 * Below 0 the tile blocks.
	 */
	public final int tileProperty(int tile) {
		return tile >= 5 ? -1 : 0;
	}

	public final int getPixelWidth() {
		return tiles.length == 0 ? 0 : tiles[0].length * tileWidth;
	}

	public final int getPixelHeight() {
		return tiles.length * tileHeight;
	}

	public final int getMinSpawn() {
		return minSpawn;
	}

	public final int getMaxSpawn() {
		return maxSpawn;
	}

	public final String getMapName() {
		return name;
	}

	/**
	 * Shakes the view by up to a pixels across and b down for a few frames.
	 */
	public final void shake(int a, int b) {
		if (effectsEnabled) {
			shakeX = a;
			shakeY = b;
			shakeTicks = 3;
		}
	}

	public final void setEffectsEnabled(boolean on) {
		effectsEnabled = on;
	}

	public final void unload() {
		EntityList.clear();
		tiles = new byte[0][0];
		spawns = new String[0][];
	}
}
