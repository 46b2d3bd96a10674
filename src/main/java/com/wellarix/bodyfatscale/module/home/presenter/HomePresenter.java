/*
 * Drives the home screen's weighing flow: it binds to BleService, pushes the selected user to the
 * scale, turns scale readings into body fat results, and shows and persists those results. setUser
 * builds the scale-side User. confirmUser then fetches the last server record, shows it and calls
 * onDeviceReady to sync the scale. Stable weights update that User, and an ADC report leads to
 * computeBodyFatFromAdc, which runs the calculator off the main thread. The calculator result and
 * the scale's own body fat data both end in saveAndDisplay. The fields user, users, uid and
 * lastWeight are shared across these calls, and refresh clears view and activity, so it has to be
 * the last call made.
 */
package com.wellarix.bodyfatscale.module.home.presenter;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.api.ApiClient;
import com.wellarix.bodyfatscale.entity.net.IntegralInfoBean;
import com.wellarix.bodyfatscale.entity.net.LastBodyFatDataBean;
import com.wellarix.bodyfatscale.entity.other.BodyFatData;
import com.wellarix.bodyfatscale.entity.other.User;
import com.wellarix.bodyfatscale.entity.other.UserEntity;
import com.wellarix.bodyfatscale.entity.other.WeighResultData;
import com.wellarix.bodyfatscale.entity.other.WeightData;
import com.wellarix.bodyfatscale.module.ble.contract.BleEventListener;
import com.wellarix.bodyfatscale.module.ble.presenter.BleDevicePresenter;
import com.wellarix.bodyfatscale.module.ble.util.BleMessage;
import com.wellarix.bodyfatscale.module.home.HomeActivity;
import com.wellarix.bodyfatscale.module.home.analysis.HomeConstants;
import com.wellarix.bodyfatscale.module.home.analysis.ResultFormatter;
import com.wellarix.bodyfatscale.module.home.analysis.WeighResultBuilder;
import com.wellarix.bodyfatscale.module.home.analysis.WeighResultPresenter;
import com.wellarix.bodyfatscale.module.home.contract.BodyFatContract;
import com.wellarix.bodyfatscale.other.BaseObserver;
import com.wellarix.bodyfatscale.service.BleService;
import com.wellarix.bodyfatscale.storage.BodyFatStore;
import com.wellarix.bodyfatscale.storage.UserInfoStore;
import com.wellarix.bodyfatscale.util.AppUtils;
import com.wellarix.bodyfatscale.util.Logger;
import com.wellarix.bodyfatscale.view.dialog.LoadingDialog;
import com.umeng.socialize.utils.SocializeUtils;

import app.bodyfat.calc.BodyFatCalculator;
import app.bodyfat.data.BodyFatData2;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

public class HomePresenter implements BleEventListener, BodyFatContract.BodyFatView, WeighResultPresenter.IntegralCallback {

    private static final String TAG = HomePresenter.class.getSimpleName();

    /**
     * Set by connect and passed to WeighResultPresenter.saveUser with each saved measurement.
     */
    private String deviceAddress;
    /**
     * The scale-side user built by setUser; computeBodyFatFromAdc, saveAndDisplay and onWeightData
     * read it without a null check.
     */
    private User user;
    /**
     * The user list sent to the scale; setUser resets it to hold just the current user.
     */
    private List<User> users = new ArrayList<>();
    /**
     * Null until onServiceConnected runs and again after a disconnect; every BLE call checks it
     * first.
     */
    private BleService bleService;
    private HomeActivity activity;
    private BodyFatContract.BodyFatPresenter view;
    private LoadingDialog progressDialog;
    /**
     * Created on the first saveAndDisplay call and reused after that.
     */
    private WeighResultPresenter measurementProcessor;
    //默认ADC值
    private int defaultAdc = 484;
    /**
     * The pending confirmUser request; cancelRequest cancels only this one, not the calculation.
     */
    private Subscription subscription;
    //体脂计算，refresh 时取消
    private Subscription calculation;
    //用于判断是不是相同用户的
    private String uid = "";
    //上一次测量时的体重
    private double lastWeight;

