/*
 * Shows a list of Bluetooth devices in a RecyclerView, one row per device, with the device name
 * and its address below it. The RecyclerView first calls onCreateViewHolder, which inflates the
 * row and gives it the click listener passed to the constructor. It then calls onBindViewHolder,
 * which fills the row and wires its clicks for that position and device. The adapter holds the
 * device list by reference, so a caller that changes the list or swaps it through setDevices must
 * call notifyDataSetChanged itself.
 */
package com.peltelix.helper.printer;

import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.listener.ItemClickListener;

import java.util.ArrayList;

public class BluetoothDeviceAdapter extends RecyclerView.Adapter {
    private ApplicationController context;
    private ItemClickListener<BluetoothDevice> itemListener;
    private ArrayList<BluetoothDevice> devices;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindDeviceHolder((ListItemHolder)vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDeviceHolder(parent, viewType);
    }

    public BluetoothDeviceAdapter(ApplicationController context, ArrayList<BluetoothDevice> devices, ItemClickListener<BluetoothDevice> itemListener) {
        this.context = context;
        this.itemListener = itemListener;
        this.devices = devices;
    }

    /**
     * This only replaces the reference, so the caller must also notify the RecyclerView, as
     * setupNewList does.
     */
    public void setDevices(ArrayList<BluetoothDevice> devices) {
        this.devices = devices;
    }

    public ListItemHolder createDeviceHolder(ViewGroup parent, int viewType) {
        ListItemHolder holder = new DeviceViewHolder(LayoutInflater.from(this.context).inflate(R.layout.holder_bluetooth_device, parent, false));
        ((DeviceViewHolder)holder).setListener(this.itemListener);
        return holder;
    }

    /**
     * position indexes straight into devices, so it must be below getItemCount. The holder gets
     * both the device and its position for its click handling.
     */
    public void bindDeviceHolder(final ListItemHolder holder, final int position) {
        BluetoothDevice data = devices.get(position);
        holder.bindData(data);
        holder.bindListeners(position, data);
    }

    @Override
    public int getItemCount() {
        // A null list, such as the one held before any scan result arrives, shows as an empty list
        // instead of failing.
        if(devices == null) return 0;
        return devices.size();
    }

    // view holder for list item
    private class DeviceViewHolder extends ListItemHolder {
        private TextView nameView;
        private TextView addressView;

        private DeviceViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.holder_bluetooth_name);
            this.addressView = itemView.findViewById(R.id.holder_bluetooth_address);
        }

        @Override
        public void bindData(Object data) {
            BluetoothDevice device = (BluetoothDevice) data;
            // A device without a name shows its address in the name line and leaves the address
            // line blank, so the address never appears twice. For example, a device with a null
            // name shows only its address.
            if (TextUtils.isEmpty(device.getName())) {
                nameView.setText(device.getAddress());
                addressView.setText("");
            } else {
                nameView.setText(device.getName());
                addressView.setText(device.getAddress());
            }
        }
    }
}
