/*
 * Shows the public "hot" picture waterfall on top of BaseWaterfallFragment, supplying its page
 * loader, item views and the shared hotFlowIDs list. loadItems always fetches from SnsApi and
 * keeps endPos as the cursor for paging down; it reads no saved cache. A broadcast receiver
 * registered in onCreate and unregistered in onDestroy reloads the feed on demand. Most of the
 * other lifecycle overrides only log and delegate to the superclass.
 */
package com.dradenix.moweather.sns.waterfall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradenix.api.client.SnsApi;
import com.dradenix.moweather.R;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.parser.PictureFlowParser;
import com.dradenix.moweather.sns.PictureActivity;
import com.dradenix.moweather.sns.PhotoShareManager;
import com.dradenix.moweather.data.liveview.PictureFlow;
import com.dradenix.moweather.data.liveview.Picture;
import com.dradenix.moweather.view.liveview.FlowRemoteImageView;
import com.dradenix.moweather.util.DeviceUtil;
import android.content.Context;

public class HotPictureFragment extends BaseWaterfallFragment
{

	/**
	 * A broadcast with this action reloads the hot feed while the fragment is between onCreate and
	 * onDestroy.
	 */
	public static final String BROADCAST_REFRESH_HOT="com.moweather.waterfall.hot";
	public static final String TAG = HotPictureFragment.class.getSimpleName();
	
	private BroadcastReceiver refreshReceiver = new RefreshReceiver(this);
	
	/**
	 * Cursor for the next page down, taken from each page's endPos. An empty string means there is
	 * none yet.
	 */
	private String endPos = "";
	private String requestPos = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
				
		// Set before calling super.onCreateView, so the value is already in place while the base
		// view is built.
		itemLayoutId = R.layout.sns_hot_waterfall_item;
		
		View view = super.onCreateView(inflater, container, savedInstanceState);
						
		listView.setPadding(0, 0, 0, (int) (5*DeviceUtil.getDensity()));
		refreshLayout.setRefreshTextID(R.string.waterfall_load_more_text_hot);
		
		return view;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		MojiLog.verbose(TAG, "onCreate");
		
		// These fields are set before super.onCreate runs, and the header is turned off for this
		// feed.
		pageType = 2;
		isHeaderShown = false;
		cacheKey = "HOT";
		
		IntentFilter filter = new IntentFilter(BROADCAST_REFRESH_HOT);
		
		// Must stay paired with unregisterReceiver in onDestroy on the same activity, which throws
		// for a receiver that is not registered.
		getActivity().registerReceiver(refreshReceiver, filter);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		MojiLog.d(TAG, "onResume");
		super.onResume();		

