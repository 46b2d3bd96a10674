/*
 * Shows and dismisses a loading dialog in response to MSG_SHOW and MSG_DISMISS messages. The
 * dialog is created on the first show and forgotten on dismiss, so each show after a dismiss
 * builds a new one. When cancelable, cancelling the dialog is forwarded to the CancelListener.
 */
package com.wellarix.bodyfatscale.loading;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.wellarix.bodyfatscale.view.dialog.LoadingDialog;

public class LoadingHandler extends Handler {

    private Context context;
    private LoadingDialog dialog;
    private CancelListener cancelListener;
    private boolean cancelable;

    public static final int MSG_SHOW = 0x0001;
    public static final int MSG_DISMISS = 0x0002;

    public LoadingHandler(Context context, CancelListener cancelListener, boolean cancelable) {
        // The no-argument Handler constructor binds to the constructing thread's Looper, so
        // messages, and with them all dialog work, are handled on that thread.
        super();
        this.context = context;
        this.cancelListener = cancelListener;
        this.cancelable = cancelable;
    }

    private void showDialog() {
        // A show while a dialog already exists does nothing, so repeated MSG_SHOW messages never
        // stack dialogs.
        if (dialog == null) {
            dialog = new LoadingDialog(context);
            dialog.setCancelable(cancelable);
            if (cancelable)
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        cancelListener.onCancel();
                    }
                });
            if (!dialog.isShowing())
                dialog.show();
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the reference lets the next MSG_SHOW create a new dialog; a dismiss with no
            // dialog is ignored.
            dialog = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Message codes other than the two constants are ignored.
        switch (msg.what) {
            case MSG_SHOW:
                showDialog();
                break;
            case MSG_DISMISS:
                dismissDialog();
                break;
        }
    }
}
