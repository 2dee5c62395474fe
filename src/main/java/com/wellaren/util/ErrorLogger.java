/*
 * Logs under the ErrorLogger tag; String.valueOf turns a null message into the text null.
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
	private ErrorLogger() {
	}

	public static void logError(Throwable error) {
		Log.e("ErrorLogger", String.valueOf(error.getMessage()), error);
	}
}
