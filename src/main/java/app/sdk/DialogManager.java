/*
 * Holds the dialogs and the context they use; dismissWaitDialog closes the wait dialog if it is
 * showing and clears the reference either way.
 */
package app.sdk;

import android.content.Context;

import com.centauri.comm.CTILog;

public final class DialogManager {
	public interface DialogCallback {
		public void callback();
	}

	public CustomDialog mainDialog = null;
	public CustomDialog sideDialog = null;
	public WaitDialog waitDialog = null;
	
	/**
	 * ReflectActivityClickListener passes this as the Context argument of the reflected
	 * startActivity.
	 */
	public Context context = null;
	public DialogManager(Context context) {
		this.context = context;
	}

	public void dismissWaitDialog() {
		if (waitDialog != null && waitDialog.isShowing())
			waitDialog.dismiss();

		waitDialog = null;
		CTILog.i("MUIManager", "dismissWaitDialog()");
	}
	
	

}
