// Stand-in for Umeng social's SocializeUtils (Umeng social is not served here): shows and closes
// dialogs without failing on a null dialog or a finishing activity.
package com.umeng.socialize.utils;

import android.app.Activity;
import android.app.Dialog;

public class SocializeUtils {

    public static void safeShowDialog(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Activity owner = dialog.getOwnerActivity();
        if (owner == null || !owner.isFinishing()) {
            dialog.show();
        }
    }

    public static void safeCloseDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
