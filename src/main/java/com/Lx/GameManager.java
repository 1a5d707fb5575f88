/*
 * Runs a state-machine game screen. The inherited mapWidth value holds the current state: update
 * consumes at most one queued key per frame and routes it by state, and paint draws the matching
 * screen, then overlays the pop-up message and the hint text. The constructor fills static tables
 * from data.z1. startGame builds the player and either restores the record-store save or seeds a
 * starter backpack, leaving dataPack on script.z1. Script commands arrive in runCommand, which
 * switches into the dialog (4), scroll band (3) or ending (9) states and suspends the map loader
 * until that state resumes it. saveGame writes its sections in the same order startGame reads them
 * back.
 */
package com.Lx;

import com.game.entity.EntityList;
import com.game.entity.Monster;
import com.game.entity.Npc;
import com.game.entity.NpcTemplate;
import com.game.entity.SkillEffect;
import com.game.entity.SkillHandler;
import com.game.map.AnimatedSprite;
import com.game.map.DataTable;
import com.game.map.GameState;
import com.game.core.MapLoader;
import com.game.core.Music;
import com.game.map.PurchaseInfo;
import com.game.map.Rect;
import com.game.map.ResourceLoader;
import com.game.map.TextPanel;
import com.game.task.Item;
import com.game.task.MenuCanvas;
import com.game.task.MenuScreen;
import com.game.task.Mission;
import com.game.task.TradeScreen;
import com.game.ui.GameScreen;
import com.game.ui.PurchaseScreen;
import com.game.ui.TileSheet;
import com.game.ui.sMlt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameManager extends GameScreen {

	/**
	 * Passed to the PurchaseInfo constructor when the screen is built.
	 */
	private static String levelCode = "007";
	/**
	 * Reassigned three times: data.z1 in the constructor, then main.z1 and finally script.z1 in
	 * startGame.
	 */
	public ResourceLoader dataPack;
	/**
	 * Set to play once per play() call; enterPause stops it and leaving pause restarts it only
	 * when bgmPending is set.
	 */
	public Music bgm;
	/**
	 * Speaker name shown above the dialog box, taken from Npc.getName in command 2.
	 */
	private String heading;
	/**
	 * Dialog text wrapped to screen width; two entries are visible at a time, starting at
	 * lineIndex.
	 */
	private String[] lines;
	/**
	 * Index of the top visible dialog line; it advances by 2 per page.
	 */
	private int lineIndex;
	/**
	 * Typewriter position in the line being typed; drawDialog adds 1 on each paint.
	 */
	private int charIndex;
	/**
	 * True once the top line is fully shown; the second visible line is then typed using
	 * charIndex.
	 */
	private boolean lineDone = false;
	/**
	 * Text of the scrolling band opened by command 4 and drawn in state 3.
	 */
	private String text;
	private boolean scrolling;
	private boolean scrollUp;
	private boolean scrollDone;
	/**
	 * Half-height of the band in pixels; its drawn height is bandOffset * 3.
	 */
	private int bandOffset = 0;
	/**
	 * Upward scroll of the band text, 2 pixels per frame.
	 */
	private int scrollPos = 0;
	/**
	 * Mission index passed to Mission.getDescription; saved as a single byte.
	 */
	private int savedSlot;
	private String savedSlotName = "";
	/**
	 * Monster whose HP bar drawHud shows at the top; command 0 clears it, and so does any frame
	 * where frameCount is a multiple of 50.
	 */
	public Monster banner;
	/**
	 * Set in state 9 when the ending pose finishes; 40 frames later the script resumes.
	 */
	private boolean endShown = false;
	/**
	 * Height of the hint animation, moved by 2 each frame between 0 and fontHeight + 6.
	 */
	private int panelHeight = 10;
	private boolean panelOpen = false;
	public MenuScreen panel = new MenuScreen();
	/**
	 * Handles every negative state; its cursor also indexes difficultyNames, so it must stay below
	 * 3.
	 */
	public MenuCanvas menu;
	/**
	 * Owns states 100 to 199, both for keys in update and for painting.
	 */
	private TradeScreen shop;
	/**
	 * Revive choices for state 8, selected by scrollOffset.
	 */
	private String[] menuItems = { "原地复活", "回城复活" };
	private String[] difficultyNames = { "简单", "中等", "疯狂" };
	private TextPanel textBox = new TextPanel();
	/**
	 * Holds exp.png; drawHud clips it to the experience fraction.
	 */
	private Image hpBarImage;
	private AnimatedSprite hudPanel = new AnimatedSprite();
	/**
	 * Tiles of 63 by 5 pixels: tile 0 is the HP bar and tile 1 the energy bar, and their widths
	 * set the HUD scaling.
	 */
	private TileSheet gauge;
	/**
	 * Last pointer position, stored by handlePointer and read by the static hitTest.
	 */
	private static int mouseX;
	private static int mouseY;
	/**
	 * Records whether music was playing when the game paused, so that leaving pause restarts it
	 * only in that case.
	 */
	private boolean bgmPending = false;

	/**
	 * Loads game resources and initializes the game state.
	 */
	public GameManager() {

		new PurchaseInfo(sMlt.instance, levelCode);
		// The static tables below are read from data.z1 before startGame swaps dataPack to other
		// packs, so they must be loaded here.
		dataPack = new ResourceLoader("/data.z1");
		Mission.loadTable(dataPack);
		Item.reader = new DataTable("/goods.xls", dataPack);
		NpcTemplate.NpcTempt = new DataTable("/Exception.xls", dataPack);
		SkillEffect.loadData(dataPack);
		Npc.loadTable(dataPack);

		// Icons res/ico/0.png to 30.png fill the 31 slots in order.
		pageImages = new Image[31];
		for (int i = 0; i < pageImages.length; i++) {
			pageImages[i] = loadImage("/res/ico/" + i + ".png");
		}

		bgm = new Music("/res/g+.mid");
		bgm.player.setLoopCount(1);
		Image tileImg = loadImage("/res/rect.png");
		loadImage("/res/mark.png");
		// Sheets are cut into fixed-size tiles: 16 by 16 here, 63 by 5 for the gauge and 36 by 17
		// for the soft keys.
		tileSheet = new TileSheet(this, tileImg, 16, 16);
		String[] uiRes = { "/ui.png" };
		hudPanel.load(uiRes, "/ui.at", null, 1);
		Image gaugeImg = loadImage("/res/boold.png");
		gauge = new TileSheet(this, gaugeImg, 63, 5);
		Image panelImg = loadImage("/res/r4.png");
		hpBarImage = loadImage("/res/exp.png");
		softKeys = new TileSheet(this, panelImg, 36, 17);
		panel.iconImage = loadImage("res/num3.png");
		// The skill handler is created once and shared through GameState, so building another
		// GameManager keeps the existing one.
		if (GameState.skills == null) {
			GameState.skills = new SkillHandler();
		}
		// okTile and backTile select the soft-key tiles drawn in state 6 and in the revive menu.
		if (savedValue == baseValue) {
			okTile = 1;
			backTile = 0;
		}
		menu = new MenuCanvas();
		menu.init();
		shop = new TradeScreen();
		// A negative state hands both keys and painting to menu until a game starts.
		mapWidth = -1;
	}

	/**
	 * Loads game content and optionally resumes from a saved game.
	 */
	public final void startGame(boolean isResumed) {
		dataPack = null;
		// main.z1 supplies the popup images and the map loader data; the pack is replaced again at
		// the end of this method.
		dataPack = new ResourceLoader("/main.z1");
		// Resets the mission slot to 0 silently; a resumed save overwrites it below.
		setSlot(0, false);
		GameState.player = new Monster(0, 0);
		GameState.player.chooseRandomDirection();
		Npc.popupImages[0] = dataPack.getImage("/hurt1.png");
		Npc.popupImages[1] = dataPack.getImage("/hurt2.png");
		Npc.popupImages[2] = dataPack.getImage("/shan.png");
		// The loader is sized by the mission count, so Mission.loadTable must already have run in
		// the constructor.
		GameState.mapLoader = new MapLoader(dataPack, Mission.getCount());
		if (isResumed) {
			GameManager gameManager = this;
			try {
				// The store named by skinName is created if missing. Record 1 is the save written
				// by saveGame, and it is copied out before the store is closed.
				RecordStore recordStore = RecordStore.openRecordStore(gameManager.skinName, true);
				ByteArrayInputStream byteInput = new ByteArrayInputStream(recordStore.getRecord(1));
				recordStore.closeRecordStore();
				DataInputStream dataInput = new DataInputStream(byteInput);
				// Sections are read in the order saveGame writes them: loader, player, map,
				// backpack, ten ints, slot byte.
				GameState.mapLoader.load(dataInput);
				GameState.skills.readPlayerState(dataInput);
				GameState.map.load(dataInput);
				backpack.load(dataInput);
				// readPlayerState summed the gear of the bag held before the load.
				GameState.skills.computeOffsets();
				// The ten ints that saveGame writes before the slot byte are read and discarded to
				// reach it.
				for (int i = 0; i < 10; i++) {
					dataInput.readInt();
				}
				// readByte is signed, so a slot written as 200 comes back as -56.
				gameManager.savedSlot = dataInput.readByte();
				gameManager.setSlot(gameManager.savedSlot, false);
				dataInput.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		} else {
			// A new hero starts with these, also after going back to the title from a game.
			// addItem is called once per entry, so item 2 is added three times.
			backpack.items.removeAllElements();
			int[] bgTileIndices = { 0, 2, 2, 2, 3 };
			for (int i = 0; i < bgTileIndices.length; i++) {
				backpack.addItem(bgTileIndices[i]);
			}
			// A new game takes its loader data from main.z1 instead of a save.
			GameState.mapLoader.loadFrom(dataPack);
		}
		// Later script reads go through script.z1, which dataPack points to after this method.
		dataPack = new ResourceLoader("/script.z1");
	}

	/**
	 * Main game loop update.
	 */
	public final void update() {
		// State -8 exits the application before any other work in the frame.
		if (mapWidth == -8) {
			sMlt.exitApp();
			return;
		}

		// The loader ticks every frame in all states once it exists, including the menu states.
		if (GameState.mapLoader != null) {
			GameState.mapLoader.update();
		}

		// The counter wraps to 0 long before int overflow. It drives blinking (frameCount % 20) and the
		// banner timeout (frameCount % 50), and it is reset to time the ending in state 9.
		if (frameCount > 90000000) {
			frameCount = 0;
		} else {
			frameCount++;
		}

		// onKey queues a key by setting keyQueued. Each queued key is handled once, and the flag is
		// cleared below whichever state consumed it.
		if (keyQueued) {
			GameManager gameManager = this;
			switch (mapWidth) {
			case 2:
				// Keys are ignored until the loader reports ready. Key 6 opens the panel, key 7
				// stores 2 in returnState and enters menu state -4, and any other key goes to the
				// skill handler.
				if (GameState.mapLoader != null && GameState.mapLoader.isReady()) {
					switch (gameKey) {
					case 6:
						gameManager.panel.load();
						break;
					case 7:
						returnState = 2;
						mapWidth = -4;
						break;
					default:
						GameState.skills.handleAction();
						break;
					}
				}
				break;

			case 3:
				// Any key skips the scroll band, returns to play and resumes the script.
				mapWidth = 2;
				GameState.mapLoader.resume();
				break;

			case 4:
				if (!lineDone) {
					lineDone = true;
				} else if (lineIndex + 1 >= lines.length || charIndex >= lines[lineIndex + 1].length() - 3) {
					lineIndex += 2;
					if (lineIndex > lines.length - 1) {
						GameState.mapLoader.resume();
						mapWidth = 2;
					}
					charIndex = 0;
					lineDone = false;
				} else {
					charIndex = lines[lineIndex + 1].length() - 1;
				}
				break;

			case 6:
				// State 6 ignores queued keys; only its soft-key tiles are drawn.
				break;

			// Revive menu. The selection wraps both ways: 1 and 50 move up, 2 and 56 move down.
			// Confirming restores full HP and returns to state 2; the second entry also runs the
			// camp script, back in town.
			case 8:
				switch (gameKey) {
				case 1 : // Up
				case 50:
					scrollOffset = (scrollOffset - 1 < 0) ? (menuItems.length - 1) : (scrollOffset - 1);
					break;

				case 2 : // Down
				case 56:
					scrollOffset = (scrollOffset + 1 > menuItems.length - 1) ? 0 : (scrollOffset + 1);
					break;

				case 5 : // Confirm
				case 53:
					// Both choices restore full HP and return to state 2 before the chosen entry
					// is acted on.
					GameState.player.hp = GameState.player.maxHp;
					mapWidth = 2;

					switch (gameManager.scrollOffset) {
					case 0:
						mapWidth = 2;
						break;
					case 1:
						GameState.mapLoader.loadScript("/1.s", "/1.z1");
						break;
					}
					break;
				}
				break;
				
			// Leaving pause restores the state enterPause saved in returnState. Music restarts only
			// if it was playing when the game was paused.
			case 10:
				mapWidth = returnState;
				if (bgmPending && bgm != null) {
					bgm.play();
				}
				break;

			default:
				// Every negative state is a menu screen, so its keys go to MenuCanvas.
				if (mapWidth < 0) {
					menu.handleKey(gameKey);
					break;
				}

				if (mapWidth > 999) {
					// States above 999 are purchase screens. Keys 5, 6 and 53 try to buy, and key
					// 7 leaves. pay reports success, the code string passed to it picks the item,
					// and commit keeps the result.
					PurchaseScreen screen = purchaseScreen;

					switch (mapWidth) {
					case 1000 : // Exp Pack
						switch (gameKey) {
						case 5:
						case 6:
						case 53:
							if (screen.pay("15")) {
								// Each pass sets experience to the amount needed for the next
								// level and runs the level check, so levelUpCount passes give that
								// many levels.
								for (int i = 0; i < screen.levelUpCount; i++) {
									GameState.player.experience = SkillHandler.expForLevel();
									GameState.skills.checkLevelUp();
								}
								screen.commit();
								showMessage(screen.successMessage);
							} else {
								showMessage(screen.failMessage);
							}
							break;
						case 7:
							// States 1000 to 1003 go back to state 6 on key 7.
							mapWidth = 6;
							break;
						}
						break;

					case 1001 : // Physical
						switch (gameKey) {
						case 5:
						case 6:
						case 53:
							if (screen.pay("17")) {
								screen.physicalLevel = screen.physicalLevel + 1;
								screen.commit();
								showMessage(screen.successMessage);
							} else {
								showMessage(screen.failMessage);
							}
							break;
						case 7:
							mapWidth = 6;
							break;
						}
						break;

					case 1002 : // Defense
						switch (gameKey) {
						case 5:
						case 6:
						case 53:
							if (screen.pay("18")) {
								screen.defenseLevel += 1;
								screen.commit();
								showMessage(screen.successMessage);
							} else {
								showMessage(screen.failMessage);
							}
							break;
						case 7:
							mapWidth = 6;
							break;
						}
						break;

					case 1003 : // Drop Rate
						switch (gameKey) {
						case 5:
						case 6:
						case 53:
							if (screen.pay("14")) {
								// Below 2, a purchase sets dropMode to 2 and the screen stays
								// open. At 2 or above it increments and commits, and once above 2
								// it returns to state 6. From 0: the first buy gives 2, the second
								// gives 3 and leaves.
								if (screen.dropMode >= 2) {
									screen.dropMode++;
									screen.commit();
								} else {
									screen.dropMode = 2;
								}
								if (screen.dropMode > 2) {
									mapWidth = 6;
								}
								showMessage(screen.successMessage);
							} else {
								showMessage(screen.failMessage);
							}
							break;
						case 7:
							mapWidth = 6;
							break;
						}
						break;

					case 1004 : // Max HP
						switch (gameKey) {
						case 5:
						case 6:
						case 53:
							if (screen.pay("07")) {
								screen.hpLevel += 1;
								// The bonus grows with the level just reached: with hpBonus 50,
								// the first buy adds 50 and the second adds 100, for 150 in all.
								GameState.player.maxHp += screen.hpBonus * screen.hpLevel;
								screen.commit();
								showMessage(screen.successMessage);
							} else {
								showMessage(screen.failMessage);
							}
							break;
						case 7:
							// States 1004 to 1007 return to state 1008 on key 7.
							mapWidth = 1008;
							break;
						}
						break;

					case 1005 :
						switch (gameKey) {
						case 5:
						case 6:
						case 53:
							if (screen.pay("13")) {
								screen.expLevel++;
								// After the fourth purchase expLevel is 4, so the screen moves on
								// to state 1008.
								if (screen.expLevel > 3) {
									mapWidth = 1008;
								}
								screen.commit();
								showMessage(screen.successMessage);
							} else {
								showMessage(screen.failMessage);
							}
							break;
						case 7:
							mapWidth = 1008;
							break;
						}
						break;

					case 1006 : // Gold
						switch (gameKey) {
						case 5:
						case 6:
						case 53:
							if (screen.pay("06")) {
								screen.goldLevel += 1;
								// Gold grows with the level just reached, the same way as Max HP:
								// goldBonus times goldLevel on each buy.
								GameState.player.gold += screen.goldBonus * screen.goldLevel;
								screen.commit();
								showMessage(screen.successMessage);
							} else {
								showMessage(screen.failMessage);
							}
							break;
						case 7:
							mapWidth = 1008;
							break;
						}
						break;

					case 1007 : // Extra Item
						switch (gameKey) {
						case 5:
						case 6:
						case 53:
							if (screen.pay("19")) {
								screen.extraLevel += 1;
								// The first purchase only raises extraLevel; from the second on,
								// the screen commits and moves to state 1008.
								if (screen.extraLevel > 1) {
									mapWidth = 1008;
									screen.commit();
								}
								showMessage(screen.successMessage);
							} else {
								showMessage(screen.failMessage);
							}
							break;
						case 7:
							mapWidth = 1008;
							break;
						}
						break;

					case 1009 : // Skill Shop
						switch (gameKey) {
						case 1 : // Up
						case 50:
							// The selection wraps both ways over skillNames.
							screen.selectedIndex --;
							if (screen.selectedIndex < 0) {
								screen.selectedIndex = screen.skillNames.length - 1;
							}
							break;

						case 2 : // Down
						case 56:
							screen.selectedIndex ++;
							if (screen.selectedIndex > screen.skillNames.length - 1) {
								screen.selectedIndex = 0;
							}
							break;

						case 5:
						case 6:
						case 53:
							// Buying requires level 61 or higher. Entries 0 and 1 set a purchase
							// flag, and entry 2 raises attackLevel.
							if (GameState.player.level > 60) {
								if (screen.pay("19")) {
									switch (screen.selectedIndex) {
									case 0:
										screen.purchaseFlags[0] = true;
										break;
									case 1:
										screen.purchaseFlags[1] = true;
										break;
									case 2:
										screen.attackLevel++;
										break;
									}
									// Keeps the bought skill in the record store.
									screen.commit();
									showMessage(screen.successMessage);
								} else {
									showMessage(screen.failMessage);
								}
							} else {
								showMessage("等级不够");
							}
							break;
						case 7:
							mapWidth = 2;
							break;
						case 49:
							GameState.skills.spawning = true;
							break;
						case 51:
							GameState.skills.onEnemyDamaged(4, GameState.player, 1);
							break;
						}
						break;
					}
					// Runs after any key in a purchase state; the break then skips the range
					// checks below.
					GameState.skills.reset();
					break;
				}

				// The ranges are exclusive: 100..199 go to the shop, 201..299 to backpack
				// and 301..399 to the panel. Exactly 200 and 300 match none of them.
				if (mapWidth > 99 && mapWidth < 200) {
					shop.update();
					break;
				}
				if (mapWidth > 200 && mapWidth < 300) {
					backpack.handleKey();
					break;
				}
				if (mapWidth > 300 && mapWidth < 400) {
					gameManager.panel.handleInput();
				}
				break;
			}
			keyQueued = false;
		}

		// Only states 2, 5, 7, 9 and 1009 advance the skill handler, so every other state freezes
		// it for the frame.
		switch (mapWidth) {
		case 2:
		case 5:
		case 7:
		case 9:
		case 1009:
			GameState.skills.update();
			return;
		default:
			return;
		}
	}

	/**
	 * Handles key input from the player, mapping device key codes to game key codes.
	 */
	public final void onKey(int keyCode) {
		int key = keyCode;
		// While a message is new, a key only dismisses it and is not queued as a game key.
		if (!messageNew) {
			// Device codes are matched by magnitude, so a negative soft-key code such as -6 is
			// handled as 6.
			int actionKey = Math.abs(key);
			boolean mapped = false;
			// When savedValue equals baseValue, codes 1, 2, 5 and 6 become 1, 3, 4 and 2. They are
			// then marked mapped, which skips the second table.
			if (savedValue == baseValue) {
				switch (actionKey) {
				case 1 :
					actionKey = 1;
					mapped = true;
					break;
				case 2 :
					actionKey = 3;
					mapped = true;
					break;
				case 5 :
					actionKey = 4;
					mapped = true;
					break;
				case 6 :
					actionKey = 2;
					mapped = true;
					break;
				}
			}
			if (!mapped) {
				switch (actionKey) {
				// Code 11 becomes 7 and 20 becomes 5. For two listed device models, 21 and 22 swap
				// which of 6 and 7 they produce.
				case 11:
					actionKey = 7;
					break;
				case 20:
					actionKey = 5;
					break;
				case 21:
					if (PurchaseInfo.deviceModel.equals("E2") || PurchaseInfo.deviceModel.equals("V8")) {
						actionKey = 6;
					} else {
						actionKey = 7;
					}
					break;
				case 22:
					if (PurchaseInfo.deviceModel.equals("E2") || PurchaseInfo.deviceModel.equals("V8")) {
						actionKey = 7;
					} else {
						actionKey = 6;
					}
					break;
				default:
					// For the listed models, letter keys are folded onto the standard keypad codes
					// 48 to 57 for the digits, 42 for star and 35 for pound. For example 'b' (98)
					// becomes 56, the 8 key.
					if (PurchaseInfo.deviceModel.equals("E62")) {
						switch (actionKey) {
						case 98:
							actionKey = 56;
							break;
						case 102:
							actionKey = 52;
							break;
						case 104:
							actionKey = 54;
							break;
						case 106:
							actionKey = 35;
							break;
						case 109:
							actionKey = 48;
							break;
						case 110:
							actionKey = 57;
							break;
						case 114:
							actionKey = 49;
							break;
						case 116:
							actionKey = 50;
							break;
						case 117:
							actionKey = 42;
							break;
						case 118:
							actionKey = 55;
							break;
						case 121:
							actionKey = 51;
							break;
						}
					} else if (PurchaseInfo.deviceModel.equals("W958c")) {
						switch (actionKey) {
						case -4 :
							actionKey = 35;
							break;
						case -3 :
							actionKey = 42;
							break;
						case 32 :
							actionKey = 48;
							break;
						case 98 : // b
						case 118 : // v
							actionKey = 56;
							break;
						case 99 : // c
						case 120 : // x
							actionKey = 55;
							break;
						case 100 : // d
						case 102 : // f
							actionKey = 52;
							break;
						case 101 : // e
						case 114 : // r
							actionKey = 49;
							break;
						case 103 : // g
						case 104 : // h
							actionKey = 53;
							break;
						case 105 : // i
						case 117 : // u
							actionKey = 51;
							break;
						case 106 : // j
						case 107 : // k
							actionKey = 54;
							break;
						case 109 : // m
						case 110 : // n
							actionKey = 57;
							break;
						case 116 : // t
						case 121 : // y
							actionKey = 50;
							break;
						}
					}
					break;
				}
			}
			// Codes that match no table are queued unchanged.
			gameKey = actionKey;
			keyQueued = true;
		}

		// Every key restarts the message timer at 20, resumes the script and clears messageNew.
		messageTimer = 20;
		if (GameState.mapLoader != null) {
			GameState.mapLoader.resume();
		}

		messageNew = false;
		// A key pressed with HP below 1 revives the player at full HP in state 2 and runs the town
		// script, the same as when the message panel closes in paint.
		if (GameState.player != null && GameState.player.hp < 1) {
			mapWidth = 2;
			GameState.player.hp = GameState.player.maxHp;
			GameState.mapLoader.loadScript("/1.s", "/1.z1");
		}
	}

	/**
	 * Resets input state.
	 */
	public static void resetInput() {
		// Clears all held directions, so no movement stays pressed after the screen is hidden.
		keyLeft = false;
		keyDown = false;
		keyRight = false;
		keyUp = false;

		if (GameState.player != null && GameState.player.pose == 1) {
			GameState.player.pose = 0;
		}
		TextPanel.reset();
	}

	public final void onHide() {
		resetInput();
	}

	// --- Pointer handling ---

	public final void onPointerDown(int x, int y) {
		this.handlePointer(x, y);
	}

	public final void handlePointer(int x, int y) {
		mouseX = x;
		mouseY = y;

		// In state 2 a touch inside the 20-pixel box just above the map position sends 53.
		// Otherwise the larger axis distance picks the direction: with the map at (100,100), a
		// touch at (160,120) has dx 60 over dy 20 and lies to the right, so 54 is sent.
		if (mapWidth == 2) {
			int i = y;
			int i18 = x;

			if (GameManager.hitTest(GameState.map.x - 10, GameState.map.y - 20, 20, 20)) {
				GameState.controller.onKey(53);
			} else if (Math.abs(GameState.map.x - i18) > Math.abs(GameState.map.y - i)) {
				if (GameState.map.x < i18) {
					GameState.controller.onKey(54);
				} else if (GameState.map.x >= i18) {
					GameState.controller.onKey(52);
				}
			} else if (GameState.map.y < i) {
				GameState.controller.onKey(56);
			} else if (GameState.map.y >= i) {
				GameState.controller.onKey(50);
			}

			// Right soft key
			if (GameManager.hitTest(GameState.screenWidth - 40, GameState.screenHeight - 40, 40, 40)) {
				onKey(7);
				return;
			}
		} else {
			// Soft keys
			if (GameManager.hitTest(0, GameState.screenHeight - 40, 40, 40)) {
				onKey(6);
			}
			if (GameManager.hitTest(GameState.screenWidth - 40, GameState.screenHeight - 40, 40, 40)) {
				onKey(7);
			}
		}
	}

	public static boolean hitTest(int x, int y, int w, int h) {
		// Both edges are inclusive, so x 0 with w 40 accepts 0 through 40, a span of 41 pixels.
		if (mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h) {
			return true;
		}
		return false;
	}

	/**
	 * Renders the game state to the screen.
	 */
	public final void paint(Graphics graphics2D) {
		graphics2D.setFont(font);

		// Negative states are drawn entirely by the menu; the state overlays below are skipped,
		// but the message and hint still draw.
		if (mapWidth < 0) {
			menu.drawScreen(graphics2D);
		} else {
			GameManager gameManager = this;
			Graphics graphics = graphics2D;

			switch (mapWidth) {
			case 1:
				graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
				graphics.setColor(0);
				graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

				// The bar shows only when the loader has more than 3 files, which also keeps the
				// divisor above zero.
				if (GameState.mapLoader.total > 3) {
					int fileID = GameState.mapLoader.progress;
					int maxFiles = GameState.mapLoader.total;
					String text = "加载主文件...";
					int progBar_Max = maxFiles;
					int progBar_Current = fileID;
					Graphics g = graphics;
					int barW = GameState.screenWidth - 40;
					int barH = fontHeight + fontHeight / 2;
					int y = GameState.screenHeight / 2;
					// fill is capped to barW, and percent is derived from fill. On a 240-pixel
					// screen barW is 200, so progress 3 of 12 gives fill 50 and 25%.
					int fill = progBar_Current * barW / progBar_Max;
					g.setColor(0);
					g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

					if (fill > barW) {
						fill = barW;
					}

					g.setColor(7828339);
					g.fillRoundRect(20, y, barW, 8, 0, 0);
					g.setColor(332596);
					g.fillRect(20, y, fill, 8);
					g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
					g.setColor(13421772);
					g.drawRoundRect(20, y, barW, 8, 0, 0);
					int percent = fill * 100 / barW;
					text = new StringBuffer().append(text).append(percent).append("%").toString();
					g.setColor(13421772);
					g.drawString(text, (GameState.screenWidth - font.stringWidth(text)) / 2, y - barH - 2 + 1, 0);
				}
				break;

			case 2:
				gameManager.drawHud(graphics);
				break;

			case 3:
				gameManager.drawHud(graphics);
				gameManager.drawDialogBox(graphics);
				break;

			case 4:
				gameManager.drawHud(graphics);
				gameManager.drawDialog(graphics);
				break;

			case 5:
				gameManager.drawHud(graphics);
				GameState.map.refresh();
				break;

			case 6:
				// State 6 draws only the two soft-key tiles, over whatever the screen last showed.
				softKeys.drawTile(graphics, 4, GameState.screenHeight - softKeys.tileHeight - 4, okTile);
				softKeys.drawTile(graphics, GameState.screenWidth - softKeys.tileWidth - 4, GameState.screenHeight - softKeys.tileHeight - 4, backTile);
				break;

			case 7:
				gameManager.drawHud(graphics);
				GameState.skills.followPath();
				break;

			case 8:
				gameManager.drawMenu(graphics);
				break;

			case 9:
				gameManager.drawHud(graphics);
				// The ending pose is 4 or 5. Each frame in which its animation has ended marks
				// endShown and restarts frameCount; after 40 more frames the script resumes.
				if ((GameState.player.pose == 4 || GameState.player.pose == 5) && GameState.player.isFrameEnded()) {
					gameManager.endShown = true;
					frameCount = 0;
				}
				if (gameManager.endShown && frameCount > 40) {
					GameState.mapLoader.resume();
				}
				break;

			case 10:
				graphics.setColor(0);
				graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
				graphics.setColor(16776960);
				graphics.drawString("按任意键返回", GameState.screenWidth / 2, GameState.screenHeight / 2, 17);
				break;

			default:
				// Any unlisted state above 90, including the shop, backpack and panel ranges,
				// paints purchaseScreen first.
				if (mapWidth > 90) {
					purchaseScreen.paint(graphics);
				}
				break;
			}

			// In 201..299 the panel is drawn first. When the controller menu sprite is on frame 3
			// or 5, states 202 and 203 also draw backpack, and the gold count is drawn
			// beside the icon rect.
			if (mapWidth > 200 && mapWidth < 300) {
				gameManager.panel.paint(graphics2D);
				Graphics g = graphics2D;
				if ((GameState.controller.panel.menuSprites.getActionId() == 3 && GameState.controller.panel.menuSprites != null)
						|| GameState.controller.panel.menuSprites.getActionId() == 5) {
					switch (mapWidth) {
					case 202:
					case 203:
						backpack.drawBackpack(g);
					default:
						break;
					}
					Rect iconRect = GameState.controller.panel.menuSprites.getPartRect(18, 48);
					drawDigits(g, GameState.controller.panel.iconImage, GameState.player.gold, iconRect.x + iconRect.width + 2, iconRect.y + 1, 10);
				}
			} else if (mapWidth > 99 && mapWidth < 200) {
				gameManager.shop.paint(graphics2D);
			} else if (mapWidth > 300 && mapWidth < 400) {
				gameManager.panel.paint(graphics2D);
			}
		}

		if (messageNew) {
			Graphics graphics = graphics2D;
			GameManager gameManager = this;
			// The message wraps to the screen width less two wide characters, and the panel is
			// centred vertically.
			textBox.setText(message, GameState.screenWidth - (wideCharWidth << 1) - 2);

			// With 2 lines and fontHeight 12, panelH is 2 * 14 + 8 = 36.
			int panelH = (gameManager.textBox.lineCount()) * (fontHeight + 2) + 8;
			int panelY = (GameState.screenHeight - panelH) / 2;

			graphics.setColor(1841428);
			graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			// messageTimer insets the panel from top and bottom, so it opens as the timer falls to
			// 0 and closes as it grows.
			graphics.fillRect(-1, panelY + messageTimer - 2, GameState.screenWidth + 2, panelH - (messageTimer << 1));

			if (messageShown) {
				graphics.setColor(15866651);
				gameManager.textBox.draw(graphics, (GameState.screenWidth - stringWidth(gameManager.textBox.lines[0])) / 2, panelY + 4);
				messageTicks++;
				// The text stays for 60 painted frames; then messageActive is cleared and the
				// panel starts closing.
				if (messageTicks / 10 == 6) {
					messageActive = false;
					messageTicks = 0;
				}
			}

			graphics.setColor(8947316);
			graphics.drawRect(-1, panelY + messageTimer - 2, GameState.screenWidth + 2, panelH - (messageTimer << 1));

			graphics.setColor(1184012);
			graphics.drawRect(-1, panelY - 1 + messageTimer, GameState.screenWidth + 2, panelH - 2 - (messageTimer << 1));

			if (messageActive) {
				// Opening shrinks the inset by 4 per frame, so from 20 it opens in 5 frames before
				// the text appears.
				messageTimer -= 4;
				if (messageTimer < 0) {
					messageTimer = 0;
					messageShown = true;
				}
			} else {
				messageTimer += 4;
				messageShown = false;
				// Once the inset passes panelH the panel is gone. The script resumes and a dead
				// player is revived in town, as in onKey.
				if (messageTimer > panelH) {
					messageTimer = panelH;
					if (GameState.mapLoader != null) {
						GameState.mapLoader.resume();
					}
					if (GameState.player != null && GameState.player.hp < 1) {
						mapWidth = 2;
						GameState.player.hp = GameState.player.maxHp;
						GameState.mapLoader.loadScript("/1.s", "/1.z1");
					}
					messageNew = false;
				}
			}
		}

		if (noticeText != null) {
			Graphics graphics = graphics2D;
			GameManager gameManager = this;
			// Target height for panelHeight when the hint closes.
			int height = fontHeight + 6;
			graphics.setColor(13827840);
			graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

			// While noticeShown, panelHeight falls by 2 per frame. Once it drops below 0 the hint is
			// drawn every frame, and after 30 such frames noticeShown is cleared and panelHeight climbs
			// back to fontHeight + 6.
			if (gameManager.panelOpen) {
				graphics.setColor(0);
				if (noticeText != null) {
					drawOutlinedString(graphics, noticeText, 10, GameState.screenHeight - 50, 15131873, 10577685, 0);
				}
				noticeTicks++;
				if (noticeTicks / 10 == 3) {
					noticeShown = false;
					noticeTicks = 0;
				}
			}

			if (noticeShown) {
				gameManager.panelHeight -= 2;
				if (gameManager.panelHeight < 0) {
					gameManager.panelHeight = 0;
					gameManager.panelOpen = true;
					// These returns end paint for the frame, so nothing below the hint is drawn
					// after them.
					return;
				}
				gameManager.panelOpen = false;
				return;
			}

			gameManager.panelHeight += 2;
			gameManager.panelOpen = false;
			if (gameManager.panelHeight > height) {
				gameManager.panelHeight = height;
			}
		}
	}

	private void drawMenu(Graphics gc) {
		this.drawHud(gc);

		// With fontHeight 12 and wideCharWidth 12, two items and a four-character first item give
		// a box 108 high and 128 wide.
		int menuHeight = this.menuItems.length * (fontHeight + 2) + 80;
		int menuWidth = this.menuItems[0].length() * wideCharWidth + 80;
		int menuX = (GameState.screenWidth - menuWidth) / 2;
		int menuY = (GameState.screenHeight - this.menuItems.length * (fontHeight + 5)) / 2;
		int boxY = (GameState.screenHeight - menuHeight) / 2 + 14;

		// An outer box and an inset inner box are drawn; the inner one is 24 pixels shorter to
		// leave room for the soft-key tile.
		drawTiledBox(gc, menuX, boxY, menuWidth, menuHeight, 0);
		drawTiledBox(gc, menuX + 4, boxY + 4, menuWidth - 8, menuHeight - 28, 2);

		for (int i = 0; i < this.menuItems.length; ++i) {
			if (i == scrollOffset) {
				// The selected item switches colours every 10 frames, using the frame counter that
				// update advances.
				if (frameCount % 20 < 10) {
					drawOutlinedString(gc, this.menuItems[i], GameState.screenWidth >> 1, menuY + i * (fontHeight + 5) + 10,
							16776960, 2692342, 17);
				} else {
					drawOutlinedString(gc, this.menuItems[i], GameState.screenWidth >> 1, menuY + i * (fontHeight + 5) + 10,
							16777215, 11735110, 17);
				}
			} else {
				gc.setColor(0);
				gc.drawString(this.menuItems[i], GameState.screenWidth >> 1, menuY + (fontHeight + 5) * i + 10, 17);
			}
		}

		softKeys.drawTile(gc, menuX + 4, boxY + 4 + menuHeight - 24, okTile);
	}

	private void drawDialog(Graphics gc) {
		// The heading sits in a box just above the two-line dialog box at the bottom of the
		// screen.
		int headingWidth = stringWidth(heading);
		int headingHeight = fontHeight + 6;
		int dialogHeight = (fontHeight << 1) + 6;
		int dialogY = GameState.screenHeight - dialogHeight - 2;
		int headingY = dialogY - headingHeight - 1;

		drawTiledBox(gc, 2, headingY - 2, headingWidth + 20, headingHeight, 1);
		drawOutlinedString(gc, heading, 11, headingY + 3, 16575715, 5310036, 0);
		drawTiledBox(gc, -1, dialogY, GameState.screenWidth + 2, dialogHeight, 2);

		gc.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

		gc.setColor(16750899);
		gc.drawRect(-1, dialogY - 1, GameState.screenWidth + 2, dialogHeight + 2);

		gc.setColor(10040064);
		gc.drawRect(-1, dialogY + 1, GameState.screenWidth + 2, dialogHeight - 1);

		// One character is revealed per paint; update's state 4 reads the same charIndex to decide
		// what a key does.
		charIndex++;
		for (int i = lineIndex; i < lines.length; ++i) {
			gc.setColor(0);
			if (!lineDone && i == lineIndex) {
				// When typing passes the top line's last index, charIndex restarts at 0 and the
				// second line starts typing in the same frame. With "abc", frames show "a", "ab",
				// then the full line.
				if (charIndex > lines[lineIndex].length() - 1) {
					charIndex = 0;
					lineDone = true;
				}
				gc.drawString(lines[lineIndex].substring(0, charIndex), 5, dialogY + (i - lineIndex) * fontHeight + 4, 0);
			}
			if (lineDone && i == lineIndex) {
				gc.drawString(lines[lineIndex], 5, dialogY + (i - lineIndex) * fontHeight + 4, 0);
			}
			if (lineDone) {
				// Only the top line and the one after it are drawn; later lines wait for the next
				// page.
				if (i != lineIndex + 1) {
					continue;
				}
				// The second line's count is clamped at its length, so substring never runs past
				// its end.
				if (charIndex > lines[i].length() - 1) {
					charIndex = lines[i].length();
				}
				gc.drawString(lines[i].substring(0, charIndex), 5, dialogY + (i - lineIndex) * fontHeight + 4, 0);
			}
		}
	}

	/**
	 * Draws the scrolling message band that opens, scrolls the text up and closes again.
	 */
	private void drawDialogBox(Graphics g) {
		// scrollDone is checked before drawing, so the return to state 2 happens one frame after
		// the band closes.
		if (scrollDone) {
			mapWidth = 2;
			GameState.mapLoader.resume();
		}
		// wrapped is used only for its line count, which decides when scrolling ends; textBox
		// wraps the same text to the same width for drawing.
		String[] wrapped = wrapText(text, GameState.screenWidth - wideCharWidth * 3);
		textBox.setText(text, GameState.screenWidth - wideCharWidth * 3);
		if (scrolling) {
			scrollPos += 2;
			// The band grows by 3 per frame until bandOffset passes twice fontHeight, and only
			// then is the text drawn. After scrollUp the band shrinks by 3 per frame until below
			// 0, which sets scrollDone.
			if (scrollUp) {
				bandOffset -= 3;
				if (bandOffset < 0) {
					scrollDone = true;
					scrolling = false;
				}
			} else {
				bandOffset += 3;
			}
			int top = (GameState.screenHeight >> 1) - bandOffset - 20;
			g.setColor(0);
			g.fillRect(-1, top, GameState.screenWidth + 2, bandOffset * 3 + 2);
			g.setColor(8947316);
			g.drawRect(-1, top - 2, GameState.screenWidth + 2, bandOffset * 3 + 4);
			g.setColor(1184012);
			g.drawRect(-1, top - 1, GameState.screenWidth + 2, bandOffset * 3 + 2);
			g.setClip(0, top + 3, GameState.screenWidth, bandOffset * 3 - 5);
			if (bandOffset > fontHeight << 1) {
				bandOffset = fontHeight << 1;
				g.setColor(16776960);
				textBox.draw(g, (GameState.screenWidth - stringWidth(textBox.lines[0])) >> 1,
						top + (bandOffset << 2) - fontHeight - scrollPos);
				// With fontHeight 12 the cap is 24, so the band is 72 high. With 3 lines,
				// scrolling stops at 72 + 42 = 114, after 57 frames.
				if (scrollPos >= bandOffset * 3 + (fontHeight + 2) * wrapped.length) {
					scrollUp = true;
				}
			}
		}
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
	}

	/**
	 * Draws the in-game Heads-Up Display (HUD).
	 */
	public final void drawHud(Graphics graphics) {
		int num;
		int manaPercent;
		GameState.map.draw(graphics);
		// inBattle is true only in states 2, 5 and 9.
		if (mapWidth == 2 || mapWidth == 9 || mapWidth == 5) {
			inBattle = true;
		} else {
			inBattle = false;
		}
		EntityList.renderAll(graphics);
		// spawnCount counts down by one per HUD frame and stops at 0.
		if (Npc.spawnCount < 1) {
			Npc.spawnCount = 0;
		} else {
			Npc.spawnCount--;
		}
		graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		Graphics gc = graphics;
		GameManager c = this;
		if (banner != null && c.banner.renderMode % 10 == 1 && c.banner.hp > 0) {
			int bannerWidth = 123;
			// The banner width scales hp/maxHp over 123 pixels. It shows only while renderMode
			// % 10 == 1 and hp is positive, and it is dropped when frameCount is a multiple of 50.
			if ((num = c.banner.hp * bannerWidth / c.banner.maxHp) > bannerWidth) {
				num = bannerWidth;
			}

			int bannerX = (GameState.screenWidth - bannerWidth) / 2;
			int bannerY = 4;

			gc.setColor(4607566);
			gc.fillRect(bannerX, bannerY, num, fontHeight + bannerY);

			gc.setColor(16777215);
			gc.drawString(c.banner.displayName, GameState.screenWidth / 2, 6, 17);

			gc.setColor(0);
			gc.drawRect(bannerX, bannerY, bannerWidth, fontHeight + bannerY);

			if (frameCount % 50 == 0) {
				c.banner = null;
			}
		}
		gc.setColor(14927514);
		gc.drawString(GameState.map.getMapName(), GameState.screenWidth - stringWidth(GameState.map.getMapName()) - 10, 3, 0);
		// The difficulty name comes from the menu cursor and is drawn one line below the map name,
		// right-aligned.
		gc.drawString(new StringBuffer().append("").append(c.difficultyNames[c.menu.cursor]).toString(),
				GameState.screenWidth - stringWidth(new StringBuffer().append("").append(c.difficultyNames[c.menu.cursor]).toString())
						- 10,
				5 + fontHeight, 0);
		// HP and energy are scaled to the 63-pixel gauge and capped there. hp 40 of 80 gives 31,
		// and the gauge call gets the missing width, 32.
		if ((num = GameState.player.hp * c.gauge.tileWidth / GameState.player.maxHp) > c.gauge.tileWidth) {
			num = c.gauge.tileWidth;
		}
		if ((manaPercent = GameState.player.energy * c.gauge.tileWidth / GameState.player.maxEnergy) > c.gauge.tileWidth) {
			manaPercent = c.gauge.tileWidth;
		}
		// Experience is scaled to the width of exp.png against the amount needed for the next
		// level, and the image is clipped to that width.
		int expPercent = GameState.player.experience * c.hpBarImage.getWidth() / SkillHandler.expForLevel();
		if (num > c.gauge.tileWidth) {
			num = c.gauge.tileWidth;
		}
		c.hudPanel.posX = GameState.screenWidth / 2;
		c.hudPanel.posY = GameState.screenHeight;
		Rect rect = c.hudPanel.getPartRect(0, 2);
		c.gauge.drawTileClipped(gc, rect.x + 2, rect.y + 3, 0, c.gauge.tileWidth - num, 0);
		rect = c.hudPanel.getPartRect(0, 4);
		c.gauge.drawTileClipped(gc, rect.x + 2, rect.y + 3, 1, c.gauge.tileWidth - manaPercent, 0);
		gc.setClip(86, 311, expPercent, c.hpBarImage.getHeight());
		gc.drawImage(c.hpBarImage, 86, 311, 0);
		gc.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		c.hudPanel.animate(gc, GameState.screenWidth / 2, GameState.screenHeight);
		backpack.drawWeaponSlot(gc, 183, 290);
		backpack.drawArmorSlot(gc, 208, 290);
		// Entering a new area shows its name once; clearing the flag stops the message from
		// repeating each frame.
		if (GameState.map.areaChanged) {
			showMessage(new StringBuffer().append("踏入").append(GameState.map.getMapName()).toString());
			GameState.map.areaChanged = false;
		}
	}

	/**
	 * Arguments are read from the map loader by position, starting at 1.
	 */
	public final void runCommand(int cmd) {
		Monster monster;
		Mission obj;
		switch (cmd) {
		case 0:
			banner = null;
			// Moving the map clears the boss banner and restarts the frame counter.
			GameState.map.moveTo(GameState.mapLoader.stringArg(1), GameState.mapLoader.stringArg(2));
			frameCount = 0;
			break;
		case 1:
			GameState.skills.spawnMonster(GameState.mapLoader.intArg(1), GameState.mapLoader.intArg(2), GameState.mapLoader.intArg(3),
					Integer.parseInt(GameState.mapLoader.stringArg(4)));
			break;
		case 2:
			// Argument 3 is read but not used.
			int stageId = GameState.mapLoader.intArg(1);
			String path = GameState.mapLoader.stringArg(2);
			GameState.mapLoader.intArg(3);
			lineIndex = 0;
			heading = Npc.getName(stageId);
			lines = GameScreen.wrapText(path, GameState.screenWidth - (wideCharWidth << 1));
			// The script stays suspended until state 4 turns past the last page.
			GameState.mapLoader.suspend();
			mapWidth = 4;
			break;
		case 3:
			int slotId = GameState.mapLoader.intArg(1);
			panel.hashCode();
			shop.open(slotId, GameState.mapLoader.rawArg(2));
			break;
		case 4:
			// Starts the band from a closed position; state 3 resumes the script when the band is
			// done.
			text = GameState.mapLoader.stringArg(1);
			GameState.mapLoader.rawArg(2);
			mapWidth = 3;
			scrollDone = false;
			scrollUp = false;
			scrollPos = 0;
			bandOffset = 0;
			scrolling = true;
			GameState.mapLoader.suspend();
			break;
		case 5:
			int coins = GameState.mapLoader.intArg(1);
			GameState.player.gold += coins;
			break;
		case 6:
			break;
		case 7:
			int id = GameState.mapLoader.intArg(1);
			// Shows the new slot's description as a message.
			setSlot(id, true);
			break;
		case 8:
			int shopId = GameState.mapLoader.intArg(1);
			System.out.println("id====>>" + shopId);
			int id_2 = GameState.mapLoader.intArg(1);
			// Pays out a mission reward: the row is read by id, item, gold and experience are
			// granted, the level check runs, and the mission status is set to 3. The <2 and <3
			// marks in the message are markup read by the text panel.
			obj = new Mission((byte) 0);
			obj.loadRow(id_2);
			backpack.addItem(obj.getRewardItemId());
			GameState.player.gold += obj.getGold();
			GameState.player.experience += obj.getExp();
			GameState.skills.checkLevelUp();
			GameState.mapLoader.setStatus(id_2, 3);
			showMessage("获得:<2" + Item.reader.getString(obj.getRewardItemId(), 1) + ">\n金钱：<2" + obj.getGold() + ">\n经验增加:<2" + obj.getExp()
					+ ">\n<3" + Mission.getTitle(id_2) + "完成>");
			break;
		case 9:
			GameState.skills.startPath(GameState.mapLoader.intArg(1), GameState.mapLoader.stringArg(2));
			break;
		case 10:
			// Stores a random value drawn between the two arguments in the script variable rad.
			GameState.mapLoader.setVar("rad", GameState.randomInt(GameState.mapLoader.intArg(1), GameState.mapLoader.intArg(2)));
			break;
		case 11:
			int direction = GameState.mapLoader.intArg(1);
			// Enters the ending state 9: argument 1 selects pose 4, any other value selects pose
			// 5, and the script waits for paint to resume it.
			mapWidth = 9;
			frameCount = 0;
			GameState.player.frameIndex = 0;
			if (direction == 1) {
				GameState.player.pose = 4;
			} else {
				GameState.player.pose = 5;
			}
			endShown = false;
			GameState.mapLoader.suspend();
			break;
		case 12:
			break;
		case 13:
			int level = GameState.mapLoader.intArg(1);
			EntityList.removeNpcById(level);
			monster = new Monster(level, 2);
			obj = new Mission(monster);
			break;
		}
	}

	public static void showMap() {
		mapWidth = 2;
	}

	private void setSlot(int slot, boolean displayText) {
		savedSlot = slot;
		savedSlotName = Mission.getDescription(savedSlot);
		if (displayText) {
			showMessage(savedSlotName);
		}

	}

	/**
	 * Pauses the game.
	 */
	public final void enterPause() {
		// The guard keeps a second call from overwriting returnState with 10. Paused from state 4,
		// returnState stays 4 and any key returns there.
		if (mapWidth != 10) {
			returnState = mapWidth;
			mapWidth = 10;
			if (bgm.playing) {
				bgmPending = true;
				bgm.stop();
			} else {
				bgmPending = false;
			}
		}
	}

	/**
	 * Saves the current game state to the record store.
	 */
	public final void saveGame() {
		try {
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(byteArray);

			// The section order here must match what startGame reads: loader, player, map,
			// backpack, ten ints, slot byte.
			GameState.mapLoader.save(dataOut);

			try {
				dataOut.writeShort(GameState.player.level);
				dataOut.writeInt(GameState.player.experience);
				dataOut.writeInt(GameState.player.hp);
				dataOut.writeInt(GameState.player.maxHp);
				dataOut.writeInt(GameState.player.energy);
				dataOut.writeInt(GameState.player.maxEnergy);
				dataOut.writeInt(GameState.player.attack);
				dataOut.writeInt(GameState.player.defense);
				dataOut.writeInt(GameState.player.gold);
				// Positions and level are written as shorts, so only their low 16 bits are kept.
				dataOut.writeShort(GameState.player.posX);
				dataOut.writeShort(GameState.player.posY);
				dataOut.writeByte(GameState.player.actionIndex);
			} catch (IOException ioException) {
				System.out.println("保存主角的属性有问题");
			}

			try {
				dataOut.writeInt(GameState.map.mapId);
				dataOut.writeInt(GameState.map.areaId);
				dataOut.writeShort(GameState.map.x);
				dataOut.writeShort(GameState.map.y);
			} catch (Exception ignored) {
			}

			backpack.save(dataOut);

			// Ten ints fill the space before the slot byte; startGame reads and discards them.
			for (int i = 0; i < 10; i++) {
				dataOut.writeInt(1);
			}

			dataOut.writeByte(savedSlot);

			RecordStore store = RecordStore.openRecordStore(skinName, true);
			try {
				// Record 1 is overwritten when the store already has records. Otherwise the save
				// is added, which in a new store gets id 1, the id startGame reads.
				if (store.getNumRecords() > 0) {
					store.setRecord(1, byteArray.toByteArray(), 0, byteArray.toByteArray().length);
				} else {
					store.addRecord(byteArray.toByteArray(), 0, byteArray.toByteArray().length);
				}
			} finally {
				// The store is closed even when writing the record throws.
				store.closeRecordStore();
			}
			dataOut.close();
			byteArray.close();

		} catch (Exception e) {
			System.out.println("保存有问题");

			e.printStackTrace();
		}

	}


}
