/*
 * Runs the home screen of a Bluetooth scale app: it scans for devices, connects to one, shows live
 * weight text and then body-fat results, and opens other screens from its buttons. Presenters
 * created in initBefore hand themselves back through attachView and onData, and this activity then
 * both drives them and receives their view callbacks. Delayed work goes through MessageHandler:
 * stopping the scan after 5 s, showing results after 200 ms, calculating 8 s after an ADC value
 * arrives, and restarting measurement 3 s after a connect. The methods share state in bleDevice,
 * scanEntities, lastWeight, currentPosition and jumpingBeans. Local broadcasts add users, update
 * users, or close the screen.
 */
package com.wellarix.bodyfatscale.module.home;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.base.activity.ParentBaseActivity;
import com.wellarix.bodyfatscale.ble_library.RssiConverter;
import com.wellarix.bodyfatscale.ble_library.scanner.ScanRecord;
import com.wellarix.bodyfatscale.entity.other.BodyFatData;
import com.wellarix.bodyfatscale.entity.other.ScanEntity;
import com.wellarix.bodyfatscale.entity.other.UserEntity;
import com.wellarix.bodyfatscale.entity.other.WeighResultData;
import com.wellarix.bodyfatscale.module.ble.contract.ScanContract;
import com.wellarix.bodyfatscale.module.ble.presenter.ScanPresenter;
import com.wellarix.bodyfatscale.module.ble.view.ScanActivity;
import com.wellarix.bodyfatscale.module.historical_record.HistoricalRecordActivity;
import com.wellarix.bodyfatscale.module.home.adapter.HeadAdapter;
import com.wellarix.bodyfatscale.module.home.contract.BodyFatContract;
import com.wellarix.bodyfatscale.module.home.contract.ReactContract;
import com.wellarix.bodyfatscale.module.home.presenter.HomePresenter;
import com.wellarix.bodyfatscale.module.home.presenter.UserPortraitPresenter;
import com.wellarix.bodyfatscale.module.rn.RNManagerActivity;
import com.wellarix.bodyfatscale.module.rn.ReactNativeManager;
import com.wellarix.bodyfatscale.other.CircleBorderTransform;
import com.wellarix.bodyfatscale.storage.PreferenceHelper;
import com.wellarix.bodyfatscale.storage.UserInfoStore;
import com.wellarix.bodyfatscale.util.ActivityStack;
import com.wellarix.bodyfatscale.util.ActivityUtil;
import com.wellarix.bodyfatscale.util.AppUtils;
import com.wellarix.bodyfatscale.util.Logger;
import com.wellarix.bodyfatscale.util.StatusBarUtil;
import com.wellarix.bodyfatscale.view.HeadItemDecoration;
import com.wellarix.bodyfatscale.view.NotifyingScrollView;

import net.frakbot.jumpingbeans.JumpingBeans;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity implements the scan view, body-fat and React callback interfaces itself, so every
 * presenter talks to this one object both to register and to report results.
 */
