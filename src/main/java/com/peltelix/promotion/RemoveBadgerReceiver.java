/*
 * Clears the launcher icon badge by setting its count to zero through ShortcutBadger whenever any
 * broadcast reaches this receiver.
 */
package com.peltelix.promotion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jiongbull.jlog.JLog;

import me.leolin.shortcutbadger.ShortcutBadger;

public class RemoveBadgerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		JLog.i("peltelix",".......Remove......");
		ShortcutBadger.applyCount(context, 0);
	}
}
