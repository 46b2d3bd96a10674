/*
 * Lists the Bluetooth devices that a scan presenter reports and hands the one the user taps to
 * HomeActivity. The activity keeps the presenter it receives through onData and forwards lifecycle
 * and UI events to it. The presenter in turn calls the view methods to add devices, ask for
 * location permission or report that Bluetooth is off. initDevice uses both deviceAdapter and
 * presenter, so the presenter and the list must be set up before initData runs.
 */
package com.wellarix.bodyfatscale.module.ble.view;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.base.activity.BaseActivity;
import com.wellarix.bodyfatscale.ble_library.scanner.ScanRecord;
import com.wellarix.bodyfatscale.callback.OnItemClickListener;
import com.wellarix.bodyfatscale.module.ble.adapter.ScanDeviceAdapter;
import com.wellarix.bodyfatscale.module.ble.contract.ScanContract;
import com.wellarix.bodyfatscale.module.ble.presenter.ScanPresenter;
import com.wellarix.bodyfatscale.module.home.HomeActivity;
import com.wellarix.bodyfatscale.util.ActivityStack;
import com.wellarix.bodyfatscale.util.StatusBarUtil;

public class ScanActivity extends BaseActivity implements OnItemClickListener<BluetoothDevice>,
        ScanContract.ScanView {

    private ScanContract.ScanController presenter;

    private RecyclerView recyclerView;
    private BluetoothDevice device;
    private ScanDeviceAdapter deviceAdapter;

    /**
     * The device is optional and travels under "device_key", the same key that initDevice reads
     * back.
     */
    public static void start(Context context, BluetoothDevice device){
        Intent intent = new Intent(context, ScanActivity.class);
        if (device != null) {
            intent.putExtra("device_key", device);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initBefore() {
        // The presenter calls onData with itself from its constructor, and presenter is used
        // from that call on.
        new ScanPresenter(this);
    }

    @Override
    public void initData() {
        initDevice();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    public void initFragment() {
        recyclerView = StatusBarUtil.findView(this, R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        deviceAdapter = new ScanDeviceAdapter(this);
        recyclerView.setAdapter(deviceAdapter);
    }

    @Override
    public void onAfterCreate() {
        super.onAfterCreate();
        deviceAdapter.setItemClickListener(this);
    }

    private void initDevice(){
        setTitleText(getString(R.string.string_my_device));
        device = getIntent().getParcelableExtra("device_key");
        // A passed-in device is listed with rssi 0 and marked selected by its address;
        // presenter.onStart still runs, with null, when no device was passed.
        if (device != null) {
            deviceAdapter.addDeviceIfAbsent(device, 0);
            deviceAdapter.setSelectedAddress(device.getAddress());
        }
        presenter.onStart(device);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, BluetoothDevice item, int position) {
        // Scanning stops before the screen is left, the chosen device goes under "bleDevice", and
        // finish keeps this screen from staying behind HomeActivity.
        presenter.stopScan();
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("bleDevice", item);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 666 with RESULT_OK restarts scanning; any other result is ignored.
        if (requestCode == 666 && resultCode == RESULT_OK) {
            presenter.startScan();
        }
    }

    @Override
    public void onData(ScanContract.ScanController presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLocationPermissionRationale() {
        // The neutral button only closes the dialog; just the positive button asks the presenter
        // to request the permission.
        new AlertDialog.Builder(this)
                .setTitle(R.string.string_access_requirements)
                .setMessage(R.string.string_ble_hint_msg)
                .setNeutralButton(R.string.string_cancel, null)
                .setPositiveButton(R.string.string_affirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        presenter.requestPermission();
                    }
                }).show();
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, ScanRecord scanRecord) {
        // Each report passes the device and its signal strength on to the adapter.
        deviceAdapter.addDeviceIfAbsent(device, rssi);
    }

    @Override
    public void onScanStarted() { }

    @Override
    public void onBluetoothDisabled() {
        showToast(getString(R.string.string_7_ble_hint_msg));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.refresh();
    }

    @Override
    public void onBackPressed() {
        // Back press and the toolbar navigation both end this screen through ActivityStack instead
        // of the default back handling.
        goBack();
    }

    @Override
    protected void onNavigationClick(View v) {
        goBack();
    }

    private void goBack() {
        ActivityStack.getInstance().finish(this);
    }
}
