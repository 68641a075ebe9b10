package com.solnonia.pt.gamecashflow.model;

import com.solnonia.login.constant.Behavior;

/**
 * The game-cash service's requests; each one's toString() is its path.
 */
public enum CashRequestBehavior implements Behavior {
	/**
	 * The argument is the request path that toString() returns, so changing it changes the path.
	 */
	PAY("pay");

	private final String path;

	CashRequestBehavior(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		return path;
	}
}
