/*
 * Represents a table-driven character. spawn fills its stats and animation from the npc table row
 * for its spriteId. think runs the battle AI, which picks an action from the distance to the
 * player and then turns or moves. render draws a shadow, the animation, an hp bar, rising number
 * popups and a speech bubble. canMove checks a step against map bounds, tile properties and other
 * live entities, and also handles gate pickups. An instance whose spriteId is 0 is treated as the
 * player throughout.
 */
package com.game.entity;

import com.game.map.AnimatedSprite;
import com.game.map.DataTable;
import com.game.map.GameState;
import com.game.map.ResourceLoader;
import com.game.task.Item;
import com.game.task.Mission;
import com.game.ui.GameScreen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Npc extends AnimatedSprite {
	/**
	 * Compared against spriteId, not renderMode.
	 */
	public static final byte KIND_PLAYER = 0;

	/**
	 * Compared against renderMode. The hp of a gate holds the id of the item it grants.
	 */
	public static final short KIND_GATE = 4;

	/**
	 * think acts only on sprites whose renderMode has a ones digit of 1, so 1, 11 and 21 all
	 * qualify.
	 */
	public static final int RENDER_GROUND = 1;

	public static final int RENDER_FLY = 2;

	public static final byte ACTION_NONE = 0;

	public static final byte ACTION_CHASE = 1;

	public static final byte ACTION_ATTACK = 2;

	public static final byte ACTION_APPROACH = 4;

	public String walkSpritePath;

	public String dieSpritePath;

	public short level;

	public int defense;

	public int gold = 0;

	/**
	 * Selects a branch in think's switch, which also handles the values 3 and 5.
	 */
	public byte action;

	/**
	 * Pixels moved per step. ACTION_APPROACH restores it from baseMoveStep.
	 */
	public byte moveStep;

	private byte baseMoveStep;

	/**
	 * setPose changes pose only on frames that are a multiple of this value, so it must be
	 * nonzero.
	 */
	public byte actionInterval;

	/**
	 * Set at random between 20 and 80. While chasing, the direction is rerolled on frames that are
	 * a multiple of it.
	 */
	private byte actionDelay;

	/**
	 * Counts AI ticks up to idleLimit and then resets. Since idleLimit is at most 40, the byte
	 * never overflows.
	 */
	public byte idleTicks;

	public String displayName;

	public int maxHp;

	public int energy;

	public int maxEnergy;

	public int experience;

	public byte pose = 0;

	/**
	 * Unique per spawn, taken from nextSerial. canMove uses it to skip colliding with itself.
	 */
	private short serial;

	/**
	 * loadTable must run before spawn or getName.
	 */
	private static DataTable npcTable;

	private byte idleLimit;

	private byte height;

	public static int spawnCount = 0;

	public static boolean aiPaused = false;

	public static short nextSerial = 0;

	public byte lastFrame = 0;

	// Each entry: {image index, value, x, y}
	public Vector popups = new Vector();

	/**
	 * Indices 0 and 1 are digit strips of ten glyphs each, and index 2 is drawn as a whole image.
	 */
	public static Image[] popupImages = new Image[3];

	private static byte[] defaultShadowKinds = new byte[]{1};

	/**
	 * Sprites with renderMode 1 or 4 get an elliptical shadow.
	 */
	private static byte[] shadowKinds = new byte[]{1, 4};

	/**
	 * Created only for renderMode 0.
	 */
	public Mission inventory;

	public int targetX;

	public int targetY;

	private int frameCounter = 0;

	public static void loadTable(ResourceLoader resourceLoader) {
		npcTable = new DataTable("/npc.xls", resourceLoader);
	}

	/**
	 * The id and level are cast to byte, so values above 127 wrap. Table columns: 1 name, 2
	 * renderMode, 3 moveStep, 4 actionInterval, 5 shadow height, 6 comma-separated image names, 7
	 * animation name. For example, a column 6 of "a,b" becomes {"/a.png","/b.png"}.
	 */
	public final void spawn(int id, int level) {
		spriteId = (byte) id;

		this.serial = nextSerial++;

		this.level = (byte) level;
		displayName = npcTable.getString(spriteId, 1);

		renderMode = npcTable.getByte(spriteId, 2);

		moveStep = npcTable.getByte(spriteId, 3);
		baseMoveStep = moveStep;

		actionInterval = npcTable.getByte(spriteId, 4);

		height = npcTable.getByte(spriteId, 5);

		String walkAtRaw = npcTable.getString(spriteId, 6);
		String[] walkAnims = GameScreen.splitByChar(walkAtRaw, ',');
		actionDelay = (byte) GameState.random(20, 80);
		idleLimit = (byte) GameState.random(20, 40);

		walkSpritePath = new StringBuffer().append("/n_").append(spriteId)
				.append(".s").toString();

		dieSpritePath = new StringBuffer().append("/die_").append(spriteId)
				.append(".s").toString();

		String atPath = null;
		String idleAtRaw = npcTable.getString(spriteId, 7);
		atPath = new StringBuffer().append("/").append(idleAtRaw).append(".at")
				.toString();

		for (int i = 0; i < walkAnims.length; i++) {
			walkAnims[i] = new StringBuffer().append("/").append(walkAnims[i])
					.append(".png").toString();
		}

		if (renderMode == RENDER_FLY) {
			setHitRange(80);
		}

		this.posY = 0;
		this.posX = 0;

		load(walkAnims, atPath, null, 0);

		if (renderMode == 0) {
			inventory = new Mission();
		}
	}

	/**
	 * Runs only during battle, and never for the player. While aiPaused is set, the choice of
	 * action is skipped but the current action is still carried out. Distance is the larger of dx
	 * and dy.
	 */
	public final void think() {
		if (renderMode % 10 == 1) {
			if (spriteId != KIND_PLAYER) {
				if (GameScreen.inBattle) {
					if (!aiPaused) {
						this.idleTicks++;
						int dx = Math.abs(this.posX - GameState.player.posX);
						int dy = Math.abs(this.posY - GameState.player.posY);
						int distance = Math.max(dx, dy);
						// A player at 0 hp is ignored.
						if (distance < 30 && GameState.player.hp > 0) {
							if (dx > dy) {
								if (GameState.player.posX < this.posX)
									this.actionIndex = 2;
								else {
									this.actionIndex = 3;
								}
							} else if (GameState.player.posY < this.posY)
								this.actionIndex = 0;
							else

								this.actionIndex = 1;

							this.action = ACTION_ATTACK;
						} else if (distance < 50 && GameState.player.hp > 0) {
							this.action = ACTION_APPROACH;
							// Once idle long enough, an approaching npc turns to chase when
							// random(0, 5) returns 1.
							if (this.idleTicks > this.idleLimit) {
								int joke = GameState.random(0, 5);
								if (joke == 1)
									this.action = ACTION_CHASE;
							}
						}

						else if (this.idleTicks > this.idleLimit) {
							this.idleTicks = 0;
						} else if (this.idleTicks < this.idleLimit / 2) {
							this.action = ACTION_NONE;
						} else if (this.idleTicks > this.idleLimit / 2 - 1) {
							this.action = ACTION_CHASE;
						}
					}
					switch (this.action) {
					default:
						break;
					case 0:
						this.pose = 0x0;
						// Returning here means an idle npc neither turns nor moves.
						return;
					case 1:
						this.pose = 0x1;
						if (GameScreen.frameCount % this.actionDelay == 0) {
							this.actionIndex = (byte) GameState.random(0x0,
									0x4);
						}
						break;
					case 2:
						setPose((byte) 2);
						break;
					case 3:
						setPose((byte) 3);
						break;
					case 4:
						this.moveStep = this.baseMoveStep;
						// Turn towards the player along the longer axis
						if (Math.abs(this.posY - GameState.player.posY) >= Math
								.abs(this.posX - GameState.player.posX)) {
							if (GameState.player.posY < this.posY) {
								this.actionIndex = 0;
							} else {
								this.actionIndex = 1;
							}
						} else if (GameState.player.posX < this.posX) {
							this.actionIndex = 2;
						} else {
							this.actionIndex = 3;
						}
						this.pose = 0x1;
						break;
					case 5:
						this.pose = 0x1;
						break;
					}

					// An attacking npc never moves. Any other npc takes a step if the way is
					// clear, or picks a new random direction if it is blocked.
					if (!this.canMove(this.actionIndex, this.moveStep, 3)
							&& this.action != ACTION_ATTACK)
						this.chooseRandomDirection();
					else if (this.action != ACTION_ATTACK)
						this.moveBy(this.actionIndex, this.moveStep);
				}
			}
		}
	}

	/**
	 * Draws the sprite at screen point x, y. It also advances popups, the bubble timer and the
	 * player's energy regen, so it must be called once per frame.
	 */
	public final void render(Graphics graphics, int x, int y) {
		graphics.setColor(0);
		byte shadowWidth = (byte) (this.getWidth() + 4);
		for (int i = 0; i < shadowKinds.length; i++) {
			if (this.renderMode == shadowKinds[i]) {
				// The shadow is sprite width plus 4 wide and height tall, centered on x and lifted
				// 2 px above y.
				graphics.fillArc(x - shadowWidth / 2, y - height / 2 - 2,
						shadowWidth, height, 5, 360);
			}
		}

		int h;
		int width;
		if (this.lastFrame != this.frameIndex)
			this.lastFrame = this.frameIndex;
		this.animate(graphics, x, y);

		// The bar is 20 px wide at full hp; for example, hp 30 of maxHp 60 gives 10 px. maxHp
		// must be nonzero.
		if (this.renderMode % 10 == 1 && spriteId != KIND_PLAYER) {
			if ((width = (this.hp * 20 / this.maxHp)) > 20)
				width = 20;

			graphics.setColor(65280);

			graphics.fillRect(x - 10, y + 5, width, 2);

			graphics.setColor(0);
			// A one-pixel frame around the full 20 px bar.
			graphics.drawRect(x - 10 - 1, y + 4, 21, 3);
		}
		// Resets the clip to the whole screen before drawing the popups and the bubble.
		graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		if (popups != null && popups.size() > 0)
			for (int i = 0; i < popups.size(); i++) {
				int[] entry = (int[]) popups.elementAt(i);

				// Number popups are centered on the total digit width. For example, value 125 with
				// a 60 px strip gives 6 px per digit and 18 px in all, so drawing starts 9 px left
				// of entry[2].
				if (entry[0] < 2) {
					String digits = new StringBuffer().append("").append(entry[1])
							.toString();
					h = digits.length();
					width = popupImages[entry[0]].getWidth()
							/ 10 * h;
					GameScreen.drawDigits(graphics,
							popupImages[entry[0]],
							entry[1], entry[2] - width / 2, entry[3] - this.getHeight(),
							10);
				} else {
					graphics.drawImage(popupImages[entry[0]],
							entry[2] - popupImages[entry[0]].getWidth()
									/ 2, entry[3] - this.getHeight(), 0);
				}
				// Each popup rises 6 px per render and is removed once it is above y - 30. The i--
				// step keeps the following entry from being skipped.
				entry[3] -= 6;
				if (entry[3] < y - 30) {
					popups.removeElementAt(i--);
				}
			}
		if (showBubble) {
			// The bubble stays up for about 51 renders.
			if (bubbleTimer++ > 50) {
				showBubble = false;
			}
			int h2 = y - this.getHeight() - GameScreen.fontHeight;

			int width2 = GameScreen.stringWidth(bubbleText);

			graphics.setColor(16776960);

			graphics.drawString(bubbleText, x - width2 / 2, h2, 0);
		}

		frameCounter++;
		// The player regains 2 energy, capped at maxEnergy. Resetting the counter to 1 makes the
		// first gain come after 25 renders and later gains every 24.
		if (spriteId == KIND_PLAYER && frameCounter % 25 == 0) {
			this.energy += 2;
			if (this.energy > this.maxEnergy)
				this.energy = this.maxEnergy;
			frameCounter = 0x1;
		}
	}

	/**
	 * Switching pose restarts the animation at frame 0 before calling setAction(2).
	 */
	private void setPose(byte b) {
		if (GameScreen.frameCount % actionInterval == 0) {
			if (pose != b) {

				frameIndex = 0;
				pose = b;
				setAction(2);

			}
		}
	}

	private boolean showBubble = false;

	private String bubbleText;

	private int bubbleTimer = 0;

	/**
	 * Shows text as a bubble above the sprite and restarts the bubble timer.
	 */
	public final void readResource(String text) {
		this.showBubble = true;
		this.bubbleTimer = 0;
		bubbleText = text;
	}

	/**
	 * Horizontal probes reach half the sprite width past the step, so the leading edge is tested.
	 * For example, posX 100, width 16 and step 4 to the right probe x = 112. Vertical probes use
	 * the foot point.
	 */
	public final int getTargetTile(int direction, int distance) {
		int x = this.posX;
		int y = this.posY;
		switch (direction) {
		default:
			break;
		case 0:
			y -= distance;
			break;
		case 1:
			y += distance;
			break;
		case 2:
			x -= distance + (this.getWidth() / 2);
			break;
		case 3:
			x += distance + (this.getWidth() / 2);
			break;
		}
		return GameState.map.tileAt(x, y);
	}

	/**
	 * Mode 1 checks bounds and tiles, mode 2 checks other entities, and mode 3 checks both. Any
	 * other mode returns true.
	 */
	public final boolean canMove(byte direction, int step, int mode) {
		int nextX = this.posX;
		int nextY = this.posY;

		int halfWidth = this.getWidth() / 2;

		switch (direction) {
		default:
			break;
		case 0:
			nextY -= step;
			break;
		case 1:
			nextY += step;
			break;
		case 2:
			nextX -= step;
			break;
		case 3:
			nextX += step;
			break;

		}

		// Modes 1 and 3 check the map bounds and tiles
		if (mode == 3 || mode == 1) {
			// The player's targeted monster is cleared here and set again only if this step bumps
			// into one.
			if (spriteId == KIND_PLAYER)
				GameState.skills.currentMonster = null;

			int right = nextX + (this.getWidth() / 2);

			if (nextX < halfWidth || nextY < 20
					|| right >= GameState.map.getPixelWidth() - halfWidth - step
					|| nextY > GameState.map.getPixelHeight()) {
				return false;
			}

			try {
				// A negative tile property blocks the move, and any exception during the lookup
				// also counts as blocked.
				if (GameState.map.tileProperty(
						getTargetTile(direction, step)) < 0) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
		// Modes 2 and 3 check collisions with other npcs
		if (mode != 2 && mode != 3) {
			return true;
		}

		Vector list = EntityList.entities;

		for (int i = 0; i < list.size(); i++) {
			AnimatedSprite sprite;

			if ((sprite = (AnimatedSprite) list.elementAt(i)).entityType == 0
					&& sprite.hp > 0 && sprite.isOnScreen())
			{
				Npc other = (Monster) sprite;

				if (other.serial != this.serial) {
					int left = other.posX - (other.getWidth() / 2);
					int otherRight = other.posX + (other.getWidth() / 2);
					// The collision box spans the other sprite's width and the 8 px above its
					// foot. Only this sprite's next foot point is tested against it.
					int top = other.posY - 8;
					int bottom = other.posY;
					boolean hit = nextX >= left && nextY >= top && nextX <= otherRight
							&& nextY <= bottom;

					if (hit) {
						if (this.spriteId == KIND_PLAYER) {

							GameState.skills.currentMonster = (Monster) other;
						}
						// Walking into a gate grants the item whose id is stored in its hp and
						// announces it. Setting hp to 0 then lets the list drop the gate, and
						// the move is allowed.
						if (other.renderMode == KIND_GATE && this.spriteId == KIND_PLAYER) {
							GameScreen.backpack.addItem(other.hp);
							Item item = new Item(other.hp);
							GameController.showNotice(
									new StringBuffer().append("\u5F97\u5230:")
											.append(item.itemName)
											.append("\u4E00\u4EF6")
											.toString());
							other.hp = 0;
							return true;
						}
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Moves without any checks, so callers test canMove first.
	 */
	public final void moveBy(int direction, int amount) {
		switch (direction) {
		default:
			return;
		case 0:
			this.posY -= amount;
			return;
		case 1:
			this.posY += amount;
			return;
		case 2:
			this.posX -= amount;
			return;
		case 3:
			this.posX += amount;
			return;
		}
	}

	/**
	 * Probes all four directions with a step capped at 4 and keeps the passable ones in order, for
	 * example {1, 3} when only down and right are clear. It then faces a random one of them. If
	 * none pass, or the pick throws, it faces 0.
	 */
	private void chooseRandomDirection() {
		byte[] moves = new byte[]{-1, -1, -1, -1};
		byte step;

		byte count = 0x0;

		byte index = 0x0;

		step = moveStep;

		if (moveStep > 4)

			step = 0x4;

		for (byte i = 0x0; i < 4; ++i) {
			if (this.canMove(i, step, 3)) {
				moves[count++] = i;
			}
		}
		byte[] valid = new byte[count];
		for (byte j = 0; j < moves.length; ++j) {
			if (moves[j] != -1) {
				valid[index++] = moves[j];
			}
		}
		try {
			if (valid.length > 0) {
				this.actionIndex = valid[GameState.random(0,
						valid.length)];
			} else {
				this.actionIndex = 0x0;
			}
		} catch (Exception e) {
			this.actionIndex = 0x0;
		}
	}

	/**
	 * Reads column 1 of the npc table for the given row.
	 */
	public static String getName(int type) {
		return npcTable.getString(type, 1);
	}
}
