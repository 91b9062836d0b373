/*
 * Connects the activity's four view fields to their views. The constructor looks each one up by id
 * in the given root view, checks its type and assigns it, and unbind sets the fields back to null.
 */
package com.peltelix.helper.printer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;

public class BluetoothDevicesActivity_ViewBinding implements Unbinder {
  private BluetoothDevicesActivity target;

  public BluetoothDevicesActivity_ViewBinding(BluetoothDevicesActivity target, View source) {
    this.target = target;

    // A missing view, or one of another type, makes this throw, with the quoted field name in the
    // message.
    target.mPairedRecycler = Utils.findRequiredViewAsType(source, R.id.bluetooth_devices_paired, "field 'mPairedRecycler'", RecyclerView.class);
    target.mTvwNewTitle = Utils.findRequiredViewAsType(source, R.id.bluetooth_devices_new_title, "field 'mTvwNewTitle'", TextView.class);
    target.mNewRecycler = Utils.findRequiredViewAsType(source, R.id.bluetooth_devices_new, "field 'mNewRecycler'", RecyclerView.class);
    target.mBtnScan = Utils.findRequiredViewAsType(source, R.id.bluetooth_devices_scan, "field 'mBtnScan'", RoundTextView.class);
  }

  @Override
  public void unbind() {
    BluetoothDevicesActivity target = this.target;
    // A second unbind call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPairedRecycler = null;
    target.mTvwNewTitle = null;
    target.mNewRecycler = null;
    target.mBtnScan = null;
  }
}
