/*
 * Registration screen that collects phone number, SMS code and password and hands them to
 * AccountPresenter. The captcha button requests a code, and onCountdownStart runs the button
 * countdown. The sure button submits the registration. On success the screen toasts, opens the RN
 * screen with 7 and finishes the activity; on failure it only toasts.
 */
package com.wellarix.bodyfatscale.module.account.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.base.fragment.BaseFragment;
import com.wellarix.bodyfatscale.module.account.presenter.AccountPresenter;
import com.wellarix.bodyfatscale.module.rn.RNManagerActivity;
import com.wellarix.bodyfatscale.other.PhoneTextWatcher;
import com.wellarix.bodyfatscale.util.ActivityStack;
import com.wellarix.bodyfatscale.util.AppUtils;
import com.wellarix.bodyfatscale.util.ButtonCountdown;
import com.wellarix.bodyfatscale.view.PasswordEditText;

/**
 * 注册的Fragment
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener, RegisterView {

    /**
     * 用于MVP模式的中介者
     */
    private AccountPresenter presenter = new AccountPresenter(this);

    /**
     * 手机号输入框
     */
    private EditText phoneInput;
    /**
     * 验证码输入框
     */
    private EditText captchaInput;
    /**
     * 获取验证码的按钮
     */
    private Button captchaButton;
    /**
     * 密码输入框
      */
    private PasswordEditText passwordInput;
    /**
     * 完成操作的按钮
      */
    private Button sureButton;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        activity.setToolbarTitle(AppUtils.getString(R.string.string_register));
        Drawable d = AppCompatResources.getDrawable(activity, R.drawable.icon_back);
        // The bounds are fixed at dp2px(12) square before the drawable becomes the toolbar's
        // navigation icon.
        d.setBounds(0, 0, AppUtils.dp2px(12), AppUtils.dp2px(12));
        activity.getToolbar().setNavigationIcon(d);
        phoneInput = view.findViewById(R.id.et_cellphone);
        captchaInput = view.findViewById(R.id.ed_captcha);
        captchaButton = view.findViewById(R.id.btn_captcha);
        passwordInput = view.findViewById(R.id.ed_pwd);
        sureButton = view.findViewById(R.id.btn_sure);
        bindListeners();
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        captchaButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(new PhoneTextWatcher(phoneInput));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register;
    }

    @Override
    public void onClick(View v) {
                                //去掉字符串中的空格
        String phoneNumber      = phoneInput.getText().toString().replace(" ", "");
        String password         = passwordInput.getText().toString().replace(" ", "");
        String verificationCode = captchaInput.getText().toString().replace(" ", "");
        // Every click reads all three fields with spaces removed, so "138 0000 0000" is sent as
        // "13800000000". Each branch uses only the values it needs.
        switch (v.getId()) {
            case R.id.btn_captcha:
                AppUtils.hideSoftInput(activity);
                presenter.requestSmsCode(phoneNumber);
                break;
            case R.id.btn_sure:
                AppUtils.hideSoftInput(activity);
                // The fourth argument is always an empty string from this screen.
                presenter.register(phoneNumber, verificationCode, password, "");
                break;

        }
    }

    @Override
    public void onRegisterSuccess() {
        Toast.makeText(getSafeContext(), R.string.string_registered_successfully, Toast.LENGTH_SHORT).show();
        // The RN screen opens with 7, the same target LoginFragment uses after a login whose
        // profile is incomplete.
        RNManagerActivity.launch(activity, 7);
        // The activity is handed to ActivityStack to finish only after the RN screen has been
        // started.
        ActivityStack.getInstance().finish(activity);
    }

    @Override
    public void onRegisterFailed() {
        Toast.makeText(getSafeContext(),"注册失败",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCountdownStart() {
        // Same setup as the password screen: the values 60 and 1, then the resend text when the
        // countdown finishes.
        ButtonCountdown countdown = new ButtonCountdown(captchaButton, activity.getString(R.string.string_send_captcha), 60, 1);
        countdown.setOnFinishListener(new ButtonCountdown.OnFinishListener() {
            @Override
            public void onFinish() {
                captchaButton.setText(R.string.string_resend_captcha);
            }
        });
        countdown.start();
    }
}
