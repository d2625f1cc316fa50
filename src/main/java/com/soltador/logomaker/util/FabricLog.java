/*
 * Static wrappers around Crashlytics Answers: each method builds one event, logs it and swallows
 * any exception, so analytics failures never reach the caller.
 */
package com.soltador.logomaker.util;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;

import java.math.BigDecimal;
import java.util.Currency;

public class FabricLog {

	public static final String LOG_APP_PIRACY = "AppPiracy";
	/**
	 * DownloadResourceImages sends this after a timeout on the alternate server, as the Type
	 * attribute of an AppValidation event.
	 */
	public static final String SOCKET_TIME_OUT_EXCEPTION = "TimeOutException";

	/**
	 * Logs a purchase; a bad currency code is swallowed by the catch.
	 */
	public static void logFabricCustomEvent(double value, String currencyLabel, boolean success, String label, String type, String contentID) {

		try {
			// BigDecimal.valueOf uses the double's string form, so 0.99 is logged as 0.99 rather
			// than as its binary expansion.
			Answers.getInstance().logPurchase(new PurchaseEvent().putItemPrice(BigDecimal.valueOf(value)).putCurrency(Currency.getInstance(currencyLabel))
					.putSuccess(success).putItemName(label).putItemType(type).putItemId(contentID));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every call shares the event name AppValidation and differs only in its Type attribute.
	 */
	public static void logFabricCustomEvent(String type) {
		try {
			Answers.getInstance().logCustom(new CustomEvent("AppValidation").putCustomAttribute("Type", type));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void logContentView(ContentViewEvent contentViewEvent) {
		try {
			Answers.getInstance().logContentView(contentViewEvent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Here the value itself is the event name, with no attributes.
	 */
	public static void logCustomEvent(String value) {
		try {
			Answers.getInstance().logCustom(new CustomEvent(value));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void logCustomEvent(String event, String key, String value) {
		try {
			Answers.getInstance().logCustom(new CustomEvent(event).putCustomAttribute(key, value));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
