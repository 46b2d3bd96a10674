/*
 * Shows scanned Bluetooth devices as a list, one row per device with its address and name. The row
 * whose address equals the stored selected address gets a selected icon and a visible state label;
 * every other row is reset to unselected with the label hidden.
 */
package com.wellarix.bodyfatscale.module.ble.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.base.adapter.BaseRecyclerAdapter;
import com.wellarix.bodyfatscale.view.BaseViewHolder;

public class ScanDeviceAdapter extends BaseRecyclerAdapter<BluetoothDevice>{

    private String selectedAddress;

    public ScanDeviceAdapter(Context context) {
        super(context, R.layout.item_scan_layout);
    }

    @Override
    protected void convert(BaseViewHolder holder, BluetoothDevice data, int position) {
        String address = data.getAddress();
        holder.setText(R.id.tv_address, address);
        holder.setText(R.id.tv_name, data.getName());
        // An empty or null selection marks no row. The else branch must reset both views, because
        // recycled holders can still carry the selected look from an earlier row.
        if (!TextUtils.isEmpty(selectedAddress) && selectedAddress.equals(address)) {
            holder.getView(R.id.iv).setSelected(true);
            holder.getView(R.id.tv_state).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.iv).setSelected(false);
            holder.getView(R.id.tv_state).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Duplicates are found with List.contains, which uses BluetoothDevice.equals, so a device is
     * matched by its hardware address. The rssi argument is not used.
     */
    public void addDeviceIfAbsent(BluetoothDevice device, Integer rssi){
        if (!getItems().contains(device))
            add(device);
    }

    /**
     * Only stores the address. Rows show the new selection the next time they are bound.
     */
    public void setSelectedAddress(String address){
        selectedAddress = address;
    }
}
