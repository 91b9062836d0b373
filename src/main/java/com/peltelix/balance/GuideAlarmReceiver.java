/*
 * Shows a guide popup over other apps when the broadcast arrives, provided the app may draw
 * overlays, and removes it when its close view is tapped or after six seconds, whichever comes
 * first. The inflated popup sits inside a LinearLayout, and that container is the window added to
 * the WindowManager, so both removal paths remove the container. The dismissed flag is shared by
 * the click listener and the timeout so the container is removed only once even when both fire.
 */
package com.peltelix.balance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.helper.DeviceHelper;
import com.peltelix.helper.PermissionHelper;

import java.util.Timer;
import java.util.TimerTask;

public class GuideAlarmReceiver extends BroadcastReceiver {
	Context context;
	WindowManager windowManager = null;
	boolean visible = false;
	static long interval = 1000;
    Timer timer = null;
    static long lastShownTime;
    static long lastHiddenTime;
    boolean dismissed = false; 

	@Override
	public void onReceive(final Context context, Intent intent) {
		this.context = context;
		
		// Without overlay permission nothing is shown and the broadcast is ignored.
		if (PermissionHelper.getInstance((ApplicationController) context.getApplicationContext())
				.canDrawOverlay()) {
			
			LayoutParams params = null;
			// Oreo and later need TYPE_APPLICATION_OVERLAY for app overlays while older releases
			// use TYPE_PHONE; FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
			params = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT,
                    DeviceHelper.isOreoOrLater() ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
                    );
			params.gravity = Gravity.CENTER;

			final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

			LayoutInflater li = LayoutInflater.from(context);

			final View view = li.inflate(R.layout.popup_accessibility_guide, null, false);
			
			View viewClose = view.findViewById(R.id.close);

			final LinearLayout ll = new LinearLayout(context);
			
			// Overlay container that holds the guide popup
		    wm.addView(ll, params);
		    
		    LayoutParams params2 = null;
			params2 = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT,
                    DeviceHelper.isOreoOrLater() ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
                    );
			params2.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			ll.addView(view, params2);
			
			viewClose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(! dismissed) {
						wm.removeView(ll);
						dismissed = true;
					}
				}
			});
			
			// Timer tasks run on the Timer's own thread, so the removal is posted through this
			// Handler, bound to the thread running onReceive, to reach the thread that added the
			// view.
			final Handler handler = new Handler();
		    final Timer timer = new Timer();
		    
		    TimerTask doAsynchronousTask  = new TimerTask() {
                @Override
                public void run() {
                    // Cancelling inside the one-shot task ends the Timer's background thread.
                    timer.cancel();
                    handler.post(new Runnable() {
                        public void run() {
                        	if(! dismissed) {
        						wm.removeView(ll);
        						dismissed = true;
        					}
                        }
                    });
                }
            };
		    timer.schedule(doAsynchronousTask, 6000);
		}
	}

}
