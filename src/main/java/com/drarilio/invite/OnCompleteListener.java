package com.drarilio.invite;

/**
 * The listener interface for receiving onComplete events.
 */
public interface OnCompleteListener{

	/**
	 * Takes no arguments, so it cannot report success or failure.
	 */
	public void onComplete();
}
