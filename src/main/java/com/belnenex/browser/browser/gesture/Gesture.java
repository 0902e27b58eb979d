/*
 * Integer message codes for the scroll-to-top, scroll-to-bottom and reload gesture actions.
 */
package com.belnenex.browser.browser.gesture;

public class Gesture
{
	public static final int MSG_SCROLL_TO_TOP = 10001;
	public static final int MSG_SCROLL_TO_BOTTOM = 10002;	
	public static final int GESTURE_MSG_RELOAD = 10000;
}
