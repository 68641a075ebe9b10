/*
 * Runs as a screen holding only a spinner while two asynchronous callbacks do the work. The login
 * callback builds the pay parameters from the member's login data and sends them under the pending
 * request's behavior. The pay callback reads the JSON answer. Both share the gameCash and request
 * fields set in onCreate, and the failure paths and the pay answer close the screen with finish.
 */
package com.solnonia.pt.gamecashflow;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.solnonia.login.Response;
import com.solnonia.login.Request;
import com.solnonia.login.TWMSession;
import com.solnonia.login.constant.Behavior;
import com.solnonia.login.constant.ReturnCode;
import com.solnonia.login.listener.LoginCallback;
import com.solnonia.login.model.TWMLoginData;
import com.solnonia.login.utils.EnumUtils;
import com.solnonia.login.utils.L;
import com.solnonia.pt.gamecashflow.constant.ErrCode;
import com.solnonia.pt.gamecashflow.model.BillItem;
import com.solnonia.pt.gamecashflow.model.Result;
import com.solnonia.pt.gamecashflow.request.PayRequest;

import org.json.JSONObject;

/**
 * Carries out TWMGameCash's pending pay request: it makes sure the member is logged in through
 * TWMSession, sends the bill to the game-cash service, hands the transaction number on
 * (NOTIFY_TRANS_NO) and then the result or an error through TWMGameCash's callbacks, and closes.
 */
public class PayActivity extends Activity {

	private TWMGameCash gameCash;
	private PayRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ProgressBar(this));
		gameCash = TWMGameCash.getGameCash();
		request = gameCash.getPendingARequest();
		// Without a pending request there is nothing to pay for, so the screen closes at once.
		if (request == null) {
			finish();
			return;
		}
		TWMSession.getActiveSession().login(this, loginCallback);
	}

	private final LoginCallback loginCallback = new LoginCallback() {
		@Override
		public void onComplete(TWMLoginData data) {
			// Any return code other than "0", such as "11" for a cancelled login, is reported as
			// FAIL_LOGIN without contacting the game-cash service.
			if (!"0".equals(data.getRetCode())) {
				gameCash.runCallBackError(ErrCode.FAIL_LOGIN);
				finish();
				return;
			}
			BillItem bill = request.getBillItem();
			// The bill's content and extra info are sent together with the member's user id, auth
			// code and access token from the login result.
			Bundle parameters = new Bundle();
			parameters.putString("contentId", bill.getContentId());
			parameters.putString("extraInfo", bill.getExtraInfo());
			parameters.putString("userId", data.getUserInfo().getUserId());
			parameters.putString("authCode", data.getAuthCode().getCode());
			parameters.putString("token", data.getAccessToken().getToken());
			gameCash.doRequest(request.getBehavior(), payCallback, parameters);
		}

		@Override
		public void onError(int errorType, String description, Throwable t) {
			gameCash.loginCallback.onError(errorType, description, t);
			finish();
		}

		@Override
		public void onLogout(int retCode) {
		}
	};

	private final Request.Callback payCallback = new Request.Callback() {
		@Override
		public void onCompleted(Response response, Behavior behavior) {
			try {
				if (response.getError() != null) {
					gameCash.runCallBackError(ErrCode.CONNECTION_FAIL);
				} else {
					JSONObject answer = new JSONObject(response.getRawResponse());
					// An unknown returnCode maps to null, which fails the OK test like any other
					// code and is reported as PAY_FAIL.
					ReturnCode returnCode = EnumUtils.getEnumByValue(ReturnCode.class, answer.getString("returnCode"));
					if (returnCode != ReturnCode.OK) {
						L.d("pay refused: " + answer.optString("returnDesc"));
						gameCash.runCallBackError(ErrCode.PAY_FAIL);
					} else {
						BillItem bill = request.getBillItem();
						bill.setTrans_no(answer.getString("trans_no"));
						// NOTIFY_TRANS_NO goes out first with trans_no set, then the pay status. A
						// payStatus that names no Result makes valueOf throw, so the catch reports
						// PAY_FAIL after the transaction number was already announced.
						gameCash.runCallBackComplete(bill, Result.NOTIFY_TRANS_NO);
						gameCash.runCallBackComplete(bill, Result.valueOf(answer.getString("payStatus")));
					}
				}
			} catch (Exception e) {
				// Malformed JSON or a missing field also lands here as PAY_FAIL.
				L.e(e.getMessage(), e);
				gameCash.runCallBackError(ErrCode.PAY_FAIL);
			}
			// runOnUiThread runs finish at once if already on the UI thread, or posts it there
			// otherwise, whichever thread delivered the answer.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}
	};
}
