package com.aldadex.general.callBack;

/**
 * Hands a result back to the caller: a flag, a text, or several texts (such as {username, password}).
 */
public interface Callback {
	void onUpdate(boolean b);
	void onUpdate(String data);
	void onUpdate(String[] data);
}
