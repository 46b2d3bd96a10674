/*
 * Login screen that signs in either with phone number and password through AccountPresenter, or
 * through SINA, QQ or WEIXIN OAuth via ThirdPartyAuthHelper. The fragment is its own
 * UMAuthListener: a successful authorization yields an openId, which goes to the presenter
 * together with the platform string chosen on click. Both paths end in onLoginResult or
 * onLoginError, which close the loading dialog. On success the screen waits briefly, opens the
 * home screen or the RN screen, then finishes the activity.
 */
package com.wellarix.bodyfatscale.module.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.base.fragment.BaseFragment;
import com.wellarix.bodyfatscale.module.account.presenter.AccountPresenter;
import com.wellarix.bodyfatscale.module.account.share.ThirdPartyAuthHelper;
import com.wellarix.bodyfatscale.module.home.HomeActivity;
import com.wellarix.bodyfatscale.module.rn.RNManagerActivity;
import com.wellarix.bodyfatscale.other.BaseObserver;
import com.wellarix.bodyfatscale.other.PhoneTextWatcher;
import com.wellarix.bodyfatscale.util.ActivityStack;
import com.wellarix.bodyfatscale.util.AppUtils;
import com.wellarix.bodyfatscale.util.Logger;
import com.wellarix.bodyfatscale.util.ToastUtil;
import com.wellarix.bodyfatscale.view.PasswordEditText;
import com.wellarix.bodyfatscale.view.dialog.LoadingDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import rx.Observable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 登陆界面
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, LoginView, UMAuthListener {

    private EditText accountInput;
    private PasswordEditText passwordInput;
    private Button loginButton, registerButton;
    private TextView forgetPwdText;
    private ImageButton weixinButton, qqButton, microblogButton;
    /**
     * Platform string of the last third-party button pressed, taken from THIRD_PARTY_PLATFORMS. It
     * stays empty until such a press and is read by onComplete and onResume.
     */
    private String currentPlatform = "";
    /**
     * Read once when the class is loaded. onClick pairs indices 0, 1 and 2 with SINA, QQ and
     * WEIXIN, so the array needs at least three entries.
     */
    private static final String[] THIRD_PARTY_PLATFORMS = AppUtils.getStringArray(R.array.array_third_party);
    /**
     * MVP模式，presenter
     */
    private AccountPresenter presenter = new AccountPresenter(this);
    /**
     * 第三方授权帮助类
     */
    private final ThirdPartyAuthHelper authHelper = new ThirdPartyAuthHelper();
    /**
     * 加载对话框
     */
    private LoadingDialog loadingDialog;


    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        activity.setToolbarTitle(AppUtils.getString(R.string.string_login));
        activity.clearNavigationIcon();


        accountInput = view.findViewById(R.id.ed_input_account);
        passwordInput = view.findViewById(R.id.ed_input_pwd);
        registerButton = view.findViewById(R.id.btn_regist);
        loginButton = view.findViewById(R.id.btn_login);
        forgetPwdText = view.findViewById(R.id.tv_forget_pwd);
        microblogButton = view.findViewById(R.id.ib_microblog);
        qqButton = view.findViewById(R.id.ib_qq);
        weixinButton = view.findViewById(R.id.ib_weixin);

        loadingDialog = new LoadingDialog(activity);


        // The helper must hold the activity and dialog before setupThirdPartyLogin calls it.
        authHelper.init(activity, loadingDialog);
        setupThirdPartyLogin(savedInstanceState);
        bindListeners();
    }

    /**
     * 设置第三方登陆
     */
    private void setupThirdPartyLogin(Bundle savedInstanceState) {
        // Any authorization result restored from savedInstanceState goes straight to this
        // fragment. The next line then makes the fragment the listener for later authorize calls
        // too.
        authHelper.handleAuthResult(savedInstanceState, this);
        authHelper.setAuthListener(this);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        accountInput.addTextChangedListener(new PhoneTextWatcher(accountInput));
        microblogButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    public void onClick(View v) {
        //去掉字符串中的空格
        String mobile = accountInput.getText().toString().replace(" ", "");
        String password = passwordInput.getText().toString().replace(" ", "");
        // Both fields are read and stripped of spaces on every click, but only the login branch
        // uses them.
        switch (v.getId()) {
            case R.id.tv_forget_pwd:
                AppUtils.hideSoftInput(activity);
                showFragment(PasswordResetFragment.newInstance(0));
                break;
            case R.id.btn_login:
                AppUtils.hideSoftInput(activity);
                // The dialog shown here is closed by dismissLoading when the presenter answers
                // through onLoginResult or onLoginError.
                loadingDialog.show();
                presenter.loginWithPassword(mobile, password, null, bindToLifecycle());
                break;
            case R.id.btn_regist:
                AppUtils.hideSoftInput(activity);
                showFragment(RegisterFragment.newInstance());
                break;
            case R.id.ib_microblog:
                // currentPlatform is set before authorize so that onComplete knows which platform
                // string to send with the openId.
                currentPlatform = THIRD_PARTY_PLATFORMS[0];
                authHelper.authorize(SHARE_MEDIA.SINA);
                break;
            case R.id.ib_qq:
                currentPlatform = THIRD_PARTY_PLATFORMS[1];
                authHelper.authorize(SHARE_MEDIA.QQ);
                break;
            case R.id.ib_weixin:
                currentPlatform = THIRD_PARTY_PLATFORMS[2];
                authHelper.authorize(SHARE_MEDIA.WEIXIN);
                break;
        }
    }

    @Override
    public void onLoginResult(boolean profileComplete) {
        dismissLoading();
        ToastUtil.show(activity, AppUtils.getString(R.string.string_login_succeed));
        // Waits 30 ms on AndroidSchedulers.mainThread() before navigating, and the subscription ends
        // with the fragment lifecycle.
        Observable.timer(30L, TimeUnit.MILLISECONDS, rx.android.schedulers.AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(new BaseObserver() {
            @Override
            public void onNext(Object o) {
                // Observable.timer emits a single 0L, which arrives as an Object and is cast back
                // to Long.
                navigate((Long) o);
            }

            public void navigate(Long time) {
                // profileComplete true goes to the home screen; false opens the RN screen with page 7.
                if (profileComplete) {
                    ActivityCompat.startActivity(activity, new Intent(activity, HomeActivity.class), null);
                } else {
                    RNManagerActivity.launch(activity, 7);
                }
                // After either target screen has been started, the hosting activity is handed to
                // ActivityStack to finish.
                ActivityStack.getInstance().finish(activity);
            }
        });
    }

    @Override
    public void onLoginError(String message) {
        dismissLoading();
        ToastUtil.show(activity, message);
    }

    /**
     * 关闭加载
     */
    public void dismissLoading() {
        // Both result callbacks call this, so the checks turn it into a no-op when the dialog is
        // null or not showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
        SocializeUtils.safeShowDialog(loadingDialog);
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
        // The map may be null, so the log line and the branch below both test it first.
        Logger.error("ThirdPartLogin", "授权数据:" + (map != null ? map.keySet() : null));
        if (map != null) {
            // For WEIXIN the dialog is shown again, because onResume closes it when the fragment
            // comes back. For the other platforms the dialog opened by onStart is left as is.
            if (!TextUtils.isEmpty(currentPlatform) && currentPlatform.equals(THIRD_PARTY_PLATFORMS[2])) {
                SocializeUtils.safeShowDialog(loadingDialog);

            }
            // The openId comes from "uid", or from "unionid" when uid is empty or missing. For
            // example, a map holding only unionid=abc sends abc. If neither key is present, the
            // null value is still passed on.
            String openId = map.get("uid");
            if (TextUtils.isEmpty(openId)) {
                openId = map.get("unionid");
            }
            presenter.loginWithThirdParty(openId, currentPlatform, bindToLifecycle());
        } else {
            // A null map is treated as a failed authorization.
            SocializeUtils.safeCloseDialog(loadingDialog);
            Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
        SocializeUtils.safeCloseDialog(loadingDialog);
        StringBuilder sb = new StringBuilder();
        // A message containing 2008 produces the not-installed text, naming the app for WEIXIN or
        // QQ and nothing more for SINA. Any other message produces the generic failure text.
        if (throwable.getMessage().contains("2008")) {
            sb.append("没有安装");
            if (platform == SHARE_MEDIA.WEIXIN) {
                sb.append("微信应用");
            } else if (platform == SHARE_MEDIA.QQ) {
                sb.append("QQ应用");
            }
        } else {
            sb.append("授权失败");
        }
        com.umeng.socialize.utils.Log.e("error", throwable.getMessage());
        Toast.makeText(activity, sb.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
        // Cancelling only closes the dialog; no toast is shown.
        SocializeUtils.safeCloseDialog(loadingDialog);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The dialog is closed on resume only after a WEIXIN attempt. currentPlatform keeps its
        // value, so this check passes on every later resume as well.
        if (!TextUtils.isEmpty(currentPlatform) && currentPlatform.equals(THIRD_PARTY_PLATFORMS[2])) {
            SocializeUtils.safeCloseDialog(loadingDialog);
        }
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }
}
