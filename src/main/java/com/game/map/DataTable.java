package com.game.map;

import java.util.Vector;

import com.game.ui.GameScreen;

/**
 * A table read from a pack: UTF-8 text, one row a line, cells split by tabs. Row r is line r and
 * column 0 holds the row's id.
 */
public final class DataTable {
	public int count;
	private String[][] rows;

	public DataTable(String path, ResourceLoader loader) {
		byte[] data = loader.getData(path);
		String text = "";
		try {
			text = new String(data, "UTF-8");
		} catch (Exception e) {
			System.out.println(path + "表格有问题");
		}
		String[] lines = GameScreen.wrapText(text, Integer.MAX_VALUE);
		Vector list = new Vector();
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			if (line.length() > 0) {
				list.addElement(GameScreen.splitByChar(line, '\t'));
			}
		}
		count = list.size();
		rows = new String[count][];
		list.copyInto(rows);
	}

	public final String getString(int row, int col) {
		return rows[row][col];
	}

	public final int getInt(int row, int col) {
		return Integer.parseInt(rows[row][col].trim());
	}

	public final short getShort(int row, int col) {
		return (short) getInt(row, col);
	}

	public final byte getByte(int row, int col) {
		return (byte) getInt(row, col);
	}
}
