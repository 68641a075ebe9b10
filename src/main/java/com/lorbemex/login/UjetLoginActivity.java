/*
 * The form is built in code inside the inflated layout's mainLayout. Each onCreate replaces the
 * static ConnectUjetServer, which other code can reach through getConnectUjetServer.
 * ConnectUjetServer calls this activity's listener methods on a worker thread, so every callback
 * used here moves to the UI thread. Subclasses supply the app id, handle the user and start the
 * game.
 */
package com.lorbemex.login;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.plus.PlusClient;
import com.lorbemex.util.MessageDialogBuilder;

import java.nio.charset.StandardCharsets;

/**
 * The portal login screen: an account field, a password field and a login button on
 * pwd_dialog_layout. A stored user logs in again without typing. After a login the user is stored,
 * onUjetUserInformation and playGame run; a refused login shows the portal's message.
 */
public abstract class UjetLoginActivity extends Activity implements OnCompleteListener {

	public enum EnumOrientationType {
		landscape, portrait
	}

	/**
	 * The field is null until the first onCreate; after that, it always holds the instance made by
	 * the most recent onCreate.
	 */
	private static ConnectUjetServer connectUjetServer;

	private EditText accountText;
	private EditText passwordText;

	public static ConnectUjetServer getConnectUjetServer() {
		return connectUjetServer;
	}

	/** The game's app id, sent with each login. */
	public abstract String getAppID();

	/** Called with the user once a login has succeeded. */
	public abstract void onUjetUserInformation(UjetUser.User user);

	/** Called after onUjetUserInformation, when the game can start. */
	public abstract void playGame(Activity activity);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Utilities.getLayoutID(this, "pwd_dialog_layout"));
		RelativeLayout mainLayout = (RelativeLayout) findViewById(Utilities.getItemID(this, "mainLayout"));
		mainLayout.setBackgroundResource(Utilities.getDrawableID(this, "ujet_dialog_bg"));
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The dialog takes 90% of the screen's shorter side, so it keeps the same width in both
		// orientations; a 1080×1920 screen gives 972 px.
		mainLayout.getLayoutParams().width = Math.min(metrics.widthPixels, metrics.heightPixels) * 9 / 10;

		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		// The 16 dp padding is converted to pixels; at density 3 this is 48 px.
		int padding = (int) (16 * metrics.density);
		form.setPadding(padding, padding, padding, padding);
		accountText = new EditText(this);
		accountText.setHint("Account");
		accountText.setTextColor(Color.BLACK);
		accountText.setSingleLine(true);
		form.addView(accountText);
		passwordText = new EditText(this);
		passwordText.setHint("Password");
		passwordText.setTextColor(Color.BLACK);
		passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		form.addView(passwordText);
		Button loginButton = new Button(this);
		loginButton.setText("Login");
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read at the moment of the click; normalLogin encodes the password
				// itself.
				connectUjetServer.normalLogin(accountText.getText().toString(), passwordText.getText().toString(),
						getAppID());
			}
		});
		form.addView(loginButton);
		mainLayout.addView(form, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		CONST.mPlusClient = new PlusClient(this);
		connectUjetServer = new ConnectUjetServer(this);
		// The listener is set before any login, including the automatic one below, because
		// normalLogin's answer calls it.
		connectUjetServer.setOnCompleteListener(this);

		UjetUser storedUser = new UjetUser(new DBData(this));
		// The stored account and password are decoded first, because normalLogin encodes the
		// password again; passing the stored Base64 on would encode it twice.
		if (storedUser.isHaveUserData()) {
			connectUjetServer.normalLogin(decode(storedUser.getBase64Account()), decode(storedUser.getBase64Pwd()),
					getAppID());
		}
	}

	private static String decode(String base64) {
		// Base64.DEFAULT decoding also accepts the single-line NO_WRAP form used when encoding.
		return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	@Override
	public void onLoginSuccess(final UjetUser ujetUser, String account_id, String name, String token) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CONST.isLogin = true;
				// A Facebook account takes priority over Google+, and anything else is saved as
				// EMAIL.
				String type = ujetUser.isFacebookAccount() ? "FB" : ujetUser.isGPlusAccount() ? "GPLUS" : "EMAIL";
				new PreferencesManager(UjetLoginActivity.this).setStringValue(CONST.REMEMBER_ACC_TYPE, type);
				onUjetUserInformation(ujetUser.getUser());
				// playGame runs after onUjetUserInformation, so the game already has the user when
				// it starts.
				playGame(UjetLoginActivity.this);
			}
		});
	}

	@Override
	public void onError(final ConnectUjetServer.ConnectError error) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is skipped while the activity is finishing, because an answer can
				// arrive after the screen has begun closing.
				if (!isFinishing()) {
					new MessageDialogBuilder(UjetLoginActivity.this).setMessage(error.message).build().show();
				}
			}
		});
	}

	@Override
	public void onUpdateCreditsSuccess(final UjetUser.User user) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onUjetUserInformation(user);
			}
		});
	}

	/**
	 * This screen does not use the callbacks from here on.
	 */
	@Override
	public void onFacebookSuccess(UjetUser.User user) {
	}

	@Override
	public void onFastSignUpSuccess(String username, String password, UjetUser ujetUser) {
	}

	@Override
	public void onSignUpSuccess(String username, String password) {
	}

	@Override
	public void onOpenTrade(boolean ujetReturn) {
	}

	@Override
	public void onActivityICON() {
	}

	@Override
	public void onGetSDKBg(int fullWallCount, String icon, String fullWall_icon) {
	}

	@Override
	public void onActivityStrResult(String[][] activityResult) {
	}

	@Override
	public void onAdSwitchResult(int imgType, String imgUrl, String ad_type, int view, String ad_title, String adId) {
	}

	@Override
	public void onChangePwdResult(int code, String message, String new_password) {
	}

	@Override
	public void onChangeAllDataResult(int code, String message, String new_password) {
	}

	@Override
	public void onChangeDataResult(int code, String message) {
	}

	@Override
	public void onTieAccResult(int code, String message) {
	}

	@Override
	public void onForgetPwdResult(String message) {
	}
}
