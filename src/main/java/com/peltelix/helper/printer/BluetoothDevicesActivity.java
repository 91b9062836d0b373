/*
 * Lets the user pick a Bluetooth printer from the devices already paired with the phone or from
 * devices found by a discovery scan, and passes the choice to the shared BluetoothPrinterManager.
 * onCreate builds both lists and registers a receiver for found-device broadcasts. The scan button
 * starts discovery, and each device found is appended to the second list, which is then redrawn.
 * Tapping a row in either list starts a connection to that address, with the address saved, and
 * closes the screen. Closing the screen any other way clears the manager's pending print request
 * and disconnects.
 */
package com.peltelix.helper.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toankh.roundview.RoundTextView;
import com.toankh.ui.regular.recyclerview.DividerItemDecoration;
import com.peltelix.R;
import com.peltelix.base.BaseActivity;
import com.peltelix.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothDevicesActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BluetoothDevicesActivity.class.getSimpleName();

    @BindView(R.id.bluetooth_devices_paired)
    RecyclerView mPairedRecycler;

    @BindView(R.id.bluetooth_devices_new_title)
    TextView mTvwNewTitle;

    @BindView(R.id.bluetooth_devices_new)
    RecyclerView mNewRecycler;

    @BindView(R.id.bluetooth_devices_scan)
    RoundTextView mBtnScan;

    private ArrayList<BluetoothDevice> mPairedDevices;
    private BluetoothDeviceAdapter mPairedAdapter;

    /**
     * This stays true until a device is picked. onDestroy reads it to decide whether leaving this
     * screen cancels the pending print.
     */
    private boolean mShouldDisconnect = true;

    private ArrayList<BluetoothDevice> mNewDevices;
    private BluetoothDeviceAdapter mNewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_devices);

        Toolbar toolbar = findViewById(R.id.toolbar);

        mShouldDisconnect = true;

        setupToolbar(toolbar);

        setActionBarTitle(getCachedResources().getString(R.string.title_bluetooth_devices));

        // Bind views
        ButterKnife.bind(this);

        setupPairedList();

        setupNewList();

        bindScanButton();

        // The receiver is registered for the activity's whole life and unregistered in onDestroy.
        // Only ACTION_FOUND broadcasts reach mDiscoveryReceiver.
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mDiscoveryReceiver, intentFilter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bluetooth_devices_scan:
                startScan();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mDiscoveryReceiver);

        // Backing out without choosing a device drops the pending print and the connection.
        // connectDevice sets the flag to false first, so a chosen device keeps the connection it
        // just started.
        if (mShouldDisconnect) {
            BluetoothPrinterManager.getInstance(getApp()).clearRequest();
            BluetoothPrinterManager.getInstance(getApp()).disconnect();
        }
    }

    private void bindScanButton() {
        mBtnScan.setOnClickListener(this);
    }

    private void setupPairedList() {
        mPairedRecycler.setNestedScrollingEnabled(false);
        // The new-devices list gets its scrolling setting here as well as the paired list.
        mNewRecycler.setNestedScrollingEnabled(false);

        mPairedDevices = new ArrayList<>();
        // With no Bluetooth adapter, or no bonded set, the paired list stays empty.
        BluetoothAdapter adapter = BluetoothPrinterManager.getInstance(getApp()).getAdapter();
        if (adapter != null) {
            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
            if (pairedDevices != null) {
                mPairedDevices = new ArrayList<>(pairedDevices);
            }
        }

        // The first call creates the adapter and configures the RecyclerView. A later call only
        // swaps in the new list and redraws.
        if (mPairedAdapter == null) {
            mPairedAdapter = new BluetoothDeviceAdapter(getApp(), mPairedDevices, new ItemClickListener<BluetoothDevice>() {
                @Override
                public void onItemClick(View view, int position, BluetoothDevice value) {
                    connectDevice(value);
                }

                @Override
                public void onItemLongClick(View view, int position, BluetoothDevice value) {

                }
            }
            );
            mPairedRecycler.setLayoutManager(new LinearLayoutManager(getApplication(), LinearLayoutManager.VERTICAL, false));
            mPairedRecycler.addItemDecoration(new DividerItemDecoration(getApplication(), R.drawable.divider));
            mPairedRecycler.setAdapter(mPairedAdapter);
        } else {
            mPairedAdapter.setDevices(mPairedDevices);
            mPairedAdapter.notifyDataSetChanged();
        }
    }

    private void setupNewList() {
        // The "new devices" title shows only once at least one device has been found. Before any
        // scan, mNewDevices is null and the adapter reports zero rows.
        if (mNewDevices == null || mNewDevices.isEmpty()) {
            mTvwNewTitle.setVisibility(View.GONE);
        } else {
            mTvwNewTitle.setVisibility(View.VISIBLE);
        }
        if (mNewAdapter == null) {
            mNewAdapter = new BluetoothDeviceAdapter(getApp(), mNewDevices, new ItemClickListener<BluetoothDevice>() {
                @Override
                public void onItemClick(View view, int position, BluetoothDevice value) {
                    connectDevice(value);
                }

                @Override
                public void onItemLongClick(View view, int position, BluetoothDevice value) {

                }
            }
            );
            mNewRecycler.setLayoutManager(new LinearLayoutManager(getApplication(), LinearLayoutManager.VERTICAL, false));
            mNewRecycler.addItemDecoration(new DividerItemDecoration(getApplication(), R.drawable.divider));
            mNewRecycler.setAdapter(mNewAdapter);
        } else {
            mNewAdapter.setDevices(mNewDevices);
            mNewAdapter.notifyDataSetChanged();
        }
    }

    private void connectDevice(BluetoothDevice device) {
        // Any current or pending connection is closed before the new one starts. Passing true
        // makes the manager store this address once the socket connects, so later prints reconnect
        // without opening this screen.
        BluetoothPrinterManager.getInstance(getApp()).disconnect();
        BluetoothPrinterManager.getInstance(getApp()).connectToAddress(device.getAddress(), true);
        mShouldDisconnect = false;
        finish();
    }

    private final BroadcastReceiver mDiscoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any other broadcast action, and any intent without a device extra, is ignored.
            if(!BluetoothDevice.ACTION_FOUND.equals(action)) return;

            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) return;
            if (mNewDevices == null) mNewDevices = new ArrayList<>();
            // Each found device is appended, and setupNewList hands the list to the adapter and
            // redraws both the title and the rows.
            mNewDevices.add(device);
            setupNewList();
            String deviceName = device.getName();
            String deviceAddress = device.getAddress();
            Log.d(TAG, "BroadcastReceiver: " + deviceName + " *** " + deviceAddress);
        }
    };


    private void startScan() {
        // The adapter receives this empty list only on the receiver's next setupNewList call, so
        // earlier results stay visible until the first new device is found.
        mNewDevices = new ArrayList<>();
        try {
            BluetoothAdapter adapter = BluetoothPrinterManager.getInstance(getApp()).getAdapter();
            if (adapter != null) adapter.startDiscovery();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
