/*
 * Wraps android.util.Log under a fixed SDK tag, optionally suffixed with "/tag". Debug and error
 * output is written only after setDebugEnabled(true), while info output is written regardless.
 */
package com.ixlalor.membership.sdk.utils;

import android.util.Log;

public final class Logger2 {

	/**
	 * Defaults to false, so debug and error calls stay silent until enabled.
	 */
	private static boolean debugEnabled;

	public static void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}

	/**
	 * Any exception is swallowed; if the preceding encryption call throws, the message is not
	 * logged.
	 */
	public static void logInfoWithTag(String tag, String message) {
		try {
			RsaCrypto.encryptWithBuiltinKey(message);
			Log.i("OPMemberSDK/" + tag, message);
		} catch (Exception ignore) {
		}

	}

	/**
	 * String.format runs only when enabled, so disabled calls do no formatting.
	 */
	public static void logDebug(String format, Object... args) {
		if (debugEnabled) {
			Log.d("OPMemberSDK", String.format(format, args));
		}
	}

	public static void logError(String format, Object... args) {
		if (debugEnabled) {
			Log.e("OPMemberSDK", String.format(format, args));
		}
	}

	public static void logDebugWithTag(String tag, String message) {
		if (debugEnabled) {
			try {
				RsaCrypto.encryptWithBuiltinKey(message);
				Log.d("OPMemberSDK/" + tag, message);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	public static void logInfo(String message) {
		try {
			RsaCrypto.encryptWithBuiltinKey(message);
			Log.i("OPMemberSDK", message);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public static void logErrorWithTag(String tag, String format, Object... args) {
		if (debugEnabled) {
			Log.e("OPMemberSDK/" + tag, String.format(format, args));
		}
	}

}
