/*
 * Callbacks from SwipeGestureListener; each accepted fling triggers exactly one of them.
 */
package com.peltelix.utils;

public interface SwipeListener {
	
	public abstract void onSwipeLeft();
	
	public abstract void onSwipeRight();
	
	public abstract void onSwipeNone();

}
