/*
 * Wraps a progress dialog with a fixed message that the user cannot cancel, and adds show and
 * dismiss wrappers for login.
 */
package com.daldetro.view;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCancelable(false);
    }

    public void showLoginProgressDialog() {
        show();
    }

    public void closeLoginProgressDialog() {
        dismiss();
    }
}
