package com.game.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.game.GameDriver;
import com.game.ui.GameScreen;

/** TextPanel as its callers use it: colour tags, wrapping, a box with line spacing, and the two kinds of scroll. */
public class TextPanelTest {
	private static final int GREEN = 0x40FF40;
	private static final int YELLOW = 0xFFFF40;
	private static Image image;
	private static int fh;

	@BeforeClass
	public static void device() throws Exception {
		GameDriver.device();
		image = Image.createImage(240, 320);
		fh = GameScreen.fontHeight;
	}

	/** Draws in white on black, 20 rows down, and returns the first and last row (from there) holding the colour exactly. */
	private static int[] draw(TextPanel panel, int y, int colour) {
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setFont(GameScreen.font);
		g.setColor(0xFFFFFF);
		panel.draw(g, 0, y + 20);
		int[] pixels = new int[240 * 320];
		image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
		int[] rows = { -99, -99 };
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xFFFFFF) == colour) {
				if (rows[0] == -99) {
					rows[0] = i / 240 - 20;
				}
				rows[1] = i / 240 - 20;
			}
		}
		return rows;
	}

	private static TextPanel panel(String text) {
		TextPanel panel = new TextPanel();
		panel.setText(text, 240);
		return panel;
	}

	@Test
	public void tagsColourTheirTextAcrossLinesAndWrapCountsOnlyShownText() {
		TextPanel panel = panel("<2l\nl>l<7l> 1>2");
		assertArrayEquals(new String[] { "l", "ll<7l> 1>2" }, panel.lines);
		int[] green = draw(panel, 0, GREEN);
		int[] white = draw(panel, 0, 0xFFFFFF);
		assertTrue(green[0] < fh && green[1] >= fh);
		assertTrue(white[0] >= fh);
		panel.setText("<2llll >llll llll", GameScreen.font.stringWidth("llll "));
		assertArrayEquals(new String[] { "llll ", "llll ", "llll" }, panel.lines);
	}

	@Test
	public void boxClipsAndLinesKeepTheirSpacing() {
		TextPanel panel = panel("<2l>\n<6l>\nl\nl");
		panel.setLineSpacing(5);
		int[] free = draw(panel, 10, 0xFFFFFF);
		assertEquals(draw(panel, 10, GREEN)[0] + fh + 5, draw(panel, 10, YELLOW)[0]);
		panel.resize(false, 240, 2 * (fh + 5));
		assertTrue(free[1] >= 10 + 3 * (fh + 5));
		assertTrue(draw(panel, 10, 0xFFFFFF)[1] < 10 + 2 * (fh + 5));
	}

	/** The mission detail (308): up and down move the shared scroll while held, within the text. */
	@Test
	public void sharedScrollMovesWithinTheText() {
		TextPanel panel = panel("<2l>\nl\nl\nl\nl\n<6l>");
		panel.resize(false, 240, 2 * fh);
		int top = draw(panel, 0, GREEN)[1];
		TextPanel.scrollDown();
		assertEquals(top - 2, draw(panel, 0, GREEN)[1]);
		for (int i = 0; i < 100; i++) {
			draw(panel, 0, YELLOW);
		}
		int[] end = draw(panel, 0, YELLOW);
		assertTrue(end[1] < 2 * fh);
		TextPanel.reset();
		assertArrayEquals(end, draw(panel, 0, YELLOW));
		panel.update();
		assertEquals(top, draw(panel, 0, GREEN)[1]);
		TextPanel.scrollDown();
		draw(panel, 0, GREEN);
		TextPanel.scrollUp();
		for (int i = 0; i < 3; i++) {
			draw(panel, 0, GREEN);
		}
		TextPanel.reset();
		assertEquals(top, draw(panel, 0, GREEN)[1]);
	}

	/** A scrolling box (shop, backpack and skill text) runs through text that overflows and starts over; text that fits stays. */
	@Test
	public void scrollingBoxMovesOnlyTextThatOverflows() {
		TextPanel fits = panel("<2l>\nl");
		fits.resize(true, 240, 3 * fh);
		int top = draw(fits, 0, GREEN)[1];
		for (int i = 0; i < 40; i++) {
			assertEquals(top, draw(fits, 0, GREEN)[1]);
		}
		TextPanel long_ = panel("<2l>\nl\nl\n<6l>");
		long_.resize(true, 240, 2 * fh);
		top = draw(long_, 0, GREEN)[1];
		assertEquals(top - 1, draw(long_, 0, GREEN)[1]);
		boolean back = false;
		for (int i = 0; i < 6 * fh && !back; i++) {
			back = draw(long_, 0, GREEN)[1] == top;
		}
		assertTrue(back);
	}
}
