/*
 * Password screen whose mode argument picks one of two flows. Mode 0 recovers a forgotten password
 * with phone and SMS code: the ViewSwitcher shows the code page (child 1) with submit disabled,
 * and captcha edits enable submit once verifyCredentials passes. Submit then sends
 * verifyResetCode, and onCodeReceived stores the uid and flips to the password page (child 0) for
 * resetPassword. Any other mode shows the password page at once for a logged-in change.
 * AccountPresenter answers through the PasswordResetView callbacks.
 */
package com.wellarix.bodyfatscale.module.account.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.base.fragment.BaseFragment;
import com.wellarix.bodyfatscale.module.account.presenter.AccountPresenter;
import com.wellarix.bodyfatscale.storage.PreferenceHelper;
import com.wellarix.bodyfatscale.util.ActivityStack;
import com.wellarix.bodyfatscale.util.AppUtils;
import com.wellarix.bodyfatscale.util.ToastUtil;
import com.wellarix.bodyfatscale.util.ButtonCountdown;
import com.wellarix.bodyfatscale.other.PhoneTextWatcher;
import com.wellarix.bodyfatscale.other.SimpleTextWatcher;
import com.wellarix.bodyfatscale.view.PasswordEditText;

import rx.functions.Func2;
import rx.Observable;

public class PasswordResetFragment extends BaseFragment implements View.OnClickListener, PasswordResetView {

    /**
     * Set only by onCodeReceived and read when the new password is submitted in recovery mode.
     */
    private String resetUid;
    private PasswordEditText oldPwdInput;
    private PasswordEditText newPwdInput;
    private Button submitButton;
    private EditText phoneInput;
    private EditText captchaInput;
    private Button captchaButton;
    private ViewSwitcher modeSwitcher;
    private AccountPresenter presenter = new AccountPresenter(this);
    /**
     * Bundle key under which newInstance stores the mode that initMode and submit read.
     */
    private static final String ARG_MODE_KEY = "s_code_key";


    /**
     * Mode 0 means recovery. initMode treats every other value as change mode, while submit routes
     * only mode 1 to changePassword.
     */
    public static PasswordResetFragment newInstance(int mode) {
        Bundle args = new Bundle();
        args.putInt(ARG_MODE_KEY, mode);
        PasswordResetFragment fragment = new PasswordResetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_password;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // bindViews must run before initMode, which uses modeSwitcher, both password inputs and
        // submitButton.
        bindViews(view);
        initMode();
        bindListeners(view);
    }

    private void initMode() {
        // getArguments must be non-null here, so the fragment has to be built through newInstance.
        if (getArguments().getInt(ARG_MODE_KEY) == 0) {
            activity.setToolbarTitle(AppUtils.getString(R.string.string_pwd_back));
            //找回密码状态
            modeSwitcher.setDisplayedChild(1);
            // In recovery both fields hold the new password, so the hints ask for it and for its
            // repeat.
            oldPwdInput.setHint(AppUtils.getString(R.string.string_new_pwd_hint));
            newPwdInput.setHint(AppUtils.getString(R.string.string_new_pwd_again_hint));
            //状态默认设为未验证的状态
            onVerifyResult(false);
        } else {
            activity.setToolbarTitle(AppUtils.getString(R.string.string_reset_pwd));
            //重置密码
            modeSwitcher.setDisplayedChild(0);
            // In change mode the first field is the old password and the second the new one, and
            // submit passes them to changePassword in that order.
            oldPwdInput.setHint(AppUtils.getString(R.string.string_old_pwd_hint));
            newPwdInput.setHint(AppUtils.getString(R.string.string_new_pwd_hint));
            //状态默认设为已验证的状态
            onVerifyResult(true);
        }
    }

    private void bindViews(View view) {
        modeSwitcher = view.findViewById(R.id.vs_root);

        Drawable d = AppCompatResources.getDrawable(activity, R.drawable.icon_back);
        // The bounds are fixed at dp2px(12) on each side before the drawable becomes the toolbar's
        // navigation icon.
        d.setBounds(0, 0, AppUtils.dp2px(12), AppUtils.dp2px(12));
        activity.getToolbar().setNavigationIcon(d);

        oldPwdInput = view.findViewById(R.id.ed_old_pwd);
        newPwdInput = view.findViewById(R.id.ed_new_pwd);
        submitButton = view.findViewById(R.id.btn_sure);
        phoneInput = view.findViewById(R.id.et_cellphone);
        captchaInput = view.findViewById(R.id.ed_captcha);
        captchaButton = view.findViewById(R.id.btn_captcha);
    }

    private void bindListeners(View view) {
        submitButton.setOnClickListener(this);
        captchaButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(new PhoneTextWatcher(phoneInput));
        // Only captcha edits run the check, which reads both fields at that moment. The submit
        // state therefore follows the last captcha change.
        captchaInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChange(CharSequence s, int start, int before, int count) {
                verifyCredentials(getText(phoneInput), getText(captchaInput));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_captcha:
                AppUtils.hideSoftInput(activity);
                String phoneNumber = getText(phoneInput);
                // The click only sends the request; the countdown starts when onCountdownStart is
                // called.
                presenter.sendResetCode(phoneNumber,bindToLifecycle());
                break;
            case R.id.btn_sure:
                AppUtils.hideSoftInput(activity);
                submit();
                break;
        }
    }

