/*
 * Opens the system settings screen from the stored context on any button, then cancels the dialog,
 * which, unlike dismiss, also fires its cancel listener.
 */
package app.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public final class SettingsClickListener implements DialogInterface.OnClickListener {
	public final Context context;

	public SettingsClickListener(Context context) {
		this.context = context;
	};

	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent("android.settings.SETTINGS");
		context.startActivity(intent);
		dialog.cancel();
	}
}
