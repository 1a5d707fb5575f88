package com.game.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Enumeration;

import com.game.map.DataTable;
import com.game.map.GameState;
import com.game.map.ResourceLoader;
import com.game.ui.GameScreen;

/**
 * The script engine and the game's progress. A script is UTF-8 text, one command a line, its
 * cells split by tabs: the command, then its arguments from 1 on. Commands 0 to 13 go to
 * GameManager.runCommand; the engine's own are "label NAME", "goto NAME", "ifstatus MISSION
 * STATUS NAME", "ifvar VAR VALUE NAME", "status MISSION STATUS" and "state N" (sets
 * GameScreen.mapWidth). A script runs in states 1, 2, 5, 6, 9 and 1008, while it is not suspended
 * and no message is showing; it waits while a dialog, menu, shop or purchase screen is open.
 */
public final class MapLoader {
	public int progress;
	public int total;
	private String[][] script;
	private boolean suspended;
	private byte[] statuses;
	private int[] killed;
	private Hashtable vars = new Hashtable();

	public MapLoader(ResourceLoader pack, int missionCount) {
		statuses = new byte[missionCount];
		killed = new int[missionCount];
	}

	public final int getStatus(int mission) {
		return statuses[mission];
	}

	public final void setStatus(int mission, int status) {
		statuses[mission] = (byte) status;
	}

	public final int getKilled(int mission) {
		return killed[mission];
	}

	public final void setKilled(int mission, int count) {
		killed[mission] = count;
	}

	public final void setVar(String name, int value) {
		vars.put(name, new Integer(value));
	}

	/**
	 * Starts the new-game script.
	 */
	public final void loadFrom(ResourceLoader pack) {
		start(pack.getData("/new.s"));
	}

	/**
	 * Starts the script at path in the pack; a missing script does nothing.
	 */
	public final void loadScript(String path, String packPath) {
		byte[] data = new ResourceLoader(packPath).getData(path);
		if (data != null) {
			start(data);
		}
	}

	private void start(byte[] data) {
		script = DataTable.cells(data);
		total = script.length;
		progress = 0;
		suspended = false;
	}

	public final void suspend() {
		suspended = true;
	}

	public final void resume() {
		suspended = false;
	}

	public final boolean isReady() {
		return script == null;
	}

	public final int intArg(int i) {
		return Integer.parseInt(script[progress][i].trim());
	}

	public final String stringArg(int i) {
		return script[progress][i];
	}

	public final boolean rawArg(int i) {
		return script[progress].length > i && script[progress][i].trim().equals("1");
	}

	/**
	 * Runs commands until one suspends the script, leaves the states a script runs in, or the
	 * script ends.
	 */
	public final void update() {
		while (script != null && !suspended && !GameScreen.messageNew) {
			int state = GameScreen.mapWidth;
			if (state != 1 && state != 2 && state != 5 && state != 6 && state != 9 && state != 1008) {
				return;
			}
			if (progress >= script.length) {
				script = null;
				return;
			}
			String[] line = script[progress];
			String command = line[0].trim();
			String[][] running = script;
			if (command.length() == 0 || command.equals("label")) {
				// nothing to do
			} else if (command.equals("goto")) {
				jump(line[1]);
			} else if (command.equals("ifstatus")) {
				if (getStatus(intArg(1)) == intArg(2)) {
					jump(line[3]);
				}
			} else if (command.equals("ifvar")) {
				Integer value = (Integer) vars.get(line[1]);
				if (value != null && value.intValue() == intArg(2)) {
					jump(line[3]);
				}
			} else if (command.equals("status")) {
				setStatus(intArg(1), intArg(2));
			} else if (command.equals("state")) {
				GameScreen.mapWidth = intArg(1);
			} else {
				GameState.controller.runCommand(Integer.parseInt(command));
			}
			// A command that started another script leaves that script at its first line.
			if (script == running) {
				progress++;
			}
		}
	}

	private void jump(String label) {
		for (int i = 0; i < script.length; i++) {
			if (script[i][0].trim().equals("label") && script[i][1].trim().equals(label.trim())) {
				progress = i;
				return;
			}
		}
	}

	public final void save(DataOutputStream out) throws IOException {
		out.writeShort(statuses.length);
		for (int i = 0; i < statuses.length; i++) {
			out.writeByte(statuses[i]);
			out.writeInt(killed[i]);
		}
		out.writeShort(vars.size());
		for (Enumeration e = vars.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			out.writeUTF(name);
			out.writeInt(((Integer) vars.get(name)).intValue());
		}
	}

	public final void load(DataInputStream in) throws IOException {
		int count = in.readShort();
		for (int i = 0; i < count; i++) {
			byte status = in.readByte();
			int kills = in.readInt();
			if (i < statuses.length) {
				statuses[i] = status;
				killed[i] = kills;
			}
		}
		vars.clear();
		count = in.readShort();
		for (int i = 0; i < count; i++) {
			String name = in.readUTF();
			setVar(name, in.readInt());
		}
	}
}
