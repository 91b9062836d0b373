/*
 * Shows a view in a system overlay window that slides in and is dismissed by a timer, a swipe or a
 * button. showPopup adds the container to the WindowManager and picks one of three in/out
 * animation pairs. It can fade the view's background from white to a random palette colour. It
 * then schedules the out-animation after 5 seconds. Every path out plays outAnimation, whose end
 * listener removes the container once, guarded by attached. Touches that aren't flings cancel the
 * timer and turn off auto-hide for this instance.
 */
package com.peltelix.utils;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.jiongbull.jlog.JLog;
import com.peltelix.ApplicationController;
import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.helper.DeviceHelper;
import com.peltelix.helper.PermissionHelper;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SlidingPopup {
	/**
	 * attached is true from showing until the out-animation ends, and it ensures removeView runs
	 * only once per showing.
	 */
	Context context;
	Animation inAnimation;
	Animation outAnimation;
	boolean attached = false;
	/**
	 * Holds the timer of the latest showPopup call so the touch listener and the catch block can
	 * cancel it.
	 */
	Timer hideTimer = null;
    /**
     * Once cleared by a touch it stays false for later showPopup calls on this instance unless
     * setAutoHide resets it.
     */
    boolean autoHide = true;

    public SlidingPopup(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setAttached(boolean attached) {
		this.attached = attached;
	}

	/**
	 * Does nothing before showPopup has loaded outAnimation. new Handler() binds to the calling
	 * thread's Looper, so call it from a thread that has one, such as the main thread.
	 */
	public void playOutAnimation(final View view) {
		if (outAnimation != null){
	        Handler handler = new Handler();
	        handler.post(new Runnable() {
	            @Override
	            public void run() {
	            	view.startAnimation(outAnimation);
	            }
	        });
		}
	}

	public void showPopup(final WindowManager windowManager, final LinearLayout container,
						  final View view, final View buttomActionView,
						  int gravity, boolean changeBackgroundColor, final boolean neverShowAgain) {
		
        // Returns silently when the app may not draw overlays.
        if (!PermissionHelper.getInstance((ApplicationController) this.context.getApplicationContext()).canDrawOverlay()) return;
		
		try{
			// TYPE_APPLICATION_OVERLAY is used on Oreo and later, TYPE_SYSTEM_ALERT before.
			// FLAG_NOT_FOCUSABLE leaves input focus with the app underneath.
			final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
	        		WindowManager.LayoutParams.MATCH_PARENT,
	        		WindowManager.LayoutParams.WRAP_CONTENT,
	        		(DeviceHelper.isOreoOrLater() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
	        				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT),
	                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
	                PixelFormat.TRANSLUCENT);
			params.gravity = gravity | Gravity.CENTER_HORIZONTAL;
			
			final Timer timer = new Timer();
			// The local timer is what the scheduled task and end listener cancel; the field copy
			// serves the touch listener and the catch block.
			hideTimer = timer;
			windowManager.addView(container, params);
			
			//animation
			switch((int)(System.currentTimeMillis() % 3)){
				case 0:
					inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
			        inAnimation.setInterpolator(new AccelerateInterpolator());
			        inAnimation.setDuration(500);
			        outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up_out);
			        outAnimation.setDuration(500);
			        break;
				case 1:
					inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
			        inAnimation.setInterpolator(new AccelerateInterpolator());
			        inAnimation.setDuration(500);
			        outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
			        outAnimation.setDuration(500);
			        break;
				case 2:
					inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
			        inAnimation.setInterpolator(new AccelerateInterpolator());
			        inAnimation.setDuration(500);
			        outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
			        outAnimation.setDuration(500);
			        break;
				default:
			}
	        final AnimationListener listener = new AnimationListener() {
	            @Override
	            public void onAnimationStart(Animation arg0) {
	            }
	             
	            @Override
	            public void onAnimationRepeat(Animation arg0) {
	            }
	             
	            @Override
	            public void onAnimationEnd(Animation arg0) {
					// Because of the attached guard, a second out-animation ending after removal
					// does nothing. IllegalArgumentException from a container that is already
					// detached is swallowed.
					if(attached){
				        attached = false;
				        timer.cancel();
						try{
							windowManager.removeView(container);
						}catch(IllegalArgumentException e){
							e.printStackTrace();
						}
					}
	            }
	        };
	        // The same listener is reattached to the swipe-specific animations below, so every
	        // dismissal path removes the window the same way.
	        outAnimation.setAnimationListener(listener);
	        
	        //swipe action
	        SwipeGestureListener gestureListener = new SwipeGestureListener();
	        gestureListener.setListener(new SwipeListener() {
				
				@Override
				public void onSwipeRight() {
			        JLog.i("AAAA","SWIPE");
			        // Replaces the shared field, so a later timer or button dismissal also uses
			        // this direction.
			        outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
					outAnimation.setDuration(500);
					outAnimation.setAnimationListener(listener);
					
					Handler handler = new Handler();
					handler.post(new Runnable() {
			            @Override
			            public void run() {
			            	view.startAnimation(outAnimation);
			            }
			        });
				}
				
				@Override
				public void onSwipeNone() {
				}
				
				@Override
				public void onSwipeLeft() {
			        JLog.i("AAAA","SWIPE");
			        outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
					outAnimation.setDuration(500);
					outAnimation.setAnimationListener(listener);
					
					Handler handler = new Handler();
					handler.post(new Runnable() {
			            @Override
			            public void run() {
			            	view.startAnimation(outAnimation);
			            }
			        });
				}
			});
	        final GestureDetector detector = new GestureDetector(context, gestureListener);
			// Flings consumed by the detector end here. Any other event cancels the auto-hide
			// timer, clears autoHide and is returned as unhandled.
			container.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					if (detector.onTouchEvent(event)) {
						return true;
					}
					else{
						autoHide = false;
						hideTimer.cancel();
						return false;
					}
				}
			});


			// Plays the current out-animation. When neverShowAgain is set it also stores that
			// preference; a false value is never written.
			buttomActionView.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
			        Handler handler = new Handler();
			        handler.post(new Runnable() {
			            @Override
			            public void run() {
			            	view.startAnimation(outAnimation);
			            	if(neverShowAgain){
			            		AppPreferences.saveNeverShowAlertAfterCall(getContext(), neverShowAgain);
			            	}
			            }
			        });
			            
			    }
			});

			WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams(
	        		WindowManager.LayoutParams.MATCH_PARENT,
	        		WindowManager.LayoutParams.WRAP_CONTENT,
	        		(DeviceHelper.isOreoOrLater() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
	        				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT),
	                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
	                PixelFormat.TRANSLUCENT);
	        // Pins the content to the top of the container.
	        dialogParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			container.addView(view, dialogParams);
			if(changeBackgroundColor){
				//change background color
				int[] colors = context.getResources().getIntArray(R.array.popup_bg_colors); 
		        final int color = colors[new Random().nextInt(colors.length)];
		        
		        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), 0xffffffff, color);

		        final GradientDrawable background = (GradientDrawable)(view.findViewById(R.id.content)).getBackground();

		        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

		            @Override
		            public void onAnimationUpdate(ValueAnimator animator) {
		                background.setColor((int) animator.getAnimatedValue());
		            }
		        });
		        colorAnimation.setInterpolator(new LinearInterpolator());
		        colorAnimation.setDuration(1000);
		        colorAnimation.start();
			}
	        // attached is set only after the in-animation starts, so an out-animation ending
	        // earlier would not remove the window.
	        view.startAnimation(inAnimation);
	        attached = true;
	        if(autoHide){
		        final Handler handler = new Handler();
		        // Runs once after 5000 ms on the timer's thread. It posts the animation through a
		        // Handler created here, on the showPopup thread, because views must be animated on
		        // their own thread.
		        hideTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						timer.cancel();
						handler.post(new Runnable() {
				            @Override
				            public void run() {
				            	view.startAnimation(outAnimation);
				            }
				        });
					}
				}, 5000);
	        }else{
	        	// With auto-hide off, the popup stays until a swipe or the button.
	        	timer.cancel();
	        }
		}catch(Exception e){
			// Any failure while showing stops the pending auto-hide.
			if(hideTimer != null) hideTimer.cancel();
			e.printStackTrace();
		}
	}

	public void setAutoHide(boolean autoHide) {
		this.autoHide = autoHide;
	}
}
