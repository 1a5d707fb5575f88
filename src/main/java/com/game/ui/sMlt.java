package com.game.ui;

import com.Lx.GameManager;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class sMlt extends MIDlet {


    private static Display display;

	private GameCanvas updater;

	private String	modelName = "";
	
	public static GameManager gameEngine;
	
	public static sMlt instance;

	public sMlt() {
		instance = this;
		String mainString = getAppProperty("MIDlet-Description");
		
		try {
		    // Keeps the text after the last comma of MIDlet-Description, trimmed, so "Game, E680"
		    // gives "E680". If the property is missing, the exception is swallowed and modelName
		    // stays empty.
		    modelName = mainString.substring(mainString.lastIndexOf(',')+1, mainString.length()).trim();
		} catch (Exception e) {
		}

		updater = new GameCanvas(this);
		if (updater.gameThread == null) {
			updater.gameThread = new Thread(updater);
			updater.gameThread.start();
		}
		display = Display.getDisplay(this);
		
	}
	
	public static void exitApp(){
		if(sMlt.instance != null){
			sMlt.instance.destroyApp(true);
			sMlt.instance.notifyDestroyed();
			sMlt.instance = null;
		}
	}

	protected void startApp() {
		display.setCurrent(updater);
	}

	protected void destroyApp(boolean arg0) {
		
	}

	protected void pauseApp() {
		if(gameEngine != null){
			// Only these models forward pauseApp to the game's pause.
			if(modelName.equals("E680") || modelName.equals("E2") || modelName.equals("V8")){
				gameEngine.enterPause();
			}}
	}


}
