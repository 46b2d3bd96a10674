/*
 * Validates account form input, sends requests through AccountApiImpl or ApiClient, and reports
 * results to whichever of three fragments it was built with. Each constructor sets only one view
 * field, so a caller may use only the methods that touch that view. Password login runs a chain of
 * requests: the login stores the uid, then the profile is fetched and saved, then the latest
 * body-fat record becomes stored weigh results, and finally points and grade are saved before the
 * view hears of success. The simpler actions wrap a ResultCallback in a ProgressSubscriber built
 * on the host activity.
 */
package com.wellarix.bodyfatscale.module.account.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.base.activity.BaseFragmentActivity;
import com.wellarix.bodyfatscale.api.ApiClient;
import com.wellarix.bodyfatscale.subscriber.ProgressSubscriber;
import com.wellarix.bodyfatscale.subscriber.ResultCallback;
import com.wellarix.bodyfatscale.entity.net.IntegralInfoBean;
import com.wellarix.bodyfatscale.entity.net.LastBodyFatDataBean;
import com.wellarix.bodyfatscale.entity.net.NetUserBean;
import com.wellarix.bodyfatscale.entity.net.RegistLoginResultBean;
import com.wellarix.bodyfatscale.entity.other.BodyFatData;
import com.wellarix.bodyfatscale.entity.other.User;
import com.wellarix.bodyfatscale.entity.other.UserEntity;
import com.wellarix.bodyfatscale.entity.other.WeighResultData;
import com.wellarix.bodyfatscale.storage.BodyFatStore;
import com.wellarix.bodyfatscale.storage.PreferenceHelper;
import com.wellarix.bodyfatscale.storage.UserInfoStore;
import com.wellarix.bodyfatscale.util.ToastUtil;
import com.wellarix.bodyfatscale.util.AppUtils;
import com.wellarix.bodyfatscale.module.account.api.AccountApiImpl;
import com.wellarix.bodyfatscale.module.account.view.LoginFragment;
import com.wellarix.bodyfatscale.module.account.view.PasswordResetFragment;
import com.wellarix.bodyfatscale.module.account.view.RegisterFragment;
import com.wellarix.bodyfatscale.module.home.analysis.WeighResultBuilder;
import com.wellarix.bodyfatscale.other.BaseObserver;

import rx.Observable;

import java.util.LinkedHashMap;
import java.util.List;

public class AccountPresenter {
    /**
     * Holds the ResultCallback most recently built by the ProgressSubscriber-based methods. Each
     * of those methods overwrites it just before handing it to a new subscriber.
     */
    private ResultCallback callback;
    /**
     * Only one of the three view fields is non-null, chosen by the constructor used. Calling a
     * method that reads another view field throws NullPointerException.
     */
    private RegisterFragment registerView;
    private LoginFragment loginView;
    private PasswordResetFragment passwordView;

    /**
     * For registration: use requestSmsCode and register.
     */
    public AccountPresenter(RegisterFragment registerView) {
        this.registerView = registerView;
    }

    /**
     * For login: use loginWithPassword and loginWithThirdParty.
     */
    public AccountPresenter(LoginFragment loginView) {
        this.loginView = loginView;
    }

    /**
     * For passwords: use changePassword, sendResetCode, verifyResetCode and resetPassword.
     */
    public AccountPresenter(PasswordResetFragment passwordView) {
        this.passwordView = passwordView;
    }

    /**
     * Requests a registration SMS code after checking the number. On success the register view
     * starts its countdown, and the string the server returns is ignored.
     */
    public void requestSmsCode(final String mobile) {
        // isPhoneInvalid has already shown its toast at this point, so nothing is sent.
        if (isPhoneInvalid(registerView.getHostActivity(), mobile)) {
            return;
        }
        callback = new ResultCallback<String>() {

            @Override
            public void onResult(String result) {
                registerView.onCountdownStart();
            }
        };

        // The subscriber receives the callback just built, so reassigning the field later does not
        // change which callback this request reports to.
        ProgressSubscriber<String> subscriber = new ProgressSubscriber<String>(callback, registerView.getHostActivity());

        LinkedHashMap<String, String> keyValues = new LinkedHashMap<String, String>();
        keyValues.put("mobile_number", mobile);

        // The transformer comes from registerView.bindToLifecycle() rather than from a parameter.
        AccountApiImpl.getInstance().sendSmsCode(keyValues, registerView.bindToLifecycle(), subscriber);

    }

