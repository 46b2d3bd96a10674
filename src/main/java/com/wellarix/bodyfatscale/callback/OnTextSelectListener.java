/*
 * Reports selected text along with the id of its source view.
 */
package com.wellarix.bodyfatscale.callback;

public interface OnTextSelectListener {

    void onTextSelect(String text,int viewId);
}
