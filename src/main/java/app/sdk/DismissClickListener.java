/*
 * Dismisses the dialog on any button click, then runs the optional callback, so the callback runs
 * after the dialog is closed.
 */
package app.sdk;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
	public final DialogManager.DialogCallback callback;

	public DismissClickListener(DialogManager.DialogCallback callback) {
		this.callback = callback;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		if (callback != null) {
			callback.callback();
		}
	}
}