    /**
     * Checks the phone, then that the code is non-empty, then the password, and stops at the first
     * failure with its own toast. The token is sent without any check.
     */
    public void register(final String mobile, String verifyCode, final String password, String tokenValue) {
        if (isPhoneInvalid(registerView.getHostActivity(), mobile)) {
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.show(registerView.getHostActivity(), AppUtils.getString(R.string.string_captcha_not_hint));
            return;
        }

        if (isPasswordInvalid(registerView.getHostActivity(), password)) {
            return;
        }

        callback = new ResultCallback<RegistLoginResultBean>() {
            @Override
            public void onResult(RegistLoginResultBean result) {
                // A null result counts as failure. Otherwise the mobile number and returned uid
                // are saved to default preferences under mobile_number and total_uid before the
                // view is told of success.
                if (result != null) {
                    BaseFragmentActivity activity = registerView.getHostActivity();
                    PreferenceHelper.putDefault(activity, "mobile_number", mobile);
                    PreferenceHelper.putDefault(activity, "total_uid", result.uid);

                    registerView.onRegisterSuccess();
                } else {
                    registerView.onRegisterFailed();
                }
            }
        };

        ProgressSubscriber<RegistLoginResultBean> subscriber = new ProgressSubscriber<RegistLoginResultBean>(callback, registerView.getHostActivity());

        LinkedHashMap<String, String> keyValues = new LinkedHashMap<String, String>();
        keyValues.put("mobile_number", mobile);
        keyValues.put("verify_code", verifyCode);
        keyValues.put("pass_word", password);
        keyValues.put("token_value", tokenValue);

        AccountApiImpl.getInstance().registerAccount(keyValues, registerView.bindToLifecycle(), subscriber);
    }