public class HomeActivity extends ParentBaseActivity implements View.OnClickListener, GravitySnapHelper.SnapListener,
        ScanContract.ScanView, BodyFatContract.BodyFatPresenter, ReactContract.ReactPresenter {
    /**
     * Local broadcast action for adding a user. The user travels in the KEY_ADD_USER extra, which
     * ACTION_UPDATE_USER_INFO also reads.
     */
    public static final String ACTION_ADD_USER = "action_add_user";
    public static final String KEY_ADD_USER = "key_add_user";

    /**
     * Receiving this action makes the receiver finish HomeActivity through ActivityStack.
     */
    public static final String ACTION_PWD_RESET_CLOSE_SERVICE = "action_pwd_reset_close_service";

    public static final String ACTION_UPDATE_USER_INFO =  "update_user_info_action";

    /**
     * Passed to DataDistributionActivity.startForResult in chooseDataOwner and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_BODY_FAT = 0x0418;
    /**
     * Labels for the photo dialog. The tapped index goes unchanged to pickPhoto as its first
     * argument.
     */
    private static final String[] photoNames = AppUtils.getStringArray(R.array.photos);
    /**
     * Indexed by fixed position: 0 at start and after connect state 3, 1 when a device is
     * selected, 2 after connect state 1 and at result, notice or scan resets, 3 after connect
     * state 2 and the first weight text. updateConnectionState picks the icon by comparing against
     * entries 0 and 2.
     */
    private static final String[] connectionStates = AppUtils.getStringArray(R.array.connection_state);
    /**
     * Shared by showPortrait and showAvatar, so both load the head image with the same crop,
     * default image and cache policy.
     */
    private RequestOptions headOptions = new RequestOptions().centerCrop().placeholder(R.drawable.imgs_icondefaulthead)
            .error(R.drawable.imgs_icondefaulthead)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

    private ImageView headImageView;
    private TextView chartText;
    private TextView weightText;
    private TextView weightRecordText;
    private TextView integralText;
    private ViewSwitcher viewSwitcher;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private AppCompatImageButton reportButton;
    private AppCompatTextView bleIconView;
    private AppCompatTextView expressionView;
    private TextView nameText;
    private TextView gradeText;
    private TextView connectionStateText;
    private TextView healthAdviceText;
    private ImageButton addButton;
    private ImageButton settingsButton;
    private NotifyingScrollView scrollView;
    private RecyclerView headRecyclerView;
    private LinearLayoutManager headLayoutManager;

    /**
     * Matched with the transparent status bar in initData and refreshNotifications.
     */
    private View offsetView;
    private MessageHandler messageHandler;
    /**
     * Set only through attachView(BodyFatView). Null until HomePresenter calls back in initBefore.
     */
    private BodyFatContract.BodyFatView homePresenter;
    private ScanContract.ScanController bleScanPresenter;
    private ReactContract.ReactView userHeadPresenter;
    /**
     * Null until updateConnectionState first takes its animated branch. setBleAnimationRunning
     * skips the call while it is null.
     */
    private AnimationDrawable bleIconAnimationDrawable;
    /**
     * Both icons are loaded once per activity and reused, so updateConnectionState resets their
     * bounds each time it attaches one.
     */
    private Drawable bleIconSelector = AppUtils.getResources().getDrawable(R.drawable.selector_ble_icon);
    private Drawable bleIconAnimation = AppUtils.getResources().getDrawable(R.drawable.home_ble_icon_animation);
    /**
     * The device last chosen or connected. Cleared by connect state 3 and passed, possibly null,
     * to ScanActivity and the React screens.
     */
    private BluetoothDevice bleDevice;
    private LocalBroadcastManager localBroadcastManager;
    private InteriorBroadcastReceiver interiorReceiver;

    /**
     * Results from the current scan. Each device is kept once by equality, and the list is sorted
     * when the scan stops so the first entry can be chosen.
     */
    private List<ScanEntity> scanEntities = new ArrayList<>();

    private JumpingBeans jumpingBeans;
    /**
     * Index of the head item snapped to the start. Changed by onSnap and scrollHeadBy, and reset
     * to 0 when new results replace the adapter items.
     */
    private int currentPosition = 0;
    /**
     * Numeric value of the last weight text. It stays 0 until one is parsed, and calculateBodyFat
     * refuses to compute while it is not positive.
     */
    private double lastWeight;
    private HeadAdapter headAdapter;

    /**
     * True for 2 seconds after the first back press. A second press within that window exits the
     * app.
     */
    private boolean backPressedOnce = false;
    /**
     * Body type code from showBodyType. It starts at 1 and is sent to the React screen when the
     * expression view is tapped.
     */
    private int expressionLevel = 1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    /**
     * 注册广播
     */
    private void registerReceivers() {
        // Registers with LocalBroadcastManager, so only broadcasts sent inside this app process
        // reach the receiver. onDestroy unregisters the same instance.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        interiorReceiver = new InteriorBroadcastReceiver();
        IntentFilter interiorFilter = new IntentFilter();
        interiorFilter.addAction(ACTION_ADD_USER);
        interiorFilter.addAction(ACTION_PWD_RESET_CLOSE_SERVICE);
        interiorFilter.addAction(ACTION_UPDATE_USER_INFO);
        localBroadcastManager.registerReceiver(interiorReceiver, interiorFilter);
    }

    /**
     * 注销广播
     */
    private void unregisterReceivers() {
        localBroadcastManager.unregisterReceiver(interiorReceiver);
    }

    @Override
    protected void initBefore() {
        // Each presenter is handed this activity and calls back into its attachView or onData
        // methods. Those callbacks are the only place homePresenter, bleScanPresenter and
        // userHeadPresenter are assigned, so they must exist before initData or any click uses
        // them.
        new ScanPresenter(this);
        new UserPortraitPresenter(this);
        new HomePresenter(this);
        messageHandler = new MessageHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        registerReceivers();
        // Asks the shared ReactNativeManager for its instance manager with this application and
        // activity. onBackPressed releases that manager before exiting.
        ReactNativeManager.getInstance().getReactInstanceManager(this.getApplication(), this);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews() {
        offsetView = StatusBarUtil.findView(this, R.id.view_need_offset);
        addButton = StatusBarUtil.findView(this, R.id.ib_add);
        settingsButton = StatusBarUtil.findView(this, R.id.ib_settings);
        healthAdviceText = StatusBarUtil.findView(this, R.id.tv_health_advice);
        weightRecordText = StatusBarUtil.findView(this, R.id.tv_weight);
        chartText = StatusBarUtil.findView(this, R.id.tv_chart);
        nameText = StatusBarUtil.findView(this, R.id.tv_name);
        gradeText = StatusBarUtil.findView(this, R.id.tv_grade);
        integralText = StatusBarUtil.findView(this, R.id.tv_integral);
        headImageView = StatusBarUtil.findView(this, R.id.iv_head);
        reportButton = StatusBarUtil.findView(this, R.id.btn_report);
        headRecyclerView = StatusBarUtil.findView(this, R.id.head_recycler_view);
        // Head items scroll horizontally. The snap helper aligns them to the start and reports
        // each snapped position to onSnap, which keeps currentPosition in step with swipes.
        headLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        headRecyclerView.setLayoutManager(headLayoutManager);
        GravitySnapHelper headSnapHelper = new GravitySnapHelper(Gravity.START, false, this);
        headSnapHelper.attachToRecyclerView(headRecyclerView);
        HeadItemDecoration headItemDecoration = new HeadItemDecoration(this, LinearLayoutManager.HORIZONTAL);
        // Puts 15 dp between head items.
        headItemDecoration.setSpacing(AppUtils.dp2px(15));
        headRecyclerView.addItemDecoration(headItemDecoration);
        leftButton = StatusBarUtil.findView(this, R.id.ib_left);
        rightButton = StatusBarUtil.findView(this, R.id.ib_right);
        bleIconView = StatusBarUtil.findView(this, R.id.tv_ble_icon);
        expressionView = StatusBarUtil.findView(this, R.id.tv_expression);
        connectionStateText = StatusBarUtil.findView(this, R.id.tv_connection_state);
        viewSwitcher = StatusBarUtil.findView(this, R.id.view_switcher);
        weightText = StatusBarUtil.findView(this, R.id.tv_zoom_weight);
        scrollView = StatusBarUtil.findView(this, R.id.nested_scrollview);
        // 滚动时淡出连接状态和顶部按钮
        scrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl,
                                        int oldt) {
                // Fade distances in pixels. With dp2px(100) at 300 px, a scroll of t = 150 gives
                // the state text alpha 1 - 150/300 = 0.5.
                float headerHeight = AppUtils.dp2px(100);
                float buttonHeight = AppUtils.dp2px(160);
                if (t <= headerHeight) {
                    connectionStateText.setAlpha(1 - t / headerHeight);
                } else {
                    connectionStateText.setAlpha(0.0f);
                }
                // Buttons fade over 160 dp. Past that they become GONE as well as transparent, so
                // they take no taps while hidden.
                if (t < buttonHeight) {
                    float buttonFade = t / buttonHeight;
                    addButton.setAlpha(1 - buttonFade);
                    settingsButton.setAlpha(1 - buttonFade);
                    addButton.setVisibility(View.VISIBLE);
                    settingsButton.setVisibility(View.VISIBLE);
                } else {
                    addButton.setAlpha(0.0f);
                    settingsButton.setAlpha(0.0f);
                    addButton.setVisibility(View.GONE);
                    settingsButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_home;
    }

    @Override
    public void initData() {
        ActivityUtil.setup(this);
        // Starts with the icon and text of state 0 before any device is known.
        updateConnectionState(connectionStates[0]);
        // Cached results are shown first, and then the stored user is handed to the presenter.
        homePresenter.showCachedResults();
        homePresenter.setUser(UserInfoStore.loadUserInfo());
        com.jaeger.library.StatusBarUtil.setTransparentForImageView(this, offsetView);
        // Child 0 holds the results list and child 1 the zoomed weight text. Other methods switch
        // between them to track the measurement.
        viewSwitcher.setDisplayedChild(0);
        // The transparent status bar is applied once more after 1000 ms on the same offset view.
        offsetView.postDelayed(new Runnable() {
            @Override
            public void run() {
                com.jaeger.library.StatusBarUtil.setTransparentForImageView(HomeActivity.this, offsetView);
            }
        }, 1000);
        // Passing null starts the scan controller without a chosen device; its scan
        // manager is set up here.
        bleScanPresenter.onStart(null);
    }

    @Override
    public void onAfterCreate() {
        super.onAfterCreate();
        // Every clickable view routes to onClick below, which tells them apart by view id.
        weightRecordText.setOnClickListener(this);
        chartText.setOnClickListener(this);
        integralText.setOnClickListener(this);
        addButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        headImageView.setOnClickListener(this);
        bleIconView.setOnClickListener(this);
        expressionView.setOnClickListener(this);
    }

    @Override
    public void onSnap(int position) {
        // Keeps the arrow buttons starting from the item the user last swiped to.
        currentPosition = position;
    }

    @Override
    public void onClick(View v) {
        // Ids checked in this if-chain never reach the switch below. Only the remaining ids are
        // turned into a module number for the React screen.
        if (v.getId() == R.id.iv_head) {
            showPhotoChooser();
        } else if (v.getId() == R.id.ib_left) {
            scrollHeadBy(1);
        } else if (v.getId() == R.id.ib_right) {
            scrollHeadBy(2);
        } else if (v.getId() == R.id.tv_ble_icon) {
            ScanActivity.start(this, bleDevice);
        } else if (v.getId() == R.id.tv_weight) {
            HistoricalRecordActivity.start(this);
        } else if (v.getId() == R.id.tv_expression) {
            // The fixed first argument 8 goes with the body type code stored by showBodyType.
            RNManagerActivity.launchWithBodyType(this, 8, expressionLevel);
        } else {
            // An id not matched by the switch leaves module at 0. The React screen is launched
            // with bleDevice, which may be null.
            int module = 0;
            switch (v.getId()) {
                case R.id.ib_add:
                    module = 1;
                    break;
                case R.id.ib_settings:
                    module = 2;
                    break;
                case R.id.tv_integral:
                    module = 3;
                    break;
                case R.id.btn_report:
                    module = 4;
                    break;
                case R.id.tv_weight:
                    module = 5;
                    break;
                case R.id.tv_chart:
                    module = 6;
                    break;
            }
            RNManagerActivity.launchWithDevice(this, module, bleDevice);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status bar refresh goes through the handler, so it runs after onResume returns.
        // Measuring starts here and stops in onPause, so it runs only while the screen is in
        // front.
        messageHandler.sendEmptyMessage(MessageHandler.MSG_ID_REFRESH_NOTIFICATIONS);
        homePresenter.startMeasure();
    }

    @Override
    protected void onPause() {
        super.onPause();
        homePresenter.stopMeasure();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A device delivered in the bleDevice extra is connected just like the one chosen
            // after a scan.
            BluetoothDevice device = intent.getParcelableExtra("bleDevice");
            if (device != null) {
                onDeviceSelected(device);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 666 with RESULT_OK restarts scanning.
        if (requestCode == 666 && resultCode == RESULT_OK) {
            bleScanPresenter.startScan();
        } else if (requestCode == REQUEST_CODE_BODY_FAT && resultCode == RESULT_OK) {
            Logger.error("tag", "===" + data.toString());
            // Reads the result of DataDistributionActivity. The chosen user is applied and body
            // fat computed only when the data extra is present.
            BodyFatData bodyFatData = (BodyFatData) data.getSerializableExtra("body_fat_data_key");
            UserEntity userEntity = data.getParcelableExtra("user_key");
            if (bodyFatData != null) {
                homePresenter.setUser(userEntity);
                homePresenter.computeBodyFat(bodyFatData);
            }
        }
    }

    @Override
    public void onData(ScanContract.ScanController bleScanPresenter) {
        this.bleScanPresenter = bleScanPresenter;
    }

    @Override
    public void attachView(ReactContract.ReactView userHeadPresenter) {
        this.userHeadPresenter = userHeadPresenter;
    }

    private void showPhotoChooser() {
        new AlertDialog.Builder(this)
                .setItems(photoNames, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped entry in photoNames.
                        userHeadPresenter.pickPhoto(which, null);
                    }
                })
                .setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    @Override
    public void showLocationPermissionRationale() {
        // The neutral button only dismisses. The positive button asks the scan controller to
        // request the permission.
        new AlertDialog.Builder(this)
                .setTitle(R.string.string_access_requirements)
                .setMessage(R.string.string_ble_hint_msg)
                .setNeutralButton(R.string.string_cancel, null)
                .setPositiveButton(R.string.string_affirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bleScanPresenter.requestPermission();
                    }
                }).show();
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, ScanRecord scanResult) {
        Logger.error("tag", "====" + device.getAddress());
        ScanEntity entity = new ScanEntity(device, RssiConverter.convert(rssi));
        if (scanEntities.contains(entity)) {
            scanEntities.remove(entity);
        }
        scanEntities.add(entity);
    }

    @Override
    public void onBluetoothDisabled() {
        showToast(getString(R.string.string_7_ble_hint_msg));
    }

    @Override
    public void onScanStarted() {
        Logger.error("tag", "扫描开始");
        // Five seconds after a scan starts, MSG_ID_SCAN_STOP stops it and picks a device from
        // scanEntities.
        messageHandler.sendEmptyMessageDelayed(MessageHandler.MSG_ID_SCAN_STOP, 1000 * 5);
    }

    @Override
    public void showPortrait(String userHeadUrl) {
        // Loads the head image with the shared options and a circular border of width 3 in white,
        // the same request showAvatar makes.
        Glide.with(this).load(userHeadUrl)
                .apply(headOptions)
                .apply(RequestOptions.bitmapTransform(new CircleBorderTransform(3, Color.WHITE)))
                .into(headImageView);
    }


    /**
     * Direction 1 moves left and 2 moves right. The index stays within 0..14, so pressing right at
     * 14 stays at 14 and left at 0 stays at 0. Any other value just scrolls back to the current
     * index.
     */
    private void scrollHeadBy(int direction) {
        switch (direction) {
            case 1:
                if (currentPosition > 0) {
                    currentPosition--;
                }
                break;
            case 2:
                if (currentPosition < 14) {
                    currentPosition ++;
                }
                break;
        }
        headLayoutManager.scrollToPositionWithOffset(currentPosition, 0);
        headLayoutManager.setStackFromEnd(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending message stops delayed scan, result and calculation callbacks from
        // running after destroy.
        messageHandler.removeCallbacksAndMessages(null);
        unregisterReceivers();
        // Stops the icon animation and lets both presenters refresh before the activity goes away.
        setBleAnimationRunning(false);
        bleScanPresenter.refresh();
        homePresenter.refresh();
    }

    @Override
    public void attachView(BodyFatContract.BodyFatView contract) {
        // HomePresenter registers itself here during initBefore.
        homePresenter = contract;
    }

    @Override
    public void showWeightText(boolean calculating, String text) {
        // The first text while child 0 is showing switches to the zoomed weight view and its
        // background.
        if (viewSwitcher.getDisplayedChild() == 0) {
            // Entering the zoomed view also switches to connection state 3, the animated icon, and
            // to the zoom background.
            updateConnectionState(connectionStates[3]);
            viewSwitcher.setDisplayedChild(1);
            setZoomBackground(true);
        }
        // A smaller text size (20) is used for the calculating message. A weight reading uses 30,
        // set only when the size differs.
        if (calculating) {
            weightText.setTextSize(20.0f);
        } else {
            if (weightText.getTextSize() != 30.0f) {
                weightText.setTextSize(30.0f);
            }
        }
        // Any earlier dot animation is stopped (and its dots removed) before the text is read, so
        // only one set of jumping dots is attached to weightText.
        if (calculating && jumpingBeans != null) {
            jumpingBeans.stopJumping();
        }
        String beforeText = weightText.getText().toString();
        // The previous text is kept as lastWeight only when calculating, and only if it is a
        // number and not one of the two status messages. For example, with a unit
        // string of "kg", "56.3kg" becomes 56.3.
        if (!TextUtils.isEmpty(beforeText) && calculating) {
            if (!beforeText.equals(AppUtils.getString(R.string.string_be_figuring))
                    && !beforeText.equals(AppUtils.getString(R.string.string_calculate_complete))) {
                lastWeight = Double.parseDouble(beforeText.replace(AppUtils.getString(R.string.string_unit_kg), ""));
            }
        }
        // The new text is set before the dots are built, so JumpingBeans animates dots appended to
        // this text.
        weightText.setText(text);
        if (calculating) {
            jumpingBeans = JumpingBeans.with(weightText).appendJumpingDots().build();
        }
    }

    @Override
    public void showResults(List<WeighResultData> results, boolean calculateComplete) {
        // On completion the state switches to index 2, the dots stop, and the complete message is
        // shown. The list arrives 200 ms later through MSG_ID_SHOW_RESULT, which drops a null or
        // empty list. Otherwise the results are shown at once.
        if (calculateComplete) {
            updateConnectionState(connectionStates[2]);
            if (jumpingBeans != null) {
                jumpingBeans.stopJumping();
            }
            weightText.setText(R.string.string_calculate_complete);
            Message weightResultMsg = Message.obtain();
            weightResultMsg.what = MessageHandler.MSG_ID_SHOW_RESULT;
            weightResultMsg.obj = results;
            messageHandler.sendMessageDelayed(weightResultMsg, 200);
        } else {
            showWeighResults(results);
        }
    }

    private void showWeighResults(List<WeighResultData> results) {
        // Leaves the zoomed view and restores the normal name background before filling the list.
        viewSwitcher.setDisplayedChild(0);
        setZoomBackground(false);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // The adapter is made once, sized by the screen width in pixels. Later result lists reuse
        // it and scroll back to item 0.
        if (headAdapter == null) {
            headAdapter = new HeadAdapter(results, screenWidth);
            headRecyclerView.setAdapter(headAdapter);
        } else {
            headAdapter.setItems(results);
            currentPosition = 0;
            headLayoutManager.scrollToPositionWithOffset(currentPosition, 0);
            headLayoutManager.setStackFromEnd(true);
        }
    }

    @Override
    public void showIntegral(String integral) {
        StringBuilder integralTip = new StringBuilder(getString(R.string.string_home_integral));
        // The literal "icon" marks where the arrow image goes. The span covers from that index to
        // the end of the text. The minute suffix is added only when integral is not empty.
        integralTip.append(integral).append(TextUtils.isEmpty(integral) ? "" : getString(R.string.string_minute)).append("  ").append("icon");
        SpannableString integralStr = new SpannableString(integralTip.toString());
        ImageSpan imageSpan = new ImageSpan(this, R.drawable.icon_right_arrow, ImageSpan.ALIGN_BASELINE);
        int startIndex = integralTip.indexOf("icon");
        // With a tip "A", integral "12" and minute text "m", the text is "A12m  icon". The arrow
        // span covers the last four characters, replacing the word with the image.
        integralStr.setSpan(imageSpan, startIndex, integralTip.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        integralText.setText(integralStr);
    }

    @Override
    public void showGrade(String grade) {
        // The grade text is the fixed prefix followed by the grade value.
        StringBuilder gradeTip = new StringBuilder(getString(R.string.string_home_grade));
        gradeTip.append(grade);
        gradeText.setText(gradeTip.toString());
    }

    @Override
    public void showBodyType(int bodyTypeCode, String bodyTypeName) {
        expressionLevel = bodyTypeCode;
        // Index 1 is the top compound drawable. Its level is set to bodyTypeCode, and bodyTypeCode
        // is also remembered for the expression click.
        Drawable expressionDrawable = expressionView.getCompoundDrawables()[1];
        // Level-list style drawables pick their image from this level, so each body type code
        // shows its own face.
        expressionDrawable.setLevel(bodyTypeCode);
        expressionView.setText(bodyTypeName);
    }

    @Override
    public void showHealthTip(String healthTip) {
        healthAdviceText.setText(healthTip);
    }

    @Override
    public void showNickname(String nickname) {
        nameText.setText(nickname);
    }

    @Override
    public void showAvatar(String userHeadUrl) {
        Glide.with(this).load(userHeadUrl)
                .apply(headOptions)
                .apply(RequestOptions.bitmapTransform(new CircleBorderTransform(3, Color.WHITE)))
                .into(headImageView);
    }

    @Override
    public void connectDevice(int connectState, BluetoothDevice bluetoothDevice) {
        // Code 1 keeps the device with state 2, code 2 keeps it with state 3, and code 3 clears it
        // and returns to state 0. Any other code changes nothing.
        switch (connectState) {
            case 1:
                bleDevice = bluetoothDevice;
                updateConnectionState(connectionStates[2]);
                break;
            case 2:
                bleDevice = bluetoothDevice;
                updateConnectionState(connectionStates[3]);
                break;
            case 3:
                bleDevice = null;
                updateConnectionState(connectionStates[0]);
                break;
        }
    }


    @Override
    public void onNotice(String notice) {
        // Shows the notice and leaves the zoomed view if it is shown. calculateBodyFat also uses
        // this path for its error.
        showToast(notice);
        if (viewSwitcher.getDisplayedChild() == 1) {
            viewSwitcher.setDisplayedChild(0);
            setZoomBackground(false);
        }
        updateConnectionState(connectionStates[2]);
    }

    @Override
    public void chooseDataOwner(BodyFatData bodyFatData) {
        updateConnectionState(connectionStates[2]);
        if (jumpingBeans != null) {
            jumpingBeans.stopJumping();
        }
        viewSwitcher.setDisplayedChild(0);
        setZoomBackground(false);
        if (bodyFatData.getWeight() > 0) {
            DataDistributionActivity.startForResult(this, REQUEST_CODE_BODY_FAT, bodyFatData);
        }
    }

    @Override
    public void startScan() {
        updateConnectionState(connectionStates[2]);
        if (jumpingBeans != null) {
            jumpingBeans.stopJumping();
        }
        viewSwitcher.setDisplayedChild(0);
        setZoomBackground(false);
    }

    @Override
    public void scheduleCalculation(int adc) {
        // The ADC value rides in arg1 of a handler message.
        Message calculatingMsg = Message.obtain();
        calculatingMsg.what = MessageHandler.MSG_ID_CALCULATE_BODY_FAT;
        calculatingMsg.arg1 = adc;
        // The ADC is checked 8000 ms later in calculateBodyFat. It is ignored there if
        // the zoomed view has been left.
        messageHandler.sendMessageDelayed(calculatingMsg, 8000);
    }

    private void updateConnectionState(String state) {
        // State 0 shows the static icon unselected, and state 2 shows it selected. Every other
        // state shows the animated icon and starts it.
        if (state.equals(connectionStates[0])) {
            setBleAnimationRunning(false);
            bleIconSelector.setBounds(0, 0, bleIconSelector.getMinimumWidth(),
                    bleIconSelector.getMinimumHeight());
            bleIconView.setCompoundDrawables(null, bleIconSelector, null, null);
            bleIconView.setSelected(false);
        } else if (state.equals(connectionStates[2])) {
            setBleAnimationRunning(false);
            bleIconSelector.setBounds(0, 0, bleIconSelector.getMinimumWidth(),
                    bleIconSelector.getMinimumWidth());
            bleIconView.setCompoundDrawables(null, bleIconSelector, null, null);
            bleIconView.setSelected(true);
        } else {
            bleIconAnimation.setBounds(0, 0, bleIconSelector.getMinimumWidth(),
                    bleIconSelector.getMinimumWidth());
            bleIconView.setCompoundDrawables(null, bleIconAnimation, null, null);
            // The icon is read back from the view and cast, so home_ble_icon_animation must
            // inflate to an AnimationDrawable or this cast throws.
            bleIconAnimationDrawable = (AnimationDrawable) bleIconView.getCompoundDrawables()[1];
            setBleAnimationRunning(true);
        }
        // The state text is posted to the handler, not set here, so the icon change is applied
        // first and the text follows on the next handler pass.
        Message bleStateMsg = Message.obtain();
        bleStateMsg.what = MessageHandler.MSG_ID_UPDATE_BLE_STATE;
        bleStateMsg.obj = state;
        messageHandler.sendMessage(bleStateMsg);
    }

    private void setBleIconText(String value) {
        // A null or empty state becomes "" so the icon text is cleared, not left unchanged.
        value = TextUtils.isEmpty(value) ? "" : value;
        bleIconView.setText(value);
    }

    private void setBleAnimationRunning(boolean run) {
        // Does nothing before the first animated state has created the drawable.
        if (bleIconAnimationDrawable != null) {
            if (run) {
                bleIconAnimationDrawable.start();
            } else {
                bleIconAnimationDrawable.stop();
            }
        }
    }

    private void onDeviceSelected(BluetoothDevice device) {
        Logger.error("tag", device.getAddress());
        // Saves the address under save_device_address_key, shows it, and records the device. Then
        // it sets state 1 and asks the presenter to connect. Measuring restarts 3000 ms later
        // through MSG_ID_REFRESH_STATE.
        PreferenceHelper.putDefault(this, "save_device_address_key", device.getAddress());
        showToast(device.getAddress());
        bleDevice = device;
        updateConnectionState(connectionStates[1]);
        homePresenter.connect(device);
        messageHandler.sendEmptyMessageDelayed(MessageHandler.MSG_ID_REFRESH_STATE, 3000);
    }

    @Override
    public void onBackPressed() {
        // The first press shows a hint and arms a 2000 ms Timer that clears the flag on the Timer
        // thread. A second press before then releases React Native and exits through
        // ActivityStack.
        if (!backPressedOnce) {
            Snackbar.make(findViewById(android.R.id.content), R.string.string_back_pressed, Snackbar.LENGTH_LONG).show();
            backPressedOnce = true;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000L);
        } else {
            ReactNativeManager.getInstance().release();
            ActivityStack.getInstance().exitApp(this);
        }
    }

    /**
     * 去计算体脂
     */
    private void calculateBodyFat(int adc) {
        // Child 0 means the results view is back, so a calculation arriving after the 8 s delay is
        // dropped.
        if (viewSwitcher.getDisplayedChild() != 0) {
            // Body fat is calculated only while the zoomed view is shown. The ADC must be
            // 1..999 and a previous weight must have been read. Anything else shows a measurement
            // error.
            if (adc > 0 && adc < 1000 && lastWeight > 0) {
                homePresenter.computeBodyFatFromAdc(adc, lastWeight);
            } else {
                onNotice(AppUtils.getString(R.string.string_measurement_error));
            }
        }
    }

    private void setZoomBackground(boolean zoom) {
        // Only the name text background changes, using the zoom color while the weight is enlarged
        // and white otherwise.
        int color = zoom ? AppUtils.getColor(R.color.color_home_zoom_bg) : AppUtils.getColor(R.color.color_white);
        nameText.setBackgroundColor(color);
    }

    /**
     * Static and holding only a WeakReference, so delayed messages do not keep the activity alive.
     * Messages are ignored once the activity has been collected.
     */
    private static class MessageHandler extends Handler {
        private static final int MSG_ID_SCAN_STOP = 1;
        private static final int MSG_ID_SHOW_RESULT = 2;
        private static final int MSG_ID_CALCULATE_BODY_FAT = 3;
        private static final int MSG_ID_REFRESH_STATE = 4;
        private static final int MSG_ID_UPDATE_BLE_STATE = 5;
        private static final int MSG_ID_REFRESH_NOTIFICATIONS = 6;
        private WeakReference<HomeActivity> activityRef;

        public MessageHandler(HomeActivity activity) {
            activityRef = new WeakReference<HomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_ID_SCAN_STOP:
                        // Stops scanning and sorts scanEntities by ScanEntity's natural order,
                        // then connects to the first entry. An empty list starts scanning again.
                        activity.bleScanPresenter.stopScan();
                        List<ScanEntity> entities = activity.scanEntities;
                        Collections.sort(entities);
                        if (entities.size() > 0){
                            activity.onDeviceSelected(entities.get(0).getBluetoothDevice());
                        } else {
                            activity.bleScanPresenter.startScan();
                        }
                        break;
                    case MSG_ID_SHOW_RESULT:
                        // msg.obj carries the list set in showResults.
                        List<WeighResultData> results = (List<WeighResultData>) msg.obj;
                        if (results != null && results.size() > 0) {
                            activity.showWeighResults(results);
                        }
                        break;
                    case MSG_ID_CALCULATE_BODY_FAT:
                        activity.calculateBodyFat(msg.arg1);
                        break;
                    case MSG_ID_REFRESH_STATE:
                        // Restarts measuring 3 s after onDeviceSelected asked the presenter to
                        // connect.
                        activity.homePresenter.startMeasure();
                        break;
                    case MSG_ID_UPDATE_BLE_STATE:
                        activity.setBleIconText((String) msg.obj);
                        break;
                    case MSG_ID_REFRESH_NOTIFICATIONS:
                        activity.refreshNotifications();
                        break;
                }
            }
        }


    }

    private void refreshNotifications() {
        // Reapplies the status bar mode and transparent offset each time the screen resumes.
        StatusBarUtil.setStatusBarMode(this, false);
        com.jaeger.library.StatusBarUtil.setTransparentForImageView(this, offsetView);
    }

    /**
     * 内部广播接收器
     */
    public class InteriorBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A new user is set and then confirmed. The confirmation callback does nothing.
            if (ACTION_ADD_USER.equals(action)) {
                UserEntity user = intent.getParcelableExtra(KEY_ADD_USER);
                if (user != null) {
                    homePresenter.setUser(user);

                    homePresenter.confirmUser(user, new BodyFatContract.ConfirmCallback() {
                        @Override
                        public void onConfirmed() {
                        }
                    });
                }
            } else if (ACTION_PWD_RESET_CLOSE_SERVICE.equals(action)) {
                ActivityStack.getInstance().finishActivity(HomeActivity.class);
            } else if (ACTION_UPDATE_USER_INFO.equals(action)) {  //更新用户信息广播接收器
                // Reads the same KEY_ADD_USER extra as the add action. The updated user is set and
                // the presenter resyncs its users.
                UserEntity user = intent.getParcelableExtra(KEY_ADD_USER);
                if (user != null) {
                    Logger.error("okh", "更新ble用户信息" + user.toString());
                    homePresenter.setUser(user);
                    homePresenter.resyncUsers();
                }
            }
        }

    }
}
