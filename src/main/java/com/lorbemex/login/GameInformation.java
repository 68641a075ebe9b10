/*
 * Holds a game's name, icon resource id and the Intent to start from a push. The static factory is
 * the only path that fills the fields, because setInformation is private and no public setters
 * exist.
 */
package com.lorbemex.login;

import android.content.Intent;

/**
 * 遊戲訊息，把遊戲的資訊列舉出來
 *
 */
public class GameInformation{
	private String GameName			;
	private Intent pushStart		;
	private int	   GameICon_id		;

	public static GameInformation createGameInfo (Intent pushStart,String GameName,int GameICon_id){
		GameInformation g = new GameInformation();
		g.setInformation(pushStart, GameName, GameICon_id);
		return g;
	}

	private void setInformation(Intent pushStart,String GameName,int GameICon_id){
		this.GameName     		= GameName	   		;
		this.pushStart	   		= pushStart  		;
		this.GameICon_id	   	= GameICon_id		;
	}
	
	public String getGameName(){
		return this.GameName;
	}
	
	public int GameIConId(){
		return this.GameICon_id;
	}
	public Intent getPushStart(){
		return this.pushStart;
	}
	
}
