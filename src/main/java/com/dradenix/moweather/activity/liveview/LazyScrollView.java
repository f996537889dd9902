/*
 * Extends ScrollView to report touch and scroll progress to one OnScrollListener and to detect,
 * through delayed Handler messages, when scrolling has stopped or reached the bottom or top.
 * bindContent must run after the first child is added: it stores that child and installs the touch
 * listener and the handler, and without it none of the touch-driven callbacks fire. A move
 * triggers a one-shot onLoadStart; lifting the finger schedules an edge check and a 200 ms polling
 * loop that ends in onScrollStop and, 1.5 s later, onScrollReset, which re-arms onLoadStart.
 */
package com.dradenix.moweather.activity.liveview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.dradenix.moweather.util.log.MojiLog;

/**
 * 动态更新ScrollView滚动状态的类
 *
 */
public class LazyScrollView extends ScrollView
{

	/**
	 * Called without a null check in onScrollChanged, onSizeChanged and the reset message, so it
	 * must be set before the view is laid out or scrolled.
	 */
	private OnScrollListener scrollListener;

	public interface OnScrollListener{		
		public void onScrolled(int l, int t, int oldl, int oldt);//滚动时
		
		public void onTouchDown(MotionEvent ev);//按下时
		
		public void onTouchMove(MotionEvent ev);//滑动时
		
		public void onLoadStart();//开始滑动时加载
		
		public void onScrollStop();
		
		public void onScrollReset();
		
		public void onBottomReached();
		
		public void onTopReached();
		
		public void onSizeChanged2();
	}

	public LazyScrollView(Context context)
	{
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LazyScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		scrollListener.onScrolled(l, t, oldl, oldt);
	}
	@Override
	protected void onSizeChanged(int w,int h,int oldw,int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		scrollListener.onSizeChanged2();
	}

	private Handler	handler;
	private View	contentView;

	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) { 
			case MotionEvent.ACTION_DOWN:
				if (contentView != null && scrollListener != null) {
					scrollListener.onTouchDown(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:// 滚动中
				if (contentView != null && scrollListener != null) {
					// Message 2 is sent on every move, but loadingMore lets only the first one
					// after a reset call onLoadStart.
					handler.sendMessage(handler.obtainMessage(2));
					scrollListener.onTouchMove(event);
				}
				break;
			case MotionEvent.ACTION_UP:

				if (contentView != null && scrollListener != null) {
					// 200 ms after the finger lifts, message 1 checks the edges and message 99
					// starts polling; removing a pending 100 keeps an earlier reset from firing
					// during this new gesture.
					handler.sendMessageDelayed(handler.obtainMessage(1), 200);
					handler.removeMessages(100);// 移除stop的通知
					handler.sendMessageDelayed(handler.obtainMessage(99), 200);
				}
				break;
			}
			// Returning false leaves normal ScrollView touch handling in place.
			return false;
		}
	};
	private boolean	               loadingMore;

	
	private void initHandler()
	{
		setOnTouchListener(touchListener);
		
		handler = new Handler()
		{
			// Offset seen by the previous poll; it lives in the handler and is zeroed on reset.
			private int	lastScrollY	= 0;

			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				int listViewHeight ;
				switch (msg.what)
				{
				    // 检查滑动结束后，是否已经超越了下边缘
					// 增加到达顶部的处理
					case 1:
						listViewHeight = contentView.getMeasuredHeight() ;
						MojiLog.debug("zzz","view.getMeasuredHeight()=" + listViewHeight + ",getScrollY()=" + getScrollY() +",getHeight()="+getHeight());
						// Bottom means content height is at most scroll offset plus viewport
						// height, e.g. content 3000, viewport 1000, offset 2000; the top is
						// checked only when the bottom is not reached.
						if ( listViewHeight<= getScrollY() + getHeight())
						{
							if (scrollListener != null)
							{
							    scrollListener.onBottomReached();
							}
						} else if (getScrollY() == 0 ){
							if (scrollListener != null)
                            {
                                scrollListener.onTopReached();
                            }
						}
						break;
					case 2:// 滑动了，如果符合要求，则加载新的内容。
						if (scrollListener != null)
						{
							if (!loadingMore)// 如果没有分页
							{
								scrollListener.onLoadStart();
								loadingMore = true;
							}
						}
						break;
					case 99:// 滚动，一直监控
						listViewHeight = contentView.getMeasuredHeight() ;
						if ( listViewHeight<= getScrollY() + getHeight())
						{
						    if (scrollListener != null)
	                        {
	                            scrollListener.onBottomReached();
	                        }
						}
						
						// Two polls in a row at the same offset mean scrolling stopped; otherwise
						// it polls again after 200 ms, so the offset has advanced across frames.
						if (lastScrollY == getScrollY())
						{
							if (scrollListener != null)
							{
								scrollListener.onScrollStop();
								// The reset runs 1500 ms later unless a new ACTION_UP removes it
								// first.
								handler.sendMessageDelayed(handler.obtainMessage(100), 1500);
							}
						} else
						{
							handler.sendMessageDelayed(handler.obtainMessage(99), 200);
							lastScrollY = getScrollY();
						}
						break;
					case 100:// 滚动停止检测
						scrollListener.onScrollReset();
						// Clearing loadingMore lets the next move call onLoadStart again.
						loadingMore = false;
						lastScrollY = 0;
						break;
				}
			}
		};
	}

	/**
	 * With no child, nothing is installed and touches are not tracked.
	 */
	public void bindContent(){
		contentView = getChildAt(0);
		if (contentView != null){
			initHandler();
		}
	}

	public void setOnScrollListener(OnScrollListener l)
	{
		this.scrollListener = l;
	}
}
