package com.game.map;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.game.ui.GameScreen;

/**
 * Text wrapped to a width. Untagged text is drawn in the Graphics' current colour, "<N...>" (N from 1
 * to 6) draws the enclosed text in colour N and "\n" breaks the line. With a box set, only the box is
 * shown: a scrolling box moves on by itself, any other follows the shared scroll that scrollUp and
 * scrollDown start and reset stops.
 */
public final class TextPanel {
	private static final int[] COLOURS = { 0, 0xFF4040, 0x40FF40, 0xFF9020, 0x40C0FF, 0xFF60FF, 0xFFFF40 };
	private static int scrollDirection;

	public String[] lines = new String[] { "" };
	private byte[][] colours = new byte[1][0];
	private String text;
	private int wrapWidth;
	private int lineSpacing;
	private boolean autoScroll;
	private int boxWidth;
	private int boxHeight;
	private int offset;

	public static void reset() {
		scrollDirection = 0;
	}

	public static void scrollUp() {
		scrollDirection = -1;
	}

	public static void scrollDown() {
		scrollDirection = 1;
	}

	public final void setText(String text, int width) {
		if (text == null) {
			text = "";
		}
		if (text.equals(this.text) && width == wrapWidth) {
			return;
		}
		this.text = text;
		wrapWidth = width;
		Vector lineList = new Vector();
		Vector colourList = new Vector();
		StringBuffer line = new StringBuffer();
		StringBuffer lineColours = new StringBuffer();
		int lineWidth = 0;
		int colour = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '<' && i + 1 < text.length() && text.charAt(i + 1) >= '1' && text.charAt(i + 1) <= '6') {
				colour = text.charAt(++i) - '0';
				continue;
			}
			if (c == '>' && colour != 0) {
				colour = 0;
				continue;
			}
			int charWidth = GameScreen.font.charWidth(c);
			if (c == '\n' || (lineWidth + charWidth > width && line.length() > 0)) {
				lineList.addElement(line.toString());
				colourList.addElement(lineColours.toString());
				line.setLength(0);
				lineColours.setLength(0);
				lineWidth = 0;
				if (c == '\n') {
					continue;
				}
			}
			line.append(c);
			lineColours.append((char) colour);
			lineWidth += charWidth;
		}
		lineList.addElement(line.toString());
		colourList.addElement(lineColours.toString());
		lines = new String[lineList.size()];
		lineList.copyInto(lines);
		colours = new byte[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			String c = (String) colourList.elementAt(i);
			colours[i] = new byte[c.length()];
			for (int j = 0; j < c.length(); j++) {
				colours[i][j] = (byte) c.charAt(j);
			}
		}
	}

	public final int lineCount() {
		return lines.length;
	}

	public final void setLineSpacing(int spacing) {
		lineSpacing = spacing;
	}

	/**
	 * Shows only a box of width by height; scroll makes text that overflows it move on by itself.
	 */
	public final void resize(boolean scroll, int width, int height) {
		autoScroll = scroll;
		boxWidth = width;
		boxHeight = height;
	}

	/**
	 * Back to the top.
	 */
	public final void update() {
		offset = 0;
	}

	public final void draw(Graphics g, int x, int y) {
		int lineHeight = GameScreen.fontHeight + lineSpacing;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		if (boxHeight > 0) {
			int overflow = lines.length * lineHeight - boxHeight;
			offset += autoScroll ? 1 : scrollDirection * 2;
			if (autoScroll && offset > overflow + lineHeight * 2) {
				offset = 0;
			}
			if (offset > overflow) {
				offset = autoScroll && overflow > 0 ? offset : overflow;
			}
			if (offset < 0) {
				offset = 0;
			}
			g.clipRect(x, y, boxWidth, boxHeight);
		}
		int baseColour = g.getColor();
		for (int i = 0; i < lines.length; i++) {
			int lineY = y + i * lineHeight - offset;
			int drawX = x;
			int start = 0;
			while (start < lines[i].length()) {
				int end = start;
				while (end < lines[i].length() && colours[i][end] == colours[i][start]) {
					end++;
				}
				String part = lines[i].substring(start, end);
				g.setColor(colours[i][start] == 0 ? baseColour : COLOURS[colours[i][start]]);
				g.drawString(part, drawX, lineY, 0);
				drawX += GameScreen.font.stringWidth(part);
				start = end;
			}
		}
		g.setColor(baseColour);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
