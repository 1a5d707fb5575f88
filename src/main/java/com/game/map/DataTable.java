package com.game.map;

import java.util.Vector;

import com.game.ui.GameScreen;

/**
 * A table read from a pack: UTF-8 text, one row a line, cells split by tabs. Row r is line r and
 * column 0 holds the row's id; empty lines are skipped.
 */
public final class DataTable {
	public int count;
	private String[][] rows;

	public DataTable(String path, ResourceLoader loader) {
		byte[] data = loader.getData(path);
		if (data == null) {
			System.out.println(path + "表格有问题");
		}
		rows = cells(data);
		count = rows.length;
	}

	/**
	 * UTF-8 text cut into its lines that are not empty, each line into its tab-separated cells; no
	 * data gives no lines. Tables, scripts and maps are read this way.
	 */
	public static String[][] cells(byte[] data) {
		String text = "";
		try {
			text = new String(data, "UTF-8");
		} catch (Exception e) {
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
		String[][] rows = new String[list.size()][];
		list.copyInto(rows);
		return rows;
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