    /**
     * Starts the login chain. Each early return also calls dismissLoading on the view. The
     * caller's transformer is applied to this request and passed to every later request in the
     * chain.
     */
    public void loginWithPassword(final String mobile,
                                  final String password,
                                  String tokenValue,
                                  final Observable.Transformer lifecycle) {
        if (isPhoneInvalid(loginView.getHostActivity(), mobile)) {
            loginView.dismissLoading();
            return;
        }

        if (isPasswordInvalid(loginView.getHostActivity(), password)) {
            loginView.dismissLoading();
            return;
        }

        // Errors call super.onError first and then pass the message from AppUtils.getErrorMessage
        // to the view.
        BaseObserver observer = new BaseObserver() {

            @Override
            public void onNext(Object result) {
                // The cast assumes the login response emits a RegistLoginResultBean; any other
                // type throws ClassCastException here.
                handleLogin((RegistLoginResultBean) result);
            }

            public void handleLogin(RegistLoginResultBean result) {
                if (result != null) {
                    BaseFragmentActivity activity = loginView.getHostActivity();
                    PreferenceHelper.putDefault(activity, "mobile_number", mobile);

                    String uid = result.uid;
                    PreferenceHelper.putDefault(activity, "total_uid", uid);
                    // Success is not reported yet. loadUserInfo continues the chain, and the view
                    // learns the final outcome from a later step.
                    loadUserInfo(uid, lifecycle);
                } else {
                    loginView.onLoginError(AppUtils.getString(R.string.string_login_failed));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loginView.onLoginError(AppUtils.getErrorMessage(e));
            }
        };

        LinkedHashMap<String, String> keyValues = new LinkedHashMap<>();
        keyValues.put("mobile_number", mobile);
        keyValues.put("pass_word", password);
        keyValues.put("token_value", tokenValue);

        AccountApiImpl.getInstance().loginWithPassword(keyValues, lifecycle, observer);
    }

    /**
     * Follows the same chain as password login, but with no input checks and no mobile number
     * saved. It calls ApiClient directly rather than going through AccountApiImpl.
     */
    public void loginWithThirdParty(String openId, String platform, final Observable.Transformer lifecycle) {
        BaseObserver observer = new BaseObserver() {

            @Override
            public void onNext(Object result) {
                handleLogin((RegistLoginResultBean) result);
            }

            public void handleLogin(RegistLoginResultBean result) {
                if (result != null) {
                    BaseFragmentActivity activity = loginView.getHostActivity();
                    String uid = result.uid;
                    PreferenceHelper.putDefault(activity, "total_uid", uid);
                    loadUserInfo(uid, lifecycle);
                } else {
                    loginView.onLoginError(AppUtils.getString(R.string.string_login_failed));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loginView.onLoginError(AppUtils.getErrorMessage(e));
            }
        };

        ApiClient.loginWithThirdParty(openId, platform, lifecycle, observer);
    }

    /**
     * Second step of the chain. A complete profile is saved and the chain moves to
     * loadBodyFatData. An incomplete profile ends it with onLoginResult(false), and a failed
     * request ends it with onLoginError.
     */
    private void loadUserInfo(final String uid, final Observable.Transformer lifecycle) {
        BaseObserver observer = new BaseObserver() {

            @Override
            public void onNext(Object result) {
                handleUserInfo((NetUserBean) result);
            }

            public void handleUserInfo(NetUserBean result) {
                // A profile without sex, birthday or height counts as incomplete
                if (result != null && !TextUtils.isEmpty(result.getSex()) && !TextUtils.isEmpty(result.getBirthday())
                        && !TextUtils.isEmpty(result.getHeight())) {
                    UserEntity entity = new UserEntity();
                    // The guard above already requires sex and height, so of the empty-value
                    // defaults (170, 70.0, 1) only the weight default can apply. Integer.parseInt
                    // throws NumberFormatException on a non-integer height such as "170.5".
                    entity.setUid(String.valueOf(result.getUid())).setRegDate(result.getReg_date())
                            .setBirthday(result.getBirthday()).setImageUri(result.getPersonal_image_url())
                            .setHeight(TextUtils.isEmpty(result.getHeight()) ? 170 : Integer.parseInt(result.getHeight()))
                            .setWeight(TextUtils.isEmpty(result.getWeight()) ? 70.0 : Double.parseDouble(result.getWeight()))
                            .setNickname(result.getNickname())
                            .setSex(TextUtils.isEmpty(result.getSex()) ? 1 : Integer.parseInt(result.getSex()));
                    UserInfoStore.saveUserInfo(entity);
                    // The id is stored under UID, a separate key from total_uid written by the
                    // login step.
                    PreferenceHelper.putDefault(loginView.getHostActivity(), "UID", String.valueOf(result.getUid()));
                    loadBodyFatData(entity, lifecycle);
                } else {
                    loginView.onLoginResult(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loginView.onLoginError(AppUtils.getString(R.string.string_login_failed));
            }
        };

        ApiClient.getUserInfo(uid, lifecycle, observer);
    }

    /**
     * Third step of the chain. In each branch, whether the record is missing, processed or the
     * request fails, the chain goes on to loadIntegral, so body-fat data does not decide the login
     * outcome.
     */
    private void loadBodyFatData(final UserEntity entity, final Observable.Transformer lifecycle) {
        BaseObserver observer = new BaseObserver() {

            @Override
            public void onNext(Object result) {
                handleLastData((LastBodyFatDataBean) result);
            }

            public void handleLastData(LastBodyFatDataBean result) {
                // A record with an empty id is handled the same as no record.
                if (result == null || TextUtils.isEmpty(result.getId())) {
                    loadIntegral(entity.getUid(), lifecycle);
                } else {
                    // Builds the user from the saved profile, with age derived from the birthday
                    // and weight and adc taken from the record. For example, weight "65.8" becomes
                    // 65, and an empty adc becomes 484.
                    User user = new User(1, entity.getSex(), AppUtils.calculateAge(entity.getBirthday()),
                            entity.getHeight(), parseWeight(result.getWeight()), parseAdc(result.getAdc()));
                    WeighResultBuilder.getInstance().setUserInfo(user, null, entity.getUid());

                    BodyFatData bodyFatData = WeighResultBuilder.getInstance().toBodyFatData(result);
                    List<WeighResultData> weighResultData = WeighResultBuilder.getInstance().buildResults(bodyFatData, null);
                    int bodyType = WeighResultBuilder.getInstance().getBodyType();

                    // The health tip, body-type expression, result list and record id are all
                    // stored from this one latest record.
                    BodyFatStore.saveHealthTip(WeighResultBuilder.getInstance().getHealthTip(bodyFatData.getBmi(),
                            bodyFatData.getBfr(), user.getSex(), user.getAge()));
                    BodyFatStore.saveExpression(bodyType);
                    BodyFatStore.saveWeighResults(weighResultData);
                    BodyFatStore.saveLastWeighId(result.getId());

                    loadIntegral(entity.getUid(), lifecycle);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loadIntegral(entity.getUid(), lifecycle);
            }
        };

        ApiClient.getLastBodyFatData(entity.getUid(), lifecycle, observer);
    }

    /**
     * Last step of the chain. It saves points and grade when a result arrives, and reports success
     * to the view even when the result is null or the request fails.
     */
    private void loadIntegral(String uid, final Observable.Transformer lifecycle) {
        BaseObserver observer = new BaseObserver() {

            @Override
            public void onNext(Object result) {
                handleIntegral((IntegralInfoBean) result);
            }

            public void handleIntegral(IntegralInfoBean result) {
                if (result != null) {
                    BodyFatStore.saveIntegral(result.getTotal());
                    BodyFatStore.saveGrade(result.getGrade());
                }
                loginView.onLoginResult(true);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loginView.onLoginResult(true);
            }
        };

        ApiClient.getIntegralInfo(uid, lifecycle, observer);
    }

    /**
     * Checks in order that the old password is present, the old one has at least 6 characters, the
     * new one is present, the new one has at least 6 characters, and the new one differs from the
     * old. The first failure shows its toast and nothing is sent. Unlike isPasswordInvalid, these
     * lengths are not trimmed, so "  abcd " (7 characters) passes here.
     */
    public void changePassword(final String uid, String oldPassword, final String newPassword, final Observable.Transformer lifecycle) {
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtil.show(passwordView.getHostActivity(), AppUtils.getString(R.string.string_old_pwd_empty_hint));
            return;
        }

        if (oldPassword.length() < 6) {
            ToastUtil.show(passwordView.getHostActivity(), AppUtils.getString(R.string.string_old_pwd_length_hint));
            return;
        }

        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.show(passwordView.getHostActivity(), AppUtils.getString(R.string.string_new_pwd_empty_hint));
            return;
        }

        if (newPassword.length() < 6) {
            ToastUtil.show(passwordView.getHostActivity(), AppUtils.getString(R.string.string_new_pwd_length_hint));
            return;
        }

        // equals is case-sensitive, so "Secret1" and "secret1" count as different passwords.
        if (oldPassword.equals(newPassword)) {
            ToastUtil.show(passwordView.getHostActivity(), AppUtils.getString(R.string.string_old_new_pwd_hint));
            return;
        }

        callback = new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                passwordView.onResetPwdSuccess();
            }
        };

        ProgressSubscriber<String> subscriber = new ProgressSubscriber<String>(callback, passwordView.getHostActivity());

        LinkedHashMap<String, String> keyValues = new LinkedHashMap<>();
        keyValues.put("UID", uid);
        keyValues.put("old_pass_word", oldPassword);
        keyValues.put("new_pass_word", newPassword);

        AccountApiImpl.getInstance().changePassword(keyValues, lifecycle, subscriber);
    }

    /**
     * Requests a password-reset code after the phone check. On success the reset view starts its
     * countdown, and the returned string is ignored.
     */
    public void sendResetCode(final String mobile, Observable.Transformer lifecycle) {
        if (isPhoneInvalid(passwordView.getHostActivity(), mobile)) {
            return;
        }

        callback = new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                passwordView.onCountdownStart();
            }
        };

