package com.game.map;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the carrier billing SDK, which no registry serves. It reads the device model from
 * MIDlet-Description, gives the about text and the number of carrier splash pictures, and answers
 * every payment as unpaid.
 */
public final class PurchaseInfo {
	public static String deviceModel = "";
	public static String aboutText = "动作角色扮演游戏\n版本：1.0\n计费：未接入运营商计费，所有购买均不成功。";
	public static int splashCount = 1;

	/** Only code in this package sets it; the game never does. */
	static boolean granted = false;

	public PurchaseInfo(MIDlet midlet, String gameCode) {
		String description = midlet == null ? null : midlet.getAppProperty("MIDlet-Description");
		if (description != null) {
			deviceModel = description.substring(description.lastIndexOf(',') + 1).trim();
		}
	}

	/**
	 * Asks the carrier to charge the given fee code; the answer is whether it was paid.
	 */
	public static boolean pay(String code) {
		return granted;
	}
}
