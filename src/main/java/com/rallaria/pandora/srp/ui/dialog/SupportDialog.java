package com.rallaria.pandora.srp.ui.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog a float panel manages.
 */
public class SupportDialog extends Dialog {
    /**
     * Adds nothing to Dialog; it is only a type the float panels manage.
     */
    public SupportDialog(Context context) {
        super(context);
    }
}
