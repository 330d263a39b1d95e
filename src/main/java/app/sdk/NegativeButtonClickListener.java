/*
 * Routes a click on the negative button view to the params' DialogInterface click listener. It
 * passes BUTTON_NEGATIVE so one listener can tell the buttons apart.
 */
package app.sdk;

import android.content.DialogInterface;
import android.view.View;

public final class NegativeButtonClickListener implements View.OnClickListener {
	public final CustomDialog.DialogParams params;
	public final CustomDialog dialog;

	public NegativeButtonClickListener(CustomDialog.DialogParams params, CustomDialog dialog) {
		this.params = params;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		params.clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
}