		if (isRefreshing)
        {
        }
	}

	@Override
	public void onStop()
	{
		MojiLog.d(TAG, "onStop");
		
		super.onStop();
	}

	@Override
	public void onPause()
	{
		MojiLog.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		MojiLog.d(TAG, "onDestroy");

		getActivity().unregisterReceiver(refreshReceiver);		
	
		super.onDestroy();
	}
	
	@Override
	public void onStart()
	{
		MojiLog.d(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onAttach(Activity activity)
	{
		MojiLog.d(TAG, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		MojiLog.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView()
	{
		MojiLog.d(TAG, "onDestroyView");
		super.onDestroyView();		
	}

	@Override
	public void onDetach()
	{
		MojiLog.d(TAG, "onDetach");
		super.onDetach();
	}
	
	@Override
	protected void addItemId(Picture userPara, boolean isTopPush)
	{
		if (isTopPush)
		{
			// Top-push ids go to the front of hotFlowIDs and paged ids to the end. clearIds
			// empties the list.
			PhotoShareManager.getInstance().hotFlowIDs.add(0,userPara.id);
		}else {
			PhotoShareManager.getInstance().hotFlowIDs.add(userPara.id);
		}
	}

	@Override
	protected View createItemView(final Picture user)
	{
		final int imageWidth = columnWidth;
		// The image view is built in code rather than inflated, so the returned item is the image
		// itself. The date and city name are drawn on it instead of being shown in separate text
		// views.
		FlowRemoteImageView cloudBg = new FlowRemoteImageView(getActivity());
		
		cloudBg.setBkgFrameResID(R.drawable.public_photo_frame);
		cloudBg.setUrl(TAG+user.url);
		cloudBg.setImageWidth(imageWidth);
		cloudBg.setTime(user.dt);
		cloudBg.setLocation(user.shortLocation);
		cloudBg.setPraised(user.isPraised);
		cloudBg.setNeedTouchPraise(true);
		cloudBg.setPictureInfo(user);
		cloudBg.setNeedDrawDate(true);
		cloudBg.setNeedDrawCityName(true);
		cloudBg.setFromHot(true);
		cloudBg.setIsloadAnnimation(true);
		cloudBg.setBorder(true);
		cloudBg.setPictureID(user.id);
		cloudBg.setPraiseCount(user.praiseCount);
		cloudBg.setNeedCache(true);
		cloudBg.setPraiseSrc("3");
		
		// Scales the picture to the column width while keeping its ratio. For a 320 px column and
		// a 640x480 picture: 320/640*480 = 240 px.
		int imageHeight = (int) (imageWidth/(float)user.width*(user.height));
		cloudBg.setImageHeight(imageHeight);
		
		cloudBg.setScaleType(ImageView.ScaleType.FIT_XY);
		cloudBg.setPictureID(user.id);
		cloudBg.loadImage();
		cloudBg.setOnClickListener(HotPictureFragment.this);
		
		return cloudBg;
	}

	@Override
	public void onClick(View v)
	{
		if (v instanceof FlowRemoteImageView)
		{
			FlowRemoteImageView cloudBg = (FlowRemoteImageView)v;
			Intent it = new Intent();
			it.putExtra("picFrom", TAG);
			it.putExtra("picPraised", cloudBg.isPraised());
			it.putExtra("picID", cloudBg.getPictureID());
			it.setClass(getActivity(), PictureActivity.class);
			// Opens the picture screen with request code 460, which differs from the friend feed's
			// 461.
			startActivityForResult(it, 460);
		}
	}
	
	@Override
	protected PictureFlow loadItems(boolean isTopPush)
	{
		try
		{
            // A top push asks for the newest page with an empty position; scrolling down continues
            // from the stored cursor.
            if (isTopPush)
                requestPos = "";
            else
                requestPos = endPos;
            
            String content = SnsApi.getInstance().getHotPictureFlow(requestPos,pageSize);
            PictureFlow flow = PictureFlowParser.getInstance().parsePictureFlow(content);
                                    
            if (flow != null)
            {
            	MojiLog.d("qqq", "isTopPush="+isTopPush +","+ flow);
            	// Scrolling down always advances the cursor. A top push sets it only when it is
            	// still empty, so paging down resumes below the items already shown.
            	if (!isTopPush  || DeviceUtil.isNull(endPos))
                {
                    endPos = flow.endPos;
                }
            }
            
            return flow;
		}catch (Exception e)
        {
            MojiLog.error(TAG, "", e);
        }
		
		// Any exception from the request or the parser is logged and gives null.
		return null;
		
	}


	@Override
    protected void clearIds()
    {
        PhotoShareManager.getInstance().hotFlowIDs.clear();
    }
	
    @Override
    protected void showEmpty() {
        // The no-data text is set here each time, because the same emptyView also serves other
        // messages in the base class.
        emptyView.setText(R.string.no_data_toast);
        emptyView.setVisibility(View.VISIBLE);
    }

	static class RefreshReceiver extends BroadcastReceiver
	{
		final HotPictureFragment fragment;

		RefreshReceiver(HotPictureFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			fragment.refreshWaterfall();
		}
	}
}
