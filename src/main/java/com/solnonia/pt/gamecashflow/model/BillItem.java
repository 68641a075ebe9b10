/*
 * Holds one game-cash purchase. The payer, the content and the extra info are fixed when the
 * object is built, while the transaction number starts out null and is filled in later through
 * setTrans_no.
 */
package com.solnonia.pt.gamecashflow.model;

/**
 * One game-cash purchase: who pays for which content, and the transaction number it gets.
 */
public class BillItem {
	private final String userId;
	private final String contentId;
	private final String extraInfo;
	/**
	 * This is the only mutable field, and it stays null until setTrans_no is called, so toString
	 * prints null before then.
	 */
	private String trans_no;

	public BillItem(String userId, String contentId, String extraInfo) {
		this.userId = userId;
		this.contentId = contentId;
		this.extraInfo = extraInfo;
	}

	public String getUserId() {
		return userId;
	}

	public String getContentId() {
		return contentId;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public String getTrans_no() {
		return trans_no;
	}

	public void setTrans_no(String trans_no) {
		this.trans_no = trans_no;
	}

	@Override
	public String toString() {
		return "BillItem[userId=" + userId + ", contentId=" + contentId + ", extraInfo=" + extraInfo
				+ ", trans_no=" + trans_no + "]";
	}
}
