/*
 * Turns fling gestures into left, right or neutral callbacks on a SwipeListener. It returns true
 * only when a listener was told, and false otherwise so the touch stays unconsumed.
 */
package com.peltelix.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.jiongbull.jlog.JLog;

public class SwipeGestureListener 
		extends GestureDetector.SimpleOnGestureListener {
	    
	private SwipeListener listener =  null;
	
	public SwipeGestureListener() {
		super();
	}
	

	public void setListener(SwipeListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {            
			float diffAbs = Math.abs(e1.getY() - e2.getY());
			float diff = e1.getX() - e2.getX();
            // More than 250 px of vertical travel rejects the fling outright.
            if (diffAbs > 250) {
                //Far away with Y axis, stop handling the gesture 
            	JLog.i("AAAAAAAAAAA","return false");
                return false;
            } else if (diff > 100 && Math.abs(velocityX) > 200) {
                //SWIPE left
                if(listener != null){
                	listener.onSwipeLeft();
                	return true;
                }
            } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200) {
            	if(listener != null){
            		listener.onSwipeRight();
                	return true;
                }
            } else {                
                if(listener != null){
            		listener.onSwipeNone();
                	return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
	}
}