    /**
     * Binding is asynchronous, so bleService stays null for a while and any onDeviceReady call
     * made before the connection does nothing.
     */
    public HomePresenter(HomeActivity activity) {
        this.activity = activity;
        this.view = activity;
        view.attachView(this);
        progressDialog = new LoadingDialog(activity);
        BleService.bind(activity, bleConnection);
    }

    /**
     * After this returns, view and activity are null and the other methods, which use them, must
     * not be called.
     */
    @Override
    public void refresh() {
        // Teardown order: the pending request and calculation are cancelled before view and
        // activity are cleared, so a late response is less likely to reach a null view.
        cancelRequest();
        if (calculation != null) {
            calculation.unsubscribe();
        }
        if (bleConnection != null) {
            BleService.unbind(activity, bleConnection);
        }
        BleService.stop(activity);
        view = null;
        activity = null;
    }

    /**
     * On connection this presenter becomes the service's listener, which is how the
     * BleEventListener callbacks start arriving.
     */
    private ServiceConnection bleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bleService = ((BleService.LocalBinder) service).getService();
            bleService.setListener(HomePresenter.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleService = null;
        }
    };

    @Override
    public void connect(BluetoothDevice device) {
        // A null device is ignored; otherwise its address is kept for later saves.
        if (device != null) {
            deviceAddress = device.getAddress();
            BleService.launch(activity, device);
        }
    }

    @Override
    public void setUser(UserEntity user) {
        // A null user changes nothing, including what the view shows.
        if (user != null) {
            // 头像
            view.showAvatar(user.getImageUri());
            view.showNickname(user.getNickname());
            // 用户信息
            User scaleUser = new User();
            // The ADC starts at defaultAdc until showDeviceInfo parses a value from the scale.
            scaleUser.setAdc(defaultAdc);
            // The weight is cut to an int, so 65.8 becomes 65.
            scaleUser.setWeight((int) user.getWeight());
            scaleUser.setHeight(user.getHeight());
            scaleUser.setSex(user.getSex());
            int age = AppUtils.calculateAge(user.getBirthday());
            scaleUser.setAge(age);
            Logger.error("okh", "user:" + scaleUser.toString());
            // Stored body fat data is wiped only when a previous user exists and the uid changes;
            // the very first call never clears. Integral and grade are read before clearAll and
            // written back, so they survive the wipe.
            if (this.user != null && !uid.equals(user.getUid())) {
                String grade = getLocalizedGrade();
                String integral = getSavedIntegral();
                BodyFatStore.clearAll();
                BodyFatStore.saveIntegral(integral);
                BodyFatStore.saveGrade(grade);
            }
            uid = user.getUid();
            // The scale user always gets id 1, and the list is rebuilt around this one object.
            scaleUser.setId(1);
            this.user = scaleUser;
            users.clear();
            users.add(this.user);
        }
    }

    private String getSavedIntegral() {
        // An empty stored integral shows as "0".
        return TextUtils.isEmpty(BodyFatStore.loadIntegral()) ? "0" : BodyFatStore.loadIntegral();
    }

    @Override
    public void showCachedResults() {
        // Restores the screen from stored data without any network call; sex defaults to 1 when no
        // user is stored.
        List<WeighResultData> results = ResultFormatter.getWeighResults();
        String healthTip = ResultFormatter.getLocalizedHealthTip();
        String integral = getSavedIntegral();
        String grade = getLocalizedGrade();
        int bodyType = BodyFatStore.loadExpression();
        UserEntity user = UserInfoStore.loadUserInfo();
        view.showGrade(grade);
        view.showIntegral(integral);
        if (results != null && results.size() > 0) {
            // The first result's number, minus "kg", becomes lastWeight; for example "62.4kg"
            // gives 62.4, and an empty number gives 0.
            setLastWeight(!TextUtils.isEmpty(results.get(0).getNumber()) ? Double.parseDouble(results.get(0).getNumber().replace("kg", "")) : 0);
            // hasResult is false because these are cached values, not a new measurement.
            showResult(user != null ? user.getSex() : 1, results, healthTip, bodyType, false);
        } else {
            showDefaultResult(user != null ? user.getSex() : 1);
        }
        if (user != null) {
            view.showNickname(user.getNickname());
            view.showAvatar(user.getImageUri());
        }
    }

    private String getLocalizedGrade() {
        return ResultFormatter.getLocalizedIntegration();
    }

    @Override
    public void confirmUser(final UserEntity user, BodyFatContract.ConfirmCallback callback) {
        progressDialog.show();
        BaseObserver observer = new BaseObserver() {
            @Override
            public void onNext(Object resp) {
                LastBodyFatDataBean bean = (LastBodyFatDataBean) resp;
                handleBean(bean);
            }

            public void handleBean(LastBodyFatDataBean bean) {
                // A record with an empty id counts as no history.
                if (bean != null && !TextUtils.isEmpty(bean.getId())) {
                    String weight = bean.getWeight();
                    String adc = bean.getAdc();
                    // The record's weight and ADC strings are parsed and truncated; a missing ADC
                    // falls back to "484" and a missing weight to "0".
                    User localUser = new User(1, user.getSex(), AppUtils.calculateAge(user.getBirthday()), user.getHeight(), parseWeight(weight), parseAdc(adc));
                    WeighResultBuilder.getInstance().setUserInfo(localUser, null, user.getUid());
                    BodyFatData data = WeighResultBuilder.getInstance().toBodyFatData(bean);
                    setLastWeight(data.getWeight());
                    List<WeighResultData> results = WeighResultBuilder.getInstance().buildResults(data, null);
                    int expression = WeighResultBuilder.getInstance().getBodyType();
                    String healthTip = WeighResultBuilder.getInstance().getHealthTip(data.getBmi(), data.getBfr(), localUser.getSex(), localUser.getAge());
                    // The display step is skipped when refresh has already cleared the view, but
                    // the results are still saved below.
                    if (view != null) {
                        view.showResults(results, false);
                        view.showHealthTip(healthTip);
                        // The third result's number is used for the body type, so buildResults
                        // must return at least three entries.
                        showWeighResult(user.getSex(), expression, results.get(2).getNumber());
                    }
                    saveResult(results, healthTip, expression);
                    BodyFatStore.saveLastWeighId(bean.getId());
                } else {
                    //没历史数据则清除本地数据
                    clearSavedData();
                    showDefaultResult(user.getSex());
                    setLastWeight(0);
                }
                progressDialog.dismiss();
                onDeviceReady();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                setLastWeight(0);
                progressDialog.dismiss();
                clearSavedData();
                showDefaultResult(user.getSex());
                onDeviceReady();
            }
        };
        // Cancelling first means that only the newest request's response is applied.
        cancelRequest();
        subscription = ApiClient.getLastBodyFatData(user.getUid(), observer);
    }

    private void setLastWeight(double weight) {
        lastWeight = weight;
    }

    /**
     * Resets the stored results, tip, expression (set to 3) and last weigh id; the integral and
     * grade are left as they are.
     */
    private void clearSavedData() {
        BodyFatStore.saveWeighResults(null);
        BodyFatStore.saveHealthTip("");
        BodyFatStore.saveExpression(3);
        BodyFatStore.saveLastWeighId("");
    }

    private int parseAdc(String adc) {
        // The string is parsed as a double and truncated, so "512.9" becomes 512.
        return (int) Double.parseDouble(getStringOrDefault(adc, "484"));
    }

    private int parseWeight(String weight) {
        return (int) Double.parseDouble(getStringOrDefault(weight, "0"));
    }

    private void cancelRequest() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Shows empty results, the default tip and body type 4 with an empty value; it does nothing
     * when the view is null.
     */
    private void showDefaultResult(int sex) {
        if (view != null) {
            List<WeighResultData> results = WeighResultBuilder.getInstance().createEmptyResults();
            view.showResults(results, false);
            view.showHealthTip(HomeConstants.HEALTH_TIP_DEFAULT);
            showWeighResult(sex, 4, "");
        }
    }

    @Override
    public void onDeviceReady() {
        // Sends power-off, the user list, the current user and a status request to the scale,
        // then sets mode 0. This does nothing until the service is bound.
        if (bleService != null) {
            bleService.powerOff();
            bleService.setUsers(users);
            bleService.syncUser(user);
            bleService.requestStatus();
            bleService.setMode((byte) 0);
        }
    }

    @Override
    public void startMeasure() {
        if (bleService != null) {
            bleService.startHeartbeat();
        }
    }

    @Override
    public void stopMeasure() {
        if (bleService != null) {
            bleService.stopHeartbeat();
        }
    }

    @Override
    public void computeBodyFat(final BodyFatData data) {
        SocializeUtils.safeShowDialog(progressDialog);
        // The calculation runs on the io scheduler and the result is delivered on the main thread,
        // where the view is updated.
        calculation = Observable.just(data)
                .map(new Func1<BodyFatData, BodyFatData2>() {
                    @Override
                    public BodyFatData2 call(BodyFatData data) {
                        // An error calculate throws reaches onError, which reports a miscalculation.
                        return BodyFatCalculator.calculate(data.getSex(), data.getAge(), data.getWeight(), data.getHeight(), data.getAdc());
                    }
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onNext(Object result) {
                        applyResult((BodyFatData2) result);
                    }

                    public void applyResult(BodyFatData2 result) {
                        // The dialog is closed before any check, so it closes on every outcome.
                        SocializeUtils.safeCloseDialog(progressDialog);
                        if (result != null) {
                            data.setBmi(result.getBmi());
                            data.setBfr(result.getBodyFatRate());
                            data.setSfr(result.getSubcutaneousFatRate());
                            data.setUvi(result.getVisceralFatIndex());
                            data.setRom(result.getMuscleRate());
                            data.setBmr(result.getBasalMetabolicRate());
                            data.setBm(result.getBoneMass());
                            data.setVwc(result.getMoisture());
                            data.setBodyAge(result.getPhysicalAge());
                            data.setPp(result.getProteinRate());
                            Logger.error("okhj", "===" + data.toString());
                            //Should Re-measure
                            if (data.getWeight() > 0 && data.getBmi() <= 0) {
                                // A positive weight with a non-positive BMI, for example 60 kg
                                // with BMI 0, shows the miscalculation notice and nothing is
                                // saved.
                                view.onNotice(AppUtils.getString(R.string.string_miscalculation));
                            } else {
                                saveAndDisplay(data);
                            }
                        } else {
                            view.onNotice(AppUtils.getString(R.string.string_miscalculation));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        SocializeUtils.safeCloseDialog(progressDialog);
                        view.onNotice(AppUtils.getString(R.string.string_miscalculation));
                    }
                });
    }

    @Override
    public void computeBodyFatFromAdc(int adc, double weight) {
        // Age, sex and height come from the current scale user, and adc and weight come from the
        // caller.
        BodyFatData data = new BodyFatData();
        data.setAdc(adc);
        data.setWeight(weight);
        // Reads user without a null check, so setUser must have run before any weight arrives.
        data.setAge(user.getAge());
        data.setSex(user.getSex());
        data.setHeight(user.getHeight());
        computeBodyFat(data);
    }

    @Override
    public void resyncUsers() {
        // Calls user.toString, so setUser must have run before this.
        Logger.error("okh", "user:" + user.toString());
        onDeviceReady();
    }

    /**
     * 是否称稳定,稳定显示"等待计算中"
     * 称不稳定
     * 收到体重为0则重新从新开始称
     */
    @Override
    public void onWeightData(final WeightData data) {
        // A weight of zero or less restarts scanning; any other weight is shown live with the kg
        // unit.
        if (data.getWeight() <= 0) {
            view.startScan();
        } else {
            String weight = data.getWeight() + AppUtils.getString(R.string.string_unit_kg);
            view.showWeightText(false, weight);
            // On a stable reading the user is removed and added back with the new truncated
            // weight, for example 70.6 becoming 70, so the list sent to the scale carries the
            // current weight.
            if (data.isStable()) {
                logMessage(data.toString());
                users.remove(user);
                user.setWeight((int) data.getWeight());
                users.add(user);
                //延时显示等待计算中
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The posted task sleeps 500 ms on the handler's looper thread before the
                        // "figuring" text replaces the weight.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        view.showWeightText(true, AppUtils.getString(R.string.string_be_figuring));
                    }
                });
            }
        }
    }
    
    @Override
    public void onSettingsStatus(BleMessage.BleCommandResult resp) {
        // Only UNSTABLE, ADC_ERROR and UNKNOWN show a notice to the user; every other status is
        // only logged.
        switch (resp) {
            case NORMAL:
                Logger.error(TAG, "==正常==");
                break;
            case LOW_POWER:
                Logger.error(TAG, "==低功耗==");
                break;
            case LOW_VOLTAGE:
                Logger.error(TAG, "==低电压==");
                break;
            case ERROR:
                Logger.error(TAG, "==超载==");
                break;
            case TIME_OUT:
                Logger.error(TAG, "==超时==");
                break;
            case UNSTABLE:
                view.onNotice(AppUtils.getString(R.string.string_do_not_say_to_stable));
                Logger.error(TAG, "==称不稳定==");
                break;
            case SET_UNIT_SUCCESS:
                Logger.error(TAG, "==设置单位成功==");
                break;
            case SET_UNIT_FAILED:
                Logger.error(TAG, "==设置单位失败==");
                break;
            case SET_TIME_SUCCESS:
                Logger.error(TAG, "==设置时间成功==");
                break;
            case SET_TIME_FAILED:
                Logger.error(TAG, "==设置时间失败==");
                break;
            case SET_USER_SUCCESS:
                Logger.error(TAG, "==设置用户成功==");
                break;
            case SET_USER_FAILED:
                Logger.error(TAG, "==设置用户失败==");
                break;
            case UPDATE_USER_LIST_SUCCESS:
                Logger.error(TAG, "更新用户列表成功");
                break;
            case UPDATE_USER_LIST_FAILED:
                Logger.error(TAG, "更新用户列表失败");
                break;
            case UPDATE_USER_SUCCESS:
                Logger.error(TAG, "==更新用户成功==");
                break;
            case UPDATE_USER_FAILED:
                Logger.error(TAG, "==更新用户失败==");
                break;
            case NO_HISTORY:
                Logger.error(TAG, "==没有历史数据==");
                break;
            case HISTORY_START_SEND:
                Logger.error(TAG, "历史数据开始发送");
                break;
            case HISTORY_SEND_OVER:
                Logger.error(TAG, "历史数据发送完毕");
                break;
            case NO_MATCH_USER:
                Logger.error(TAG, "==没有匹配的用户==");
                break;
            case ADC_ERROR:
                Logger.error(TAG, "==ADC_ERROR==");
                view.onNotice(AppUtils.getString(R.string.string_measurement_error));
                break;
            case UNKNOWN:
                Logger.error(TAG, "==UNKNOWN==");
                view.onNotice(AppUtils.getString(R.string.string_measurement_error));
                break;
        }
    }

    @Override
    public void showDeviceInfo(int type, String content) {
        // INFO_ADC is the only type that does more than log, because it starts the body fat
        // calculation.
        switch (type) {
            case BleDevicePresenter.INFO_VERSION:
                logMessage(activity.getString(R.string.ble_version, content));
                break;
            case BleDevicePresenter.INFO_MCU_DATE:
                logMessage(activity.getString(R.string.mcu_date, content));
                break;
            case BleDevicePresenter.INFO_MCU_TIME:
                logMessage(activity.getString(R.string.mcu_time, content));
                break;
            case BleDevicePresenter.INFO_USER_ID:
                logMessage(activity.getString(R.string.user_id, content));
                break;
            case BleDevicePresenter.INFO_ADC:
                logMessage(activity.getString(R.string.adc, content));
                // Content "520" gives adc 520 on the user's list entry. Non-numeric content leaves
                // the list unchanged and the calculation uses defaultAdc.
                int adc = defaultAdc;
                try {
                    adc = Integer.parseInt(content);
                    // indexOf relies on User equality; when the user is not found, it is appended
                    // with the new ADC.
                    int index = users.indexOf(user);
                    if (index != -1) {
                        User localUser = users.get(index);
                        localUser.setAdc(adc);
                    } else {
                        user.setAdc(adc);
                        users.add(user);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The body fat is computed with the ADC just parsed, or defaultAdc when it is not a number.
                view.scheduleCalculation(adc);
                break;
        }
    }

    @Override
    public void onBodyFatData(boolean isHistory, final BodyFatData data) {
        if (data.getWeight() <= 0) {
            view.onNotice(AppUtils.getString(R.string.string_measurement_error));
        } else if (data.getBmi() <= 0 || data.getAdc() > 1000) {
            view.onNotice(AppUtils.getString(R.string.string_measurement_error));
        } else if (!AppUtils.isNetworkAvailable(activity)) {
            view.onNotice(AppUtils.getString(R.string.string_network_nterrupt_hint));
        } else {
            Logger.error("tag", "isHistory==" + isHistory);
            // With lastWeight at 60.0, a new 61.5 (difference 1.5) is saved, while 62.0
            // (difference 2.0) goes to chooseDataOwner. A lastWeight of 0 means no earlier weight,
            // so the data is saved directly.
            if (lastWeight > 0 && Math.abs(lastWeight - data.getWeight()) >= 2) {
                view.chooseDataOwner(data);
            } else {
                saveAndDisplay(data);
            }
        }
    }

    private void saveAndDisplay(final BodyFatData data) {
        // Age, sex and height are overwritten from the current user, so data from the scale or the
        // calculator is always stored against this user.
        data.setAge(user.getAge());
        data.setSex(user.getSex());
        data.setHeight(user.getHeight());
        Logger.error("tag", data.toString());
        if (measurementProcessor == null) {
            measurementProcessor = new WeighResultPresenter(activity);
            // Registering the callback is how onIntegralLoaded receives point updates after a
            // save.
            measurementProcessor.setIntegralCallback(this);
        }
        measurementProcessor.saveUser(user, deviceAddress, uid);
        measurementProcessor.fetchResults(data, new WeighResultPresenter.ResultCallback() {
            @Override
            public void onSuccess(List<WeighResultData> results) {
                String healthTip = measurementProcessor.buildSummary(data.getBmi(), data.getBfr(), user.getSex(), user.getAge());
                int bodyType = measurementProcessor.getBodyType();
                showResult(user.getSex(), results, healthTip, bodyType, true);
                saveResult(results, healthTip, bodyType);
                // lastWeight is updated only after a successful save, so a failed save keeps the
                // previous weight as the reference for the two-unit check.
                setLastWeight(data.getWeight());
            }

            @Override
            public void onFailure(String message) {
                // A failure only shows the message; nothing is shown or stored as a result.
                view.onNotice(message);
            }
        });
    }

    /**
     * Shared by the cached and live paths; like confirmUser, it reads the third result and needs
     * at least three entries.
     */
    private void showResult(int sex, List<WeighResultData> results, String healthTip, int bodyType, boolean hasResult) {
        view.showResults(results, hasResult);
        view.showHealthTip(healthTip);
        showWeighResult(sex, bodyType, results.get(2).getNumber());
    }

    /**
     * Writes the same stored values that clearSavedData resets.
     */
    private void saveResult(List<WeighResultData> results, String healthTip, int bodyType) {
        BodyFatStore.saveHealthTip(healthTip);
        BodyFatStore.saveExpression(bodyType);
        BodyFatStore.saveWeighResults(results);
    }

    @Override
    public void onDeviceStateChanged(int state, BluetoothDevice device) {
        view.connectDevice(state, device);
    }

    private void logMessage(String message) {
        Logger.error("tag==", message);
    }

    private String getCurrentTimeKey() {
        return AppUtils.getCurrentTime();
    }

    @Override
    public void onIntegralLoaded(IntegralInfoBean response) {
        if (response != null) {
            view.showIntegral(response.getTotal());
            view.showGrade(ResultFormatter.localizeString(response.getGrade()));
            BodyFatStore.saveIntegral(response.getTotal());
            BodyFatStore.saveGrade(response.getGrade());
        }
    }

    private String getStringOrDefault(String text, String defaultValue) {
        return AppUtils.defaultIfEmpty(text, defaultValue);
    }

    private void showWeighResult(int sex, int bodyType, String value) {
        // The body type code is derived from sex, body type and the third result's value, and the
        // display name is then looked up from that code.
        int bodyTypeCode = ResultFormatter.getBodyTypeCode(sex, bodyType, value);
        String bodyTypeName = ResultFormatter.getBodyTypeName(bodyTypeCode);
        view.showBodyType(bodyTypeCode, bodyTypeName);
    }

}
