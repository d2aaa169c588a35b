/*
 * Debug logger for a view tree's focus changes: each move writes the previously and newly focused
 * views as one two-line message under the home screen's tag.
 */
package com.renbevia;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

public final class GlobalFocusLogger implements ViewTreeObserver.OnGlobalFocusChangeListener {

	@Override
	public void onGlobalFocusChanged(View oldFocus, View newFocus) {
		StringBuilder sb = new StringBuilder();
		sb.append("onGlobalFocusChanged oldFocus=" + oldFocus);
		sb.append("\n");
		sb.append("newFocus=" + newFocus);
		Log.d("WinTV31/Main", sb.toString());
	}
}
