/*
 * Scrolls a HorizontalScrollView back and forth one pixel at a time to reveal text too wide to
 * fit. start() sets the text, puts the view at the left and arms a 5 s sleep timer. Its wake posts
 * resume() to the UI thread, which starts a 30 ms repeating timer whose ticks call moveScrollView.
 * Each end of travel flips the direction, cancels the tick timer and sleeps again, with the
 * timers, direction flag and limit shared by all these steps.
 */
package com.dortanex.utils;

import android.app.Activity;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Scroller {

    private static final String TAG = "Scroller";
    private Activity mActivity = null;
    private HorizontalScrollView mScroller = null;
    private TextView mText = null;
    /**
     * Direction of travel: true moves right, false moves left.
     */
    private boolean mIncr;
    private int scrollPos = 0;
    /**
     * Upper bound on the scroll offset; it starts at 2048 and is lowered to the view's real limit
     * when a scroll is clamped.
     */
    private int scrollMax = 0;
    private String text = "";
    private Timer scrollTimer = null;
    private Timer sleepTimer = null;

    public Scroller(Activity context, HorizontalScrollView sview, TextView tview) {
		mActivity = context;
		mScroller = sview;
		mText = tview;
		mScroller.setHorizontalScrollBarEnabled(false);	
		scrollPos = 0;
		scrollMax = 2048; // Get from View
		text = "";
    }

    public String getText() {
    	return text;
    }

    /**
     * Does nothing if the text is unchanged, so repeated calls with the same text don't restart
     * the sweep; after stop(x), a later start(x) is likewise a no-op.
     */
    public void start(String newText) {
    	if (!newText.equals(text)) {
    		mText.setText(newText);
	    	mIncr = true;
			scrollPos = 0;
			scrollMax = 2048; // Get from View
			mScroller.scrollTo(scrollPos, 0);
			stopScroll();
			stopSleep();
			startSleep();
			text = newText;
    	}
    }

    /**
     * Cancels both timers without moving the view back to the start.
     */
    public void stop(String newText) {
		mText.setText(newText);
		stopScroll();
		stopSleep();
		text = newText;
    }

    /**
     * Starts moving at once in the current direction and measures the limit again from 2048.
     */
    public void restart() {
		stopScroll();
		stopSleep();
		scrollMax = 2048; // Get from View
		startScroll();
    }

    // Timer Ticks
    private void resume() {
		stopScroll();
		startScroll();
   }

   private void startSleep() {
		stopSleep();
		sleepTimer = new Timer();
		// Timer tasks run on a background thread, so the view work is posted to the UI thread.
		sleepTimer.schedule(new TimerTask() {
			public void run() {
				mActivity.runOnUiThread(Timer_Wake);
			}
		},
		5000);            
   }

   /**
    * Does not cancel an existing scroll timer, so callers call stopScroll first to avoid leaving
    * the old one running.
    */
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
			// Reaching the limit flips the direction and pauses for 5 s before the return sweep.
			if (scrollPos >= scrollMax) {
		 		mIncr = false;
		 		stopScroll();
				startSleep();			
				return;
			}
		} else {
		    pos = mScroller.getScrollX() - 1;
		    scrollPos = (int) pos;
			if (scrollPos <= 0) {
		 		mIncr = true;
		 		stopScroll();
				startSleep();			
				return;
			}
		}

		// Scroll
		mScroller.scrollTo(scrollPos, 0);

		// Test max scroll for reset
		int pos2 = mScroller.getScrollX(); 	
		// A mismatch means the view clamped the offset. For example, with content 300 px wider
		// than the view, a request for 301 leaves getScrollX at 300, so scrollMax becomes 300 and
		// the next tick (301 >= 300) turns back. If the first step to 1 stays at 0, the text fits
		// and scrolling stops.
		if (pos2 != scrollPos) {
	       	if (pos2 > 10) {
	       		scrollMax = pos2;
			} else
	       	if (pos2 == 0 && scrollPos == 1) {
				stop(text);
	       	}
		}
    }
}
