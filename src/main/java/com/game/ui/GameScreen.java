/*
 * Shared static state and drawing helpers for the game's screens: key flags, message and notice
 * timers, font metrics, and routines for outlined text, digit images, tiled boxes and nine-slice
 * panels. The static block fixes the font and its metrics once at class load. initScreen must run
 * next, because it adjusts fontHeight for some screen heights and fills tileImages from
 * /res/rect.png, which drawPanel reads. Tile slicing takes one of three routes chosen by device
 * model and screen size. drawTiledBox, drawDigits and drawPanel finish by resetting the clip to
 * the full screen, so a caller's earlier clip is lost.
 */
package com.game.ui;

import com.game.map.AnimatedSprite;
import com.game.map.GameState;
import com.game.map.PurchaseInfo;
import com.game.task.Backpack;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends GameState {

	public static PurchaseScreen purchaseScreen;

	public static int mapWidth;

	public static int returnState;

	public static GameCanvas activeView;

	public String skinName = "LXS_Black2";

	public static int gameKey;

	public static boolean noticeShown;

	public static Backpack backpack;

	/**
	 * Set by initScreen for some device models; it selects createRgbTiles over the other two
	 * slicers.
	 */
	private static boolean useRgbSlicing = false;
	
	public static byte baseValue;
	/**
	 * Copied from baseValue (100, from the static block) only for screen heights 205 and 149.
	 */
	public static byte savedValue;

	public static boolean keyUp;

	
	public static TileSheet tileSheet;

	public static boolean keyRight;

	public static int frameCount;

	public static boolean keyDown;
	
	public static boolean keyLeft;

	public static byte noticeTicks;

	public static byte messageTicks;

	public static String noticeText;

	public static String message;

	public static boolean messageActive;

	public static boolean messageShown;


	public static int messageTimer;

	public static boolean keyQueued;

	public static boolean inBattle;

	public static int scrollOffset;

	public static boolean messageNew ;


	public static Image[] pageImages;

	public static short pageX;

	public static short pageY;

	private static Image[] tileImages;

	public static TileSheet softKeys;


	public static byte okTile;

	public static Font font;
    
	public static int fontHeight;
	
	public static int wideCharWidth;
	
	public static byte backTile;

	/**
	 * -1 is 0xFFFFFFFF, opaque white; createTilesWithTransparency turns pixels equal to it fully
	 * transparent.
	 */
	private static int transparentArgb;

	
	static {
		baseValue = 100;
		purchaseScreen = new PurchaseScreen();
		noticeShown = false;
		noticeTicks = 0;
		messageTicks = 0;
		messageShown = false;
		messageActive = false;

		messageTimer = 20;

		messageNew = false;

		okTile = 0;

		backTile = 1;

		transparentArgb = -1;

		keyQueued = false;

		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		
		// initScreen may later shift this by one for certain screen heights.
		fontHeight = font.getHeight();

		wideCharWidth = font.charWidth('宽');

	    backpack = new Backpack();
	}

	public static void initScreen(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		// fontHeight changes relative to its current value, so each further call for height 205 or
		// 149 shifts it again.
		if (screenHeight == 208) {
			AnimatedSprite.enableDirectDraw(true);
		
			
		}else if(screenHeight == 205){
			
			savedValue = baseValue;
			fontHeight++;
			
			
		}else if(screenHeight == 149){
			
			savedValue = baseValue;
			fontHeight--;
			
			
		}

		// endsWith lets model suffixes match; D508 also turns off map effects.
		if (PurchaseInfo.deviceModel.endsWith("E680") || PurchaseInfo.deviceModel.endsWith("E6")) {
		    GameScreen.useRgbSlicing = true;
		}
		if(PurchaseInfo.deviceModel.endsWith("D508")){
			GameScreen.useRgbSlicing = true;
			GameState.map.setEffectsEnabled(false);
		}

		Image[] tiles = null;
		Image sheet = loadImage("/res/rect.png");

		// Flagged models use RGB slicing. A 208x208 screen, or a 240-wide screen on any model but
		// E2 and V8, uses white-keyed transparency, and every other case uses plain region copies.
		// If the image failed to load, every route returns null and tileImages becomes null.
		if (GameScreen.useRgbSlicing) {
			tiles = createRgbTiles(sheet, 12, 12);
		} else if ((screenWidth == 208 && screenHeight == 208)
				|| (screenWidth == 240 && !PurchaseInfo.deviceModel.equals("E2") && !PurchaseInfo.deviceModel.equals("V8"))) {
			tiles = createTilesWithTransparency(sheet, 12, 12);
		} else {
			tiles = createTiles(sheet, 12, 12);
		}
		
	
		tileImages = tiles;
		
	}  

	private static Image[] createRgbTiles(Image sourceImage, int tileWidth,
			int tileHeight) {
		if (sourceImage == null) {
			return null;
		}

		// Tiles are numbered row by row, tile k at column k % i and row k / i. A 36x24 sheet with
		// 12-pixel tiles gives i 3, j 2 and six tiles, tile 4 starting at (12, 12); pixels past
		// the last whole tile are dropped.
		int i = sourceImage.getWidth() / tileWidth;
		int j = sourceImage.getHeight() / tileHeight;

		int[] pixels = new int[tileWidth * tileHeight];
		Image[] tiles = new Image[i * j];
		for (int k = 0; k < i * j; k++) {
			sourceImage.getRGB(pixels, 0, tileWidth, k % i * tileWidth,
					k / i * tileHeight, tileWidth, tileHeight);
			tiles[k] = Image.createRGBImage(pixels, tileWidth, tileHeight,
					true);
		}
		return tiles;
	}

	// 在白底缓冲图上绘制每个图块，再把纯白像素改为透明
	private static Image[] createTilesWithTransparency(Image sourceImage,
			int tileWidth, int tileHeight) {

		if (sourceImage == null) {
			return null;
		}

		int offset = 0;
		int i = sourceImage.getWidth() / tileWidth;
		int j = sourceImage.getHeight() / tileHeight;

		Image[] tiles = new Image[i * j];
		int[] pixels = new int[tileWidth * tileHeight];

		Image buffer = Image.createImage(tileWidth, tileHeight);
		int k = 0;

		while (k < i * j) {
			// 以负偏移绘制，使当前图块落在缓冲图左上角
			int i1 = offset % sourceImage.getWidth();
			// With a 36-wide sheet and 12-pixel tiles, offsets 0, -12 and -24 give x 0, -12, -24
			// with y 0; at -36, Java's % gives x 0 and the division gives y -12, reaching the
			// second row.
			int i2 = offset / sourceImage.getWidth() * tileHeight;

			Graphics bufferGraphics = buffer.getGraphics();

			// Refilling with white before each tile makes leftover areas read back as white so
			// they are cleared below; white pixels in the sheet itself also become transparent.
			bufferGraphics.setColor(16777215);
			bufferGraphics.fillRect(0, 0, buffer.getWidth(),
					buffer.getHeight());

			bufferGraphics.drawImage(sourceImage, i1, i2, 0);

			buffer.getRGB(pixels, 0, tileWidth, 0, 0, tileWidth,
					tileHeight);

			int i3 = 0;

			// Unrolled by ten, with the second loop taking the remainder: a 12x12 tile has 144
			// pixels, so 14 groups cover 0 to 139 and the tail covers 140 to 143.
			while (i3 < pixels.length / 10) {
				int index = (i3 * 10);
				if (pixels[index] == transparentArgb) {
					pixels[index] = 0;
				}
				index = (i3 * 10 + 1);
				if (pixels[index] == transparentArgb) {
					pixels[index] = 0;
				}
				index = (i3 * 10 + 2);
				if (pixels[index] == transparentArgb) {
					pixels[index] = 0;
				}
				index = (i3 * 10 + 3);
				if (pixels[index] == transparentArgb) {
					pixels[index] = 0;
				}
				index = (i3 * 10 + 4);
				if (pixels[index] == transparentArgb) {
					pixels[index] = 0;
				}
				index = (i3 * 10 + 5);
				if (pixels[index] == transparentArgb) {
					pixels[index] = 0;
				}
				index = (i3 * 10 + 6);
				if (pixels[index] == transparentArgb) {
					pixels[index] = 0;
				}
				index = (i3 * 10 + 7);
				if (pixels[index] == transparentArgb) {
					pixels[index] = 0;
				}
				index = (i3 * 10 + 8);
				if (pixels[index] == transparentArgb) {
					pixels[index] = 0;
				}
				index = (i3 * 10 + 9);
				if (pixels[index] == transparentArgb) {
					pixels[index] = 0;
				}
				i3++;
			}
			i3 = pixels.length / 10 * 10;
			while (i3 < pixels.length) {
				if (pixels[i3] == transparentArgb) {
					pixels[i3] = 0;
				}
				i3++;
			}
			tiles[k] = Image.createRGBImage(pixels, tileWidth,
					tileHeight, true);
			k++;
			offset -= tileWidth;
		}
		return tiles;
	}

	private static Image[] createTiles(Image sourceImage, int tileWidth, int tileHeight) {
		if (sourceImage == null) {
			return null;
		}

		// Same row-by-row numbering as createRgbTiles, but each tile is a region of the source
		// taken by Image.createImage with transform 0.
		int i = sourceImage.getWidth() / tileWidth;
		int j = sourceImage.getHeight() / tileHeight;

		Image[] tiles = new Image[i * j];
		int k = 0;
		while (k < j * i) {
			tiles[k] = Image.createImage(sourceImage, k % i * tileWidth,
					k / i * tileHeight, tileWidth, tileHeight, 0);
			k++;
		}
		return tiles;
	}

	public static void drawTiledBox(Graphics g, int x, int y, int width,
			int height, int tileId) {

		// The box gets 1 + width / tileWidth columns and 1 + height / tileHeight rows, one more
		// than fit whole, and the last column and row receive the overhang. With tileWidth 12 and
		// width 30 there are three columns and an overhang of 6; width 24 makes the third column
		// overhang a full 12. tileSheet must be set beforehand.
		int remainderWidth = tileSheet.tileWidth * (1 + width
		/ tileSheet.tileWidth) - width;

		int remainderHeight = tileSheet.tileHeight
		* (1 + height / tileSheet.tileHeight) - height;

		for (int i = 0; i < 1 + width / tileSheet.tileWidth; i++) {

			for (int j = 0; j < 1 + height / tileSheet.tileHeight; j++) {

				if (i == width / tileSheet.tileWidth

				&& j == height / tileSheet.tileHeight) {

					tileSheet.drawTileClipped(g, x + tileSheet.tileWidth * i, y
							+ tileSheet.tileHeight * j, tileId, remainderWidth,
							remainderHeight);

				} else if (i == width / tileSheet.tileWidth) {

					tileSheet.drawTileClipped(g, x + tileSheet.tileWidth * i, y
							+ tileSheet.tileHeight * j, tileId, remainderWidth,
							0);

				} else if (j == height / tileSheet.tileHeight) {

					tileSheet.drawTileClipped(g, x + tileSheet.tileWidth * i, y
							+ tileSheet.tileHeight * j, tileId, 0,
							remainderHeight);

				} else {

					tileSheet.drawTile(g, x + tileSheet.tileWidth * i, y
							+ tileSheet.tileHeight * j, tileId);

				}

			}

		}

		g.setColor(0x532908);
		g.drawRect(x, y, width - 1, height - 1);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public static void drawOutlinedString(Graphics g, String text,
			int x, int y, int outlineColor, int textColor,
			int anchor) {
		// The text is drawn four times in outlineColor at one-pixel offsets, then once in
		// textColor on top, which is left as the current color.
		if (text == null) {
			return;
		}
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y,
				anchor);
		g.drawString(text, x + 1, y,
				anchor);
		g.drawString(text, x, y - 1,
				anchor);
		g.drawString(text, x, y + 1,
				anchor);

		g.setColor(textColor);
		g.drawString(text, x, y,
				anchor);
	}

	public static Image loadImage(String path) {
		Image image = null;
		try {
			// Any failure is printed with the path and becomes null.
			image = Image.createImage(path);
		} catch (Exception e) {
			System.out.println(path + "==============有问题");
			return null;
		}
		return image;
	}

	public static int stringWidth(String text) {
		if (text == null) {
			return 0;
		}
		return font.stringWidth(text);
	}
	public static void drawDigits(Graphics g, Image digitSheet, int score,
			int x, int y, int flags) {
		// Negative scores are drawn without a sign.
		score = (int) Math.abs(score);
		if (digitSheet == null) {
			return;
		}
		String scoreStr = "" + score;
		String digit = null;
		int drawX = 0;
		int j = 0;
		// The sheet holds ten equal glyphs side by side, so n is one glyph's width.
		int n = digitSheet.getWidth() / 10;
		int i1 = 0;
		for (int i2 = 0; i2 < scoreStr.length(); i2++) {
			digit = scoreStr.substring(i2, i2 + 1);
			// A one-character String's hashCode is that character's code, so '0' gives 48 and i1
			// becomes the glyph index.
			int i = digit.hashCode();
			drawX = i2 * n + x + 0;
			j = y + 0;
			if (i == 42) {
				i = 58;
			}
			i1 = i - 48;
			// Clipping to one glyph cell and shifting the sheet left by i1 * n shows only that
			// glyph: score 37 with n 8 draws '3' with the sheet at x - 24 and '7' at x + 8 - 56.
			g.setClip(drawX, j, n, digitSheet.getHeight());
			g.drawImage(digitSheet, drawX - i1 * n, j, 0);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public static String[] splitByChar(String str, char splitChar) {
		return splitLines(str, 0, splitChar);
	}
	public static String[] wrapText(String str, int maxWidth) {
		return splitLines(str, maxWidth, '\n');
	}

	private static String[] splitLines(String str, int maxWidth, char splitChar) {
		int i = 0;
		int currentWidth = 0;
		int startPos = 0;
		Vector result = new Vector();
		// The appended separator flushes the last segment through the same split path; an empty
		// string yields one empty line, and adjacent separators yield empty lines.
		str += splitChar;  // 添加结束符
		for (i = 0; i < str.length(); i++) {
			// 如果不按自定义字符分割，则检查宽度
			if (splitChar == '\n') {
				currentWidth += font
						.charWidth(str.charAt(i));
			}      
			// 检查是否需要分割
			if (str.charAt(i) == splitChar || currentWidth > maxWidth) {
				result.addElement(new String(str.substring(
						startPos, i)));
				startPos = i;
				// 跳过分隔符
				if (str.charAt(i) == splitChar) {
					startPos++;
				}
				// A character that overflowed counts toward the line it starts.
				currentWidth = startPos == i ? font.charWidth(str.charAt(i)) : 0;
			}
		}
		// 将结果转换为数组
		String[] arrayResult = new String[result.size()];
		for (i = 0; i < result.size(); i++) {
			arrayResult[i] = (String) result.elementAt(i);
		}
		result.removeAllElements();
		result = null;
		return arrayResult;
	}

	public static void drawImageAt(Graphics g, Image image, int x, int y,
			int transformation) {
		AnimatedSprite.drawTransformed(g, image, 0, 0, image.getWidth(), image
				.getHeight(), transformation, x, y);
	}
	
	public static void showMessage(String text) {
		// A new text restarts the timer at 20 and is flagged new and not yet shown; the view, if
		// set, is asked to invalidate.
		messageActive = true;
		messageShown = false;
		messageNew = true;
		messageTicks = 0;
		messageTimer = 20;
		message = text;
		if (activeView != null){
			activeView.invalidate();
			}
	}
	
	/**
	 * Draws a nine-slice panel from tiles 0-8: 0, 2, 6 and 8 are the corners, 1 and 7 the top and
	 * bottom edges, 3 and 5 the sides, and 4 the fill. The tiles are treated as squares of width
	 * k, and initScreen must have run first.
	 */
	public static void drawPanel(Graphics g,int x, int y, int width, int height){

		// Order matters: the fill goes first, clipped 8 pixels inside each side, then top and
		// bottom edges, then the sides, each under a clip that trims overhanging tiles. The
		// corners come last under the full-screen clip so they cover the edge ends. The edge loops
		// run one tile past the size so partial tiles close the gap.
		int k = 0;
		int m = 0;
		int n = 0;

		k = tileImages[0].getWidth();

		g.setClip(x + 8, y + 8, width - 16, height - 16);

		for (m = 0; m < height / k; m ++) {
			for (n = 0; n < width / k; n ++) {
				g.drawImage(tileImages[4], x + k * n + 4, y + k * m, 0);
			}
		}
		g.setClip(x, y, width -5, height);
		for (m = 0; m < width / k + 1; m ++) {
			g.drawImage(tileImages[1], x + k * m + 4, y, 0);
			g.drawImage(tileImages[7], x + k * m + 4, y + height - k, 0);
		}
		g.setClip(x, y + 3, width, height - 6);
		for (n = 0; n < height / k + 1; n ++) {
			g.drawImage(tileImages[3], x, y + k * n, 0);
			g.drawImage(tileImages[5], x + width - k, y + k * n, 0);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(tileImages[0], x, y, 0);
		g.drawImage(tileImages[2], x + width - k, y, 0);
		g.drawImage(tileImages[6], x, y + height - k, 0);
		g.drawImage(tileImages[8], x + width - k, y + height - k, 0);

	}
	
}
