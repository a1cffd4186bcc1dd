/*
 * Bounces a HorizontalScrollView back and forth one pixel per 30 ms tick, with a 30 s wait before
 * the first sweep and a 5 s pause at each end. A one-shot sleep timer wakes the repeating scroll
 * timer, and each end of travel cancels the tick timer and arms the sleep again. Timer callbacks
 * are posted to the UI thread. It works like Scroller, but takes no text and has no same-text
 * check.
 */
package com.dortanex.utils;

import android.app.Activity;
import android.widget.HorizontalScrollView;

import java.util.Timer;
import java.util.TimerTask;

public class TabScroller {

    public static final String TAG = "Scroller";
    private Activity mActivity = null;
    private HorizontalScrollView mScroller = null;
    private boolean mIncr;
    private int scrollPos = 0;
    private int scrollMax = 0;
    private Timer scrollTimer = null;
    private Timer sleepTimer = null;

    public TabScroller(Activity context, HorizontalScrollView sview) {
		mActivity = context;
		mScroller = sview;
		mScroller.setHorizontalScrollBarEnabled(false);	
		scrollPos = 0;
		scrollMax = 2048; // Get from View
    }

    /**
     * Always resets to the left edge, even if already running, and waits 30 s before the first
     * sweep.
     */
    public void start() {
		// Set values
		stopScroll();
		stopSleep();
    	mIncr = true;
		scrollPos = 0;
		scrollMax = 2048; // Get from View
		mScroller.scrollTo(scrollPos, 0);
		// First time manual long sleep
		startSleep(30000);
    }

    /**
     * Unlike start, keeps the current offset and direction; scrolling resumes after a 30 s wait,
     * with the limit measured again from 2048.
     */
    public void restart() {
		stopScroll();
		stopSleep();
		scrollMax = 2048; // Get from View
		startSleep(30000);
    }

    public void stop() {
		stopScroll();
		stopSleep();
    }

    // Timer Ticks
    private void resume() {
		stopScroll();
		startScroll();
   }

   /**
    * Replaces any pending sleep, so only the latest wake-up fires.
    */
   private void startSleep(int duration) {
		stopSleep();
		sleepTimer = new Timer();
		sleepTimer.schedule(new TimerTask() {
			public void run() {
				mActivity.runOnUiThread(Timer_Wake);
			}
		},
		duration);            
   }

   private void startScroll() {
		scrollTimer = new Timer();
		scrollTimer.schedule(new TimerTask() {
			public void run() {
				mActivity.runOnUiThread(Timer_Tick);
			}
		},
		30,
		30);            
   }

   private void stopScroll() {
		if (scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer = null;
		}
   }

   private void stopSleep() {
   		if (sleepTimer != null) {
			sleepTimer.cancel();
			sleepTimer = null;
		}
   }

    Runnable Timer_Tick = new Runnable() {	
		public void run() {
			moveScrollView();
		}
    };

    Runnable Timer_Wake = new Runnable() {	
		public void run() {
			resume();
		}
    };

    private void moveScrollView() {
		float pos;
		
		// Use incremented float value
		if (mIncr) {
		    pos = mScroller.getScrollX() + 1;
		    scrollPos = (int) pos;
			// At either end the sweep stops and pauses 5 s, shorter than the 30 s initial wait.
			if (scrollPos >= scrollMax) {
		 		mIncr = false;
		 		stopScroll();
				startSleep(5000);			
				return;
			}
		} else {
		    pos = mScroller.getScrollX() - 1;
		    scrollPos = (int) pos;
			if (scrollPos <= 0) {
		 		mIncr = true;
		 		stopScroll();
				startSleep(5000);			
				return;
			}
		}

		// Scroll
		mScroller.scrollTo(scrollPos, 0);

		// Test max scroll for reset
		int pos2 = mScroller.getScrollX(); 	
		// A clamped offset above 10 becomes the new limit, while a first step that stays at 0
		// means the content fits, so both timers stop.
		if (pos2 != scrollPos) {
	       	if (pos2 > 10) {
	       		scrollMax = pos2;
			} else
	       	if (pos2 == 0 && scrollPos == 1) {
				stop();
	       	}
		}
    }
}
