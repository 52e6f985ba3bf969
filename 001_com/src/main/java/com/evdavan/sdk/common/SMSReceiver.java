/*
 * Receives SMS broadcasts, rebuilds each message from its PDUs, and passes any six-digit code that
 * opens a matching body to the listener given at construction. Its only constructor takes that
 * listener, so it is created and registered from code.
 */
package com.evdavan.sdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSReceiver extends BroadcastReceiver {

	private OnAuthCodeListener listener;

	public SMSReceiver(OnAuthCodeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			Bundle bundle = intent.getExtras();
			// 获取的短信内容存放在bundle中一个pdus的object数组中
			Object[] object = (Object[]) bundle.get("pdus");
			SmsMessage[] message = null;
			if (object != null && object.length > 0) {
				message = new SmsMessage[object.length];
				for (int i = 0; i < object.length; i++) {
					message[i] = SmsMessage.createFromPdu((byte[]) object[i]);
				}
			}
			if (message != null) {
				for (SmsMessage msg : message) {
					String content = msg.getMessageBody();
					String authCode = null;
					// The whole body must match: six digits, then at once a full-width opening
					// parenthesis and the fixed text after it. 123456（... yields 123456, while
					// 1234567（... fails. Each PDU is checked on its own, and a body with a line
					// break fails because . stops at line ends.
					Pattern pattern = Pattern.compile("^\\d{6}\\（老虎.*$");
					Matcher matcher = pattern.matcher(content);
					if (matcher.matches()) {
						authCode = content.substring(0, 6);
					}
					if (!TextUtils.isEmpty(authCode) && listener != null) {
						listener.onAuthCodeReceived(authCode);
					}
				}
			}
		}
	}

	public interface OnAuthCodeListener {
		void onAuthCodeReceived(String authCode);
	}

}
