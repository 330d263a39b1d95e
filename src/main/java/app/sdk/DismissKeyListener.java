/*
 * Dismisses the dialog and runs the optional callback on every key event, with no key or action
 * filter. It returns false, so the event is not consumed.
 */
package app.sdk;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DismissKeyListener implements DialogInterface.OnKeyListener {
	public final DialogManager.DialogCallback callback;

	public DismissKeyListener(DialogManager.DialogCallback callback) {
		this.callback = callback;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		dialog.dismiss();

		if (callback != null)
			callback.callback();

		return false;
	}
}
