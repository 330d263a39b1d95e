/*
 * Dismisses a dialog and runs an optional callback when the back key is released.
 */
package app.sdk;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
	public final DialogManager.DialogCallback callback;

	public BackKeyListener(DialogManager.DialogCallback callback) {
		this.callback = callback;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// In Android's KeyEvent constants 4 is the back key and 1 is key-up, so only the release
		// acts, not the press.
		if (keyCode == 4 && event.getAction() == 1) {
			dialog.dismiss();

			if (callback != null) {
				callback.callback();
			}
		}
		return false;
	}
}
