/*
 * An RxJava subscriber that shows a loading dialog while a stream runs and passes each item to a
 * ResultCallback. onStart asks the LoadingHandler to show the dialog; onCompleted or onError asks
 * it to dismiss, and onError also shows the error text in a toast. Cancelling the dialog calls
 * onCancel, which unsubscribes and stops further delivery. Without the dialog option there is no
 * handler, and the loading steps do nothing.
 */
package com.wellarix.bodyfatscale.subscriber;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.wellarix.bodyfatscale.loading.CancelListener;
import com.wellarix.bodyfatscale.loading.LoadingHandler;
import com.wellarix.bodyfatscale.util.AppUtils;

import rx.Subscriber;

public class ProgressSubscriber<T> extends Subscriber<T> implements CancelListener {

    private ResultCallback callback;
    private LoadingHandler loadingHandler;
    private Context context;

    public ProgressSubscriber(ResultCallback callback, Context context) {
        // The dialog is shown by default.
        this(callback, context, true);
    }

    public ProgressSubscriber(ResultCallback callback, Context context, boolean isShowDialog) {
        init(callback, context, isShowDialog);
    }

    private void init(ResultCallback callback, Context context, boolean isShowDialog) {
        this.callback = callback;
        this.context = context;
        if (isShowDialog)
            loadingHandler = new LoadingHandler(context, this, true);
    }

    private void showLoading() {
        if (loadingHandler != null) {
            Message message = loadingHandler.obtainMessage(LoadingHandler.MSG_SHOW);
            // The message is posted to the handler's thread, so onStart may run on any thread
            // while the dialog is still shown on the handler's thread.
            message.sendToTarget();
        }
    }

    private void hideLoading() {
        if (loadingHandler != null) {
            Message message = loadingHandler.obtainMessage(LoadingHandler.MSG_DISMISS);
            message.sendToTarget();
            // Dropping the handler makes any later hide or show a no-op, so only one dismiss is
            // ever sent.
            loadingHandler = null;
        }
    }

    @Override
    public void onStart() {
        showLoading();
    }

    @Override
    public void onCompleted() {
        hideLoading();
    }

    @Override
    public void onError(Throwable e) {
        // AppUtils turns the throwable into text for a short toast before the dialog is dismissed.
        String message = AppUtils.getErrorMessage(e);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        hideLoading();
    }

    @Override
    public void onCancel() {
        if (!this.isUnsubscribed()) {
            // The check avoids a second unsubscribe when the subscription has already ended.
            this.unsubscribe();
        }
    }

    @Override
    public void onNext(Object o) {
        // Each item is passed on unchanged; with no callback, items are dropped.
        if (callback != null)
            callback.onResult(o);
    }
}
