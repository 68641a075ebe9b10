/*
 * Keeps the signed-in user's row in the local database and a cached User object built from it.
 * Both the DBData handle and the cached User are static, so constructing a new UjetUser replaces
 * them for every caller. Each write (insert, update, credit update) rebuilds the cache from the
 * table afterwards, and LogOut deletes the row and signs out of Facebook and the Google+ client.
 * Account, credits and the Facebook/Google+ flags are stored as Base64 text and decoded on read,
 * while the id is stored already decoded.
 */
package com.lorbemex.login;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UjetUser {

	private static DBData myData;
	private static User user;

	protected UjetUser(DBData myData) {
		UjetUser.myData = myData;
		user = new User(myData);
	}

	protected boolean isHaveUserData() {
		return myData.isHaveData(DBData.TABLE_USER);
	}

	/**
	 * Returns the stored account still Base64-encoded, or "" when the table is empty.
	 */
	protected String getBase64Account() {
		Cursor cur = myData.selectUSERTable();
		String AccountStr = "";

		if (cur.getCount() != 0) {
			cur.moveToFirst();
			AccountStr = cur.getString(DBData.FIELD_account);
		}
		cur.close();

		return AccountStr;
	}

	/**
	 * Reads the first row without checking that one exists, so callers should confirm a row first,
	 * e.g. with isHaveUserData.
	 */
	protected String getBase64Pwd() {
		Cursor cur = myData.selectUSERTable();
		cur.moveToFirst();
		String PwdStr = cur.getString(DBData.FIELD_pwd64);
		cur.close();
		return PwdStr;
	}

	/**
	 * The flag is true only when its Base64 text decodes to exactly "1"; empty or any other value
	 * gives false.
	 */
	protected boolean isFacebookAccount() {
		Cursor cur = myData.selectUSERTable();
		cur.moveToFirst();
		String IsFaceBookStr64 = cur.getString(DBData.FIELD_isFBaccount);
		cur.close();
		String IsFaceBookStr = "";
		try {
			IsFaceBookStr = new String(Base64.decode(IsFaceBookStr64,
					Base64.DEFAULT), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return IsFaceBookStr.equals("1");
	}

	protected boolean isGPlusAccount() {
		Cursor cur = myData.selectUSERTable();
		cur.moveToFirst();
		String IsGPlusStr64 = cur.getString(DBData.FIELD_isGPlusAccount);
		cur.close();
		String IsGPlusStr = "";
		try {
			IsGPlusStr = new String(Base64.decode(IsGPlusStr64, Base64.DEFAULT),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return IsGPlusStr.equals("1");
	}

	/**
	 * 本地登出
	 */
	public void LogOut(Context context) {
		// The login flag and the local row are cleared first, so the app is logged out locally
		// even if a provider sign-out below throws.
		CONST.isLogin = false;
		this.deleteUserData();

		// The Facebook SDK must be initialized before LoginManager is used, hence the lazy init
		// with the given context.
		if(!FacebookSdk.isInitialized()){
			FacebookSdk.sdkInitialize(context);
		}
		if (LoginManager.getInstance() != null) {
			LoginManager.getInstance().logOut();
		}
		// Clearing the default account before reconnecting makes the Google+ client drop the
		// chosen account, so the next sign-in does not reuse it silently.
		if (CONST.mPlusClient.isConnected()) {
			CONST.mPlusClient.clearDefaultAccount();
			CONST.mPlusClient.disconnect();
			CONST.mPlusClient.connect();
		}
	}

	/**
	 * 新增使用者資料到SQLite
	 */
	protected boolean insertUserData(JSONObject JsonUserData, String userPwd,
			String session_id, boolean isLoginData) {
		// Returns false only for null JSON; on a JSON or decoding error the fields not yet read
		// stay "" and the row is still written.
		String userId = "";
		String userName = "";
		String userCredits = "";
		String isFacebookAccount = "";
		String isGPlusAccount = "";
		String isLogin;
		
		boolean isInsert = false;
		if (JsonUserData != null) {

			// The login state is stored as the text "YES" or "NO".
			isLogin = (isLoginData) ? "YES" : "NO";
			try {
				// Only the id is Base64-decoded before storing; account, credits and both flags
				// are stored exactly as received.
				userId = new String(Base64.decode(
						JsonUserData.getString("id"), Base64.DEFAULT), "UTF-8");

				userName = JsonUserData.getString("account");
				userCredits = JsonUserData.getString("credits");
				isFacebookAccount = JsonUserData.getString("isFBaccount");
				isGPlusAccount = JsonUserData.getString("isGPlusAccount");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The incoming id is compared with the id in the cursor's first row: a match updates
			// that row, while a different id deletes the stored user and inserts the new one.
			if (myData.isHaveData(DBData.TABLE_USER)) {
				Log.d("Trace", "------------");
				Cursor cur = myData.selectUSERTable();
				cur.moveToFirst();
				for (int i = 0; i < cur.getCount(); i++) {
					if (userId.equals(cur.getString(DBData.FIELD_id))) {
						this.updateUserData(userId, userName, userPwd,
								userCredits, isFacebookAccount, isLogin,
								session_id, isGPlusAccount);

					} else {
						this.deleteUserData();
						myData.insertUSERTable(userId, userName, userPwd,
								userCredits, isFacebookAccount, isLogin,
								session_id, isGPlusAccount);
					}

				}
				cur.close();
			} else {
				Log.d("Trace", "12321312312312");
				myData.insertUSERTable(userId, userName, userPwd, userCredits,
						isFacebookAccount, isLogin, session_id, isGPlusAccount);
			}
			// 寫入Cache
			user = new User(myData);
			isInsert = true;
		}
		return isInsert;
	}

	/**
	 * 刪除使用者資料
	 */
	protected void deleteUserData() {
		// Deletes only the first row, by its id; on an empty table nothing happens.
		Cursor cur = myData.selectUSERTable();
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			String _Id = cur.getString(DBData.FIELD_id);
			myData.deleteUSERTable(_Id);
		}
		cur.close();
	}

	/**
	 * 更新使用者資料
	 */
	protected void updateUserData(String userId, String userName,
			String userPwd, String userCredits, String isFacebookAccount,
			String isLogin, String session_id, String isGPlusAccount) {
		myData.updateUSERTable(userId, userId, userName, userPwd, userCredits,
				isFacebookAccount, isLogin, session_id, isGPlusAccount);
		// 寫入Cache
		user = new User(myData);
	}

	/**
	 * 更新使用者點數
	 */
	protected void updateUserCredits(JSONObject JsonUserData) {
		// If the JSON lacks id or credits, the empty defaults are passed on to
		// updateUSERTable_Credits unchanged.
		String userId = "";
		String userCredits = "";
		try {
			userId = new String(Base64.decode(JsonUserData.getString("id"),
					Base64.DEFAULT), "UTF-8");
			userCredits = JsonUserData.getString("credits");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		myData.updateUSERTable_Credits(userId, userCredits);
		user = new User(myData);
	}

	public User getUser() {
		return user;
	}

	/**
	 * Snapshot of the first user row, decoded at construction; it does not follow later table
	 * changes, which is why every write replaces the static user.
	 */
	public class User {
		public int UserId;
		/**
		 * Used only inside the constructor and closed before it returns.
		 */
		private Cursor cur;
		public String UserName;
		public int UserCredits;
		public boolean isFacebook;
		public String session_id;

		private User(DBData data) {
			cur = data.selectUSERTable();

			// With an empty table the fields keep their defaults: UserId 0, UserName and
			// session_id null, UserCredits 0, isFacebook false.
			if (cur.getCount() != 0) {
				cur.moveToFirst();
				try {
					// The id is stored decoded, so it parses directly; credits must decode from
					// Base64 to digits, e.g. decoded "120" gives UserCredits 120.
					this.UserId = Integer.valueOf(cur.getString(DBData.FIELD_id));
					this.UserName = new String(Base64.decode(cur.getString(DBData.FIELD_account),
							Base64.DEFAULT), "UTF-8");
					String credits_temp = new String(Base64.decode(cur
							.getString(DBData.FIELD_credits), Base64.DEFAULT), "UTF-8");
					this.UserCredits = Integer.valueOf(credits_temp);
					String isFB = new String(Base64.decode(
							cur.getString(DBData.FIELD_isFBaccount), Base64.DEFAULT), "UTF-8");
					this.isFacebook = isFB.equals("1");
					this.session_id = cur.getString(DBData.FIELD_session);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			cur.close();
		}

	}
}
