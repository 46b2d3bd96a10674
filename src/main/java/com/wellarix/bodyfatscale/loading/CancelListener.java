/*
 * Callback fired when the user cancels a cancelable loading dialog.
 */
package com.wellarix.bodyfatscale.loading;

public interface CancelListener {

    void onCancel();
}
