/*
 * Stand-in for the Facebook SDK (sign-in and share service): the stand-in's dialogs answer their
 * callbacks directly, so no activity result is left for the manager.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					// Always false; SDK dispatches results.
					return false;
				}
			};
		}
	}
}
