/*
 * Registers one receiver per listener for the SMS-received broadcast and keeps them in a static
 * map. Each listener is therefore registered at most once and is later unregistered through the
 * same listener object.
 */
package com.solnonia.login.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands each received SMS (sender and text) to the listener it was registered for.
 */
public class SMSReceiver extends BroadcastReceiver {

	public interface GetMessageResponseListener {
		void onReceiverMessage(String msisdn, String message);
	}

	/**
	 * Keyed by the listener's equals and hashCode, and guarded by the class lock of the two
	 * synchronized methods.
	 */
	private static final Map<GetMessageResponseListener, SMSReceiver> RECEIVERS = new HashMap<>();

	private final GetMessageResponseListener listener;

	private SMSReceiver(GetMessageResponseListener listener) {
		this.listener = listener;
	}

	public static synchronized void addListener(Context context, GetMessageResponseListener listener) {
		// Adding a listener that is already present does nothing, so a second call registers no
		// second receiver.
		if (!RECEIVERS.containsKey(listener)) {
			SMSReceiver receiver = new SMSReceiver(listener);
			context.registerReceiver(receiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
			RECEIVERS.put(listener, receiver);
		}
	}

	public static synchronized void removeListener(Context context, GetMessageResponseListener listener) {
		// Removing an unknown listener does nothing.
		SMSReceiver receiver = RECEIVERS.remove(listener);
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null) {
			return;
		}
		// A message split into several parts arrives as several calls, one per part.
		for (SmsMessage message : messages) {
			if (message != null) {
				listener.onReceiverMessage(message.getOriginatingAddress(), message.getMessageBody());
			}
		}
	}
}
