package com.game.core;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One MIDI tune. It loops until told otherwise; where the device cannot play it, it stays silent.
 */
public final class Music {
	public Player player;
	public boolean playing;

	public Music(String path) {
		try {
			InputStream is = getClass().getResourceAsStream(path);
			player = Manager.createPlayer(is, "audio/midi");
			player.realize();
			player.setLoopCount(-1);
		} catch (Exception e) {
			System.out.println(path + "音乐有问题");
		}
	}

	public final void play() {
		playing = true;
		try {
			player.start();
		} catch (Exception e) {
		}
	}

	public final void stop() {
		playing = false;
		try {
			player.stop();
		} catch (Exception e) {
		}
	}
}
