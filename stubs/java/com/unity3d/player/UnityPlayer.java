/*
 * Stand-in for Unity's UnityPlayer (the game engine that hosts the SDK): it holds the game's
 * current activity and keeps and prints each message the SDK sends to the game.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;

	/** Every message sent, as "object|method|message", oldest first. */
	public static final List<String> MESSAGES = new ArrayList<>();

	public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
		MESSAGES.add(gameObject + "|" + method + "|" + message);
		System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", \"" + message + "\")");
	}
}
