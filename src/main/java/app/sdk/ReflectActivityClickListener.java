/*
 * The positive button dismisses the dialog and runs the optional callback. Any other button
 * reflectively launches the target's startActivity with the manager's context.
 */
package app.sdk;

import android.content.Context;
import android.content.DialogInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectActivityClickListener implements DialogInterface.OnClickListener {
	public final Object target;
	public final DialogManager.DialogCallback callback;
	public final DialogManager manager;

	public ReflectActivityClickListener(DialogManager manager,
			DialogManager.DialogCallback callback, Object target) {
		this.manager = manager;
		this.callback = callback;
		this.target = target;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			dialog.dismiss();

			if (callback != null) {
				callback.callback();
			}
		} else {
			// Other buttons call startActivity(Context) on a fresh instance of the target's class
			Class<?> c = target.getClass();
			Context context = manager.context;
			Method m = null;
			// Each caught reflection error is only printed, and this branch leaves the dialog
			// open.
			try {
				// getDeclaredMethod sees only methods declared by the target's own class, not
				// inherited ones; a private one fails at invoke with IllegalAccessException.
				m = c.getDeclaredMethod("startActivity", new Class[] { Context.class });
				// newInstance needs an accessible no-argument constructor, and the call runs on
				// that new object, so the target's own fields are not seen.
				m.invoke(c.newInstance(), new Object[] { context });
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}
	}
}
