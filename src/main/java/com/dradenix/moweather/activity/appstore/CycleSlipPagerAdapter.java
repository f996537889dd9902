/*
 * Pages a list of views in an endless loop inside a CycleSlipViewPager, can advance them on a
 * timer, and moves a CityIndexControlView to the current slot. With more than one view, the pager
 * reports Integer.MAX_VALUE pages and maps each position back onto the list by modulo, reusing the
 * same View objects. A Timer posts messages to a Handler, which moves the pager one page forward
 * through a FixedSpeedScroller swapped in by reflection. Touching the pager stops the timer, and
 * lifting the finger restarts it.
 */
package com.dradenix.moweather.activity.appstore;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.dradenix.moweather.view.CityIndexControlView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CycleSlipPagerAdapter extends PagerAdapter {

	private List<Object> views;
	private CycleSlipViewPager viewPager;
	private ScrollHandler handler;
	private Timer timer;
	/**
	 * Last interval in ms passed to startAutoScroll; the touch listener restarts the timer only
	 * when this is above zero.
	 */
	private int interval;
	/**
	 * Set by the handler before an automatic page change and cleared by the next five-argument
	 * startScroll, so only that one scroll runs for 1200 ms.
	 */
	private boolean nextScrollFast = false;
	/**
	 * When non-zero, used instead of the view count as the number of indicator slots.
	 */
	private int fixedCount = 0;
	private CityIndexControlView indexView;
	
	public CycleSlipPagerAdapter(List<Object> views,CycleSlipViewPager vp,CityIndexControlView indexControl){
		this.views = views;
		viewPager = vp;
		indexView = indexControl;
		handler = new ScrollHandler();
		// The page listener, the touch listener and the scroller are installed only when a pager
		// is given.
		if(viewPager!=null){
			setupViewPager();
		}
	}
	
	private void setupViewPager(){
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if(indexView!=null){
   					int c;
					// Example: with 3 views, position 7 selects indicator 1. With a single view,
					// the index passed equals the count.
					if (fixedCount == 0)
						c = views.size();
					else{
						c = fixedCount;
					}
   					if(views.size()>1){
   						indexView.selectIndex(c, position % c);
   					}else{
   						indexView.selectIndex(c,c);
   					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the ViewPager still handle the touch. The listener only
				// pauses the timer during a drag and resumes it on release when an interval was
				// set.
				if (event.getAction()==MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_MOVE) {
					 stopAutoScroll();
				}else if((event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) && interval>0){
					 startAutoScroll(interval);
				}
				return false;
			}
		});
		// Swap in a scroller with a controlled scroll duration
		try {
			// Replaces the pager's private mScroller so page changes use FixedSpeedScroller. If
			// the field cannot be found or set, the exceptions are ignored and the default
			// scroller stays.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
	        mScroller.setAccessible(true);
	        FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(),
	                new DecelerateInterpolator(2));
	        mScroller.set(viewPager, scroller);
	    } catch (NoSuchFieldException e) {
	    } catch (IllegalArgumentException e) {
	    } catch (IllegalAccessException e) {
	 }
	}

	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public int getCount() {
		int c;
		if (views.size() > 1)
			c = Integer.MAX_VALUE;
		else
			c = views.size();
		return c;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if(views.size()==0){
			container.removeAllViews();
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {		
		Object ob;
		if (views.size() > 1){
			// The same View serves many positions, so it is first removed from its current parent,
			// which is cast to ViewPager.
			View v = (View) views.get(position % views.size());
			if(v.getParent()!=null){
				ViewPager p = (ViewPager) v.getParent();
				p.removeView(v);
			}
			container.addView((View) views.get(position % views.size()), 0);
			ob = views.get(position % views.size());
		}else {
			container.addView((View) views.get(position), 0);
			ob = views.get(position);
		}
		return ob;
	}

	
	/**
	 * Schedules a repeating task that uses the interval as both the first delay and the period.
	 * Nothing happens when a timer already exists or there is at most one view, so repeated calls
	 * do not stack timers.
	 */
	public void startAutoScroll(int interval){
    	this.interval = interval;
		if(timer == null && views.size()>1){
			timer = new Timer();
			
			TimerTask task = new TimerTask(){
				@Override
				public void run() {
					handler.sendEmptyMessage(10011);
					
				}
				
			};
			timer.schedule(task, interval, interval);
		}
    }
    
    /**
     * Cancels the timer and clears the field so a later startAutoScroll can create a new one.
     */
    public void stopAutoScroll(){
    	if(timer!=null){
			
			timer.cancel();
			
			timer = null;
		}
    }
	

	
    /**
     * The four-argument startScroll always runs for 600 ms. The five-argument form runs for 1200
     * ms once after an automatic advance and otherwise uses the caller's duration.
     */
    public class FixedSpeedScroller extends Scroller {
        private int fixedDuration = 600;
        
        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        	if(nextScrollFast){
        		duration = 1200;
        		nextScrollFast = false;
        	}
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, fixedDuration);
        }
    }
	
	
	/**
	 * Bound to the thread that built the adapter, because the timer's own thread must not touch
	 * views. It acts only on the message the timer sends and animates one page forward.
	 */
	private class ScrollHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 10011){
            		viewPager.setPendingPosition(0);
            		nextScrollFast = true;
            		viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        }
    }
	
}