        ProgressSubscriber<String> subscriber = new ProgressSubscriber<String>(callback, passwordView.getHostActivity());

        LinkedHashMap<String, String> keyValues = new LinkedHashMap<>();
        keyValues.put("mobile_number", mobile);

        AccountApiImpl.getInstance().sendResetCode(keyValues, lifecycle, subscriber);
    }

    /**
     * After the phone and code checks, sends both for verification. On success the uid returned by
     * the server goes to the view.
     */
    public void verifyResetCode(final String mobile, String verifyCode, Observable.Transformer lifecycle) {
        if (isPhoneInvalid(passwordView.getHostActivity(), mobile)) {
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.show(passwordView.getHostActivity(), AppUtils.getString(R.string.string_captcha_not_hint));
            return;
        }
        callback = new ResultCallback<RegistLoginResultBean>() {
            @Override
            public void onResult(RegistLoginResultBean result) {
                // A null result gives the view no callback at all.
                if (result != null) {
                    passwordView.onCodeReceived(result.uid);
                }
            }
        };

        ProgressSubscriber<RegistLoginResultBean> subscriber = new ProgressSubscriber<RegistLoginResultBean>(callback, passwordView.getHostActivity());

        LinkedHashMap<String, String> keyValues = new LinkedHashMap<>();
        keyValues.put("mobile_number", mobile);
        keyValues.put("verify_code", verifyCode);

        AccountApiImpl.getInstance().verifyResetCode(keyValues, lifecycle, subscriber);

    }

    /**
     * Sends the new password for uid with no local validation of either value. On success the
     * view's onFindPwdSuccess is called.
     */
    public void resetPassword(String uid, final String newPassword, Observable.Transformer lifecycle) {
        callback = new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                passwordView.onFindPwdSuccess();
            }
        };

        ProgressSubscriber<String> subscriber = new ProgressSubscriber<>(callback, passwordView.getHostActivity());

        LinkedHashMap<String, String> keyValues = new LinkedHashMap<String, String>();
        keyValues.put("new_pass_word", newPassword);
        keyValues.put("UID", uid);

        AccountApiImpl.getInstance().resetPassword(keyValues, lifecycle, subscriber);
    }

    /**
     * Returns true and shows a toast when the number is empty or fails AppUtils.isPhoneNumber;
     * callers stop on true. Emptiness is checked first so that the two cases get different
     * messages.
     */
    private boolean isPhoneInvalid(Activity activity, String value) {
        if (TextUtils.isEmpty(value)) {
            ToastUtil.show(activity, AppUtils.getString(R.string.string_phone_not_hint));
            return true;
        } else if (!AppUtils.isPhoneNumber(value)) {
            ToastUtil.show(activity, AppUtils.getString(R.string.string_phone_format_hint));
            return true;
        }
        return false;
    }

    /**
     * A password is invalid when empty or shorter than 6 characters after trimming. For example, "
     * 12345 " is 7 characters long but trims to 5, so it is rejected.
     */
    private boolean isPasswordInvalid(Activity activity, String value) {
        if (TextUtils.isEmpty(value)) {
            ToastUtil.show(activity, AppUtils.getString(R.string.string_password_not_hint));
            return true;
        } else if (value.trim().length() < 6) {
            ToastUtil.show(activity, AppUtils.getString(R.string.string_password_length_hint));
            return true;
        }
        return false;
    }

    /**
     * Uses "484" when the string is empty, then truncates the parsed double, so "512.9" gives 512.
     * A non-numeric string throws NumberFormatException.
     */
    private int parseAdc(String str) {
        return (int) Double.parseDouble(AppUtils.defaultIfEmpty(str, "484"));
    }

    /**
     * Works like parseAdc but with a default of "0", so a missing weight gives 0 and "65.8" gives
     * 65.
     */
    private int parseWeight(String str) {
        return (int) Double.parseDouble(AppUtils.defaultIfEmpty(str, "0"));
    }
}
