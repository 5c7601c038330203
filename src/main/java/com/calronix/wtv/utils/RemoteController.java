/*
 * Translates digit key codes from a key event into their single-character text.
 */
package com.calronix.wtv.utils;

import android.view.KeyEvent;

public class RemoteController {
	public static String converToString(int keyCode) {
		// Any code outside KEYCODE_0 to KEYCODE_9 leaves this empty, so KEYCODE_7 gives "7" but
		// KEYCODE_ENTER gives "".
		String key = "";
		switch (keyCode) {
		case KeyEvent.KEYCODE_0:
			key = "0";
			break;
		case KeyEvent.KEYCODE_1:
			key = "1";
			break;
		case KeyEvent.KEYCODE_2:
			key = "2";
			break;
		case KeyEvent.KEYCODE_3:
			key = "3";
			break;
		case KeyEvent.KEYCODE_4:
			key = "4";
			break;
		case KeyEvent.KEYCODE_5:
			key = "5";
			break;
		case KeyEvent.KEYCODE_6:
			key = "6";
			break;
		case KeyEvent.KEYCODE_7:
			key = "7";
			break;
		case KeyEvent.KEYCODE_8:
			key = "8";
			break;
		case KeyEvent.KEYCODE_9:
			key = "9";
			break;
		}
		return key;
	}
}