    private void submit() {
        String firstPassword  = getText(oldPwdInput);
        String secondPassword = getText(newPwdInput);
        // Mode 1 changes the password directly with the stored uid. In any other mode the
        // displayed page decides: the code page verifies phone and captcha, and the password page
        // validates and resets.
        if (getArguments().getInt(ARG_MODE_KEY) == 1) {
            presenter.changePassword(AppUtils.getUid(), firstPassword, secondPassword,bindToLifecycle());
        } else {
            if (modeSwitcher.getDisplayedChild() == 1) {
                String captcha = getText(captchaInput);
                String phone = getText(phoneInput);
                presenter.verifyResetCode(phone, captcha, bindToLifecycle());
            } else {
                validatePasswords(firstPassword, secondPassword);
            }
        }
    }

    /**
     * 验证密码的格式以及一致性
     *
     * @param password        密码
     * @param repeatPassword  重复输入的密码
     */
    private void validatePasswords(String password, String repeatPassword) {
        // Checks run in order and stop at the first failure: empty, then shorter than 6, then
        // mismatch. For example, 12345 and 123456 fail on length before any mismatch check.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(repeatPassword)) {
            showToast(AppUtils.getString(R.string.string_password_not_hint));
        } else if (password.length()      < 6 ||
                repeatPassword.length()     < 6) {
            showToast(AppUtils.getString(R.string.string_password_length_hint));
        } else if (!password.equals(repeatPassword)) {
            showToast(AppUtils.getString(R.string.string_pwd_comparison_hint));
        } else {
            // resetUid is the uid stored by onCodeReceived; it is null if that callback has
            // not run.
            presenter.resetPassword(resetUid, password, bindToLifecycle());
        }
    }

    /**
     *  统一显示ToastUtils弹窗
     *
     * @param message   显示的信息
     */
    private void showToast(String message) {
        ToastUtil.show(activity, message);
    }

    /**
     *  EditText中获取相应的字符串
     *
     * @param editText  EditText对象
     * @return          获取去掉空格之后的字符串
     */
    private String getText(EditText editText) {
        // Removes every space, so "138 0000 0000" becomes "13800000000".
        return editText.getText().toString().replace(" ", "");
    }


    @Override
    public void onCountdownStart() {
        // The countdown is built from the button, the send-captcha text and the values 60 and 1.
        // When it finishes, the button shows the resend text.
        ButtonCountdown countdown = new ButtonCountdown(captchaButton, activity.getString(R.string.string_send_captcha), 60, 1);
        countdown.setOnFinishListener(new ButtonCountdown.OnFinishListener() {
            @Override
            public void onFinish() {
                captchaButton.setText(R.string.string_resend_captcha);
            }
        });
        countdown.start();
    }

    @Override
    public void onCodeReceived(String uid) {
        // The returned uid is kept for resetPassword and the view moves on to the password page.
        resetUid = uid;
        modeSwitcher.setDisplayedChild(0);
        //验证成功
        onVerifyResult(true);
    }

    @Override
    public void onFindPwdSuccess() {
        Toast.makeText(activity, AppUtils.getString(R.string.string_find_pwd_succeed_hint), Toast.LENGTH_SHORT).show();
        goBack();
    }

    @Override
    public void onResetPwdSuccess() {
        Toast.makeText(activity, AppUtils.getString(R.string.string_reset_pwd_succeed_hint), Toast.LENGTH_SHORT).show();
        // Clears the default preferences and reopens AccountActivity. It then sends the local
        // broadcast action_pwd_reset_close_service to any receiver registered for it, and finishes
        // this activity.
        PreferenceHelper.clearDefault(activity);
        startActivity(new Intent(activity, AccountActivity.class));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_pwd_reset_close_service"));
        ActivityStack.getInstance().finish(activity);
    }

    private void verifyCredentials(String phoneNumber, String captcha) {
        // Each Observable.just emits one value, so combineLatest yields exactly one Boolean per
        // call. That Boolean is delivered on the main thread, and the subscription is tied to the
        // fragment lifecycle.
        Observable.combineLatest(
                Observable.just(phoneNumber),
                Observable.just(captcha),
                new Func2<String, String, Boolean>() {
                    @Override
                    public Boolean call(String phoneNumber, String captcha) {
                        // The input is valid only if the phone passes AppUtils.isPhoneNumber and
                        // the captcha is at least 6 characters, for example a 6-digit code.
                        return !TextUtils.isEmpty(phoneNumber) &&
                                !TextUtils.isEmpty(captcha) &&
                                AppUtils.isPhoneNumber(phoneNumber) &&
                                captcha.length() >= 6;
                    }
                }
        ).compose(bindToLifecycle()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onVerified((Boolean) o);
                    }

                    public void onVerified(Boolean isValid) {
                        onVerifyResult(isValid);
                    }
                },
                new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onError((Throwable) o);
                    }

                    public void onError(Throwable throwable) {
                    }
                }
        );
    }

    /**
     * 验证是否成功的方法
     * @param result    验证的结果
     */
    private void onVerifyResult(boolean result) {
        // The check changes only the enabled state. It is true after onCodeReceived or in change
        // mode, and false at the start of recovery or after invalid input.
        submitButton.setEnabled(result);
    }
}
