/*
 * Shows a waterfall of pictures posted by the signed-in user's friends, built on
 * BaseWaterfallFragment by supplying its page loader, item views, height estimates and shared id
 * list. loadItems either reads the saved copy kept in AppPrefs under cacheKey or fetches a page
 * from SnsApi, and keeps endPos as the cursor for paging down. Reloads are triggered by a
 * broadcast receiver that lives from onCreate to onDestroy, or by a flag in PhotoShareManager that
 * onResume checks. Without an SNS login a login prompt is shown, and tapping it opens login or
 * friend search.
 */
package com.dradenix.moweather.sns.waterfall;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.api.client.SnsApi;
import com.dradenix.moweather.R;
import com.dradenix.moweather.common.AppPrefs;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.parser.SnsParser;
import com.dradenix.moweather.sns.PictureActivity;
import com.dradenix.moweather.sns.PhotoShareManager;
import com.dradenix.moweather.data.liveview.PictureFlow;
import com.dradenix.moweather.data.liveview.Picture;
import com.dradenix.moweather.view.liveview.FlowRemoteImageView;
import com.dradenix.moweather.view.liveview.RemoteImageView;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.util.NetworkUtil;
import com.dradenix.moweather.util.image.ImageLoader;
import com.dradenix.moweather.sns.LoginActivity;
import com.dradenix.moweather.sns.friend.SearchFriendActivity;
import android.content.Context;
import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.sns.PersonalTabActivity;
import com.dradenix.moweather.data.liveview.SnsUserInfo;

public class FriendPictureFragment extends BaseWaterfallFragment
{

	/**
	 * Any broadcast with this action reloads the friend feed while the fragment is between
	 * onCreate and onDestroy.
	 */
	public static final String BROADCAST_REFRESH_FRIEND="com.moweather.waterfall.friend";
	public static final String TAG = FriendPictureFragment.class.getSimpleName();
	
	private BroadcastReceiver refreshReceiver = new RefreshReceiver(this);
	
	/**
	 * Cursor for the next page down: set from each page's endPos and sent as requestPos when
	 * scrolling. An empty string means there is no cursor yet.
	 */
	private String endPos = "";
	private String requestPos = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// listView and refreshLayout are used only after super.onCreateView has returned. The
		// bottom padding is 5dp scaled by density, for example 10 px at density 2.
		listView.setPadding(0, 0, 0, (int) (5*DeviceUtil.getDensity()));
		
		refreshLayout.setRefreshTextID(R.string.waterfall_load_more_text_friend);		
		// These are the two views that showEmpty and checkLogin make visible.
		emptyText = (TextView)view.findViewById(R.id.login_warning_text);
		loginLayout = (LinearLayout) view.findViewById(R.id.login_layout);
		loginLayout.setOnClickListener(new LoginAreaClickListener(this));
		return view;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		MojiLog.verbose(TAG, "onCreate");
		
		// pageType and cacheKey are assigned before super.onCreate runs. cacheKey names the cache
		// and cache-end entries that loadItems and loadNewTrendCount read.
		this.pageType = 2;
		this.cacheKey = "FRIEND";

		IntentFilter filter = new IntentFilter(BROADCAST_REFRESH_FRIEND);
		 		
		// Registered here and unregistered in onDestroy on the same activity. The two calls must
		// stay paired, because unregisterReceiver throws IllegalArgumentException for a receiver
		// that is not registered.
		getActivity().registerReceiver(refreshReceiver, filter);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		MojiLog.d(TAG, "onResume");
		
		super.onResume();
		
		// LoginAreaClickListener sets this flag before opening login, so the feed reloads once on
		// return. Clearing the flag afterwards stops it from reloading on later resumes.
		if (PhotoShareManager.getInstance().friendWaterfallNeedRefresh)
		{
			refreshWaterfall();
			PhotoShareManager.getInstance().friendWaterfallNeedRefresh = false;
		}
	}
	
	@Override
	public void onDestroy()
	{

		getActivity().unregisterReceiver(refreshReceiver);		
		
		super.onDestroy();
	}
	
	@Override
	protected void addItemId(Picture userPara, boolean isTopPush)
	{
		// Ids from a top push are inserted at index 0 of the shared friendIDs list and paged ids
		// are appended. clearIds empties the list.
		if (isTopPush)
		{
			PhotoShareManager.getInstance().friendIDs.add(0,userPara.id);
		}else {
			PhotoShareManager.getInstance().friendIDs.add(userPara.id);
		}
	}

	@Override
	protected View createItemView(final Picture user)
	{
		View view = inflater.inflate(R.layout.sns_friend_hot_waterfall_item, null);

		FlowRemoteImageView cloudBg = (FlowRemoteImageView)view.findViewById(R.id.pic_cloud_background);
		
		RemoteImageView userImage = (RemoteImageView)view.findViewById(R.id.user_photo);
		userImage.setIsPersonalPhotosPic(true);
		bindUserClick(userImage, user);
		TextView userName = (TextView)view.findViewById(R.id.user_name);
		TextView userLoc = (TextView)view.findViewById(R.id.user_loc);
		TextView userMsg = (TextView)view.findViewById(R.id.user_msg);
		ImageView userMsgImage = (ImageView)view.findViewById(R.id.user_msg_image);
		userName.setText(user.nick);
		userLoc.setText(user.location);
		// When the message is empty, both the text and its icon are hidden. getItemHeight uses the
		// smaller words height in the same case.
		boolean isNull = true;
		if (!DeviceUtil.isNull(user.message))
		{
			userMsg.setText(user.message);
			isNull = false;
		}else {
			userMsg.setVisibility(View.GONE);
		}
		if (isNull)
		{
			userMsgImage.setVisibility(View.GONE);
		}
		// The height keeps the picture's aspect ratio at column width. For a column of 300 px and
		// a 600x800 picture it is 300/600*800 = 400 px. getItemHeight uses the same formula.
		final int imageHeight = (int) (columnWidth/(float)user.width*(user.height));
		
		int userPhotoWidth = (int) (25*DeviceUtil.getDensity());
		ImageLoader.getInstance().loadImage(userImage,user.face, R.drawable.head, userPhotoWidth, userPhotoWidth);	

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, imageHeight);
		final int imageWidth = columnWidth-0;
		cloudBg.setBkgFrameResID(R.drawable.sns_friend_photo_frame);
		cloudBg.setLayoutParams(params);
		// The URL is prefixed with this class's TAG. The hot feed prefixes its own TAG, so one
		// picture gives a different string in each feed.
		cloudBg.setUrl(TAG+user.url);
		cloudBg.setImageWidth(imageWidth);
		cloudBg.setTime(user.dt);
		cloudBg.setNeedDrawLocation(false);
		cloudBg.setPraised(user.isPraised);
		cloudBg.setNeedTouchPraise(true);
		cloudBg.setPictureInfo(user);
		cloudBg.setFromHot(true);
		cloudBg.setIsloadAnnimation(true);
		cloudBg.setBorder(true);
		cloudBg.setPictureID(user.id);
		cloudBg.setPraiseCount(user.praiseCount);
		cloudBg.setNeedCache(true);
		cloudBg.setNeedDrawComment(true);
		cloudBg.setPraiseSrc("7");
		cloudBg.setImageHeight(imageHeight);
		
		cloudBg.setScaleType(ImageView.ScaleType.FIT_XY);
		cloudBg.setPictureID(user.id);
		cloudBg.loadImage();
		// Taps on the picture go to onClick below; the avatar has its own listener.
		cloudBg.setOnClickListener(FriendPictureFragment.this);
		
		return view;
	}

	private void bindUserClick(ImageView userImage, final Picture user)
	{
		userImage.setOnClickListener(new AvatarClickListener(this, user));
	}
	
	/**
	 * Estimates an item's height without building it: 80dp of text area when there is a message,
	 * 42dp when there is none, plus the scaled image. At density 2, a 300 px column and a 600x800
	 * picture give 80*2+400 = 560 px with a message and 42*2+400 = 484 px without.
	 */
	@Override
	protected int getItemHeight(Picture user)
	{
		boolean isNull = true;
		int wordsHeight = 40;
		if (!DeviceUtil.isNull(user.message))
		{
			isNull = false;
			wordsHeight = 80;
		}
		if (isNull)
		{
			wordsHeight+=2;
		}
		
		final float imageHeight = columnWidth/(float)user.width*(user.height);
		return (int) (wordsHeight*DeviceUtil.getDensity() + imageHeight);
	}

	@Override
	public void onClick(View v)
	{
		// Only FlowRemoteImageView taps open the picture screen. The extras carry the source TAG,
		// the praise state and the picture id. Request code 461 differs from the hot feed's 460.
		if (v instanceof FlowRemoteImageView)
		{
			FlowRemoteImageView cloudBg = (FlowRemoteImageView)v;
			Intent it = new Intent();
			it.putExtra("picFrom", TAG);
			it.putExtra("picPraised", cloudBg.isPraised());
			it.putExtra("picID", cloudBg.getPictureID());
			it.setClass(getActivity(), PictureActivity.class);
			startActivityForResult(it, 461);
		}
	}
	
	private void loadNewTrendCount()
	{
		// Counts only new items since the newest cached id (saved as the cache end); it does nothing
		// when there is no cache (0). Failures are logged and newCount keeps its old value.
		int lastId = AppPrefs.getWaterfallCacheEnd(cacheKey);
		if (lastId != 0)
		{
			try
			{
				String countStr = SnsApi.getInstance().getLatestTrendsCount(lastId);		
				int count = SnsParser.parseNewTrendCount(countStr);
				newCount = count;
			} catch (Exception e)
			{
				MojiLog.error(TAG, "", e);
			}
		}
	}
	
	@Override
	protected PictureFlow loadItems(boolean isTopPush)
	{
		PictureFlow flow = null;
		try
		{
			//先计算更新条数
		    if (isTopPush || isRefreshing){
		        loadNewTrendCount();
		    }
		    
            String cache = AppPrefs.getWaterfallCache(cacheKey);
            // The saved copy is used when there is no connection, or during a refresh on a network
            // type other than 7 when a non-empty cache exists. Otherwise the page is requested
            // from the server.
            if (!DeviceUtil.isConnectInternet(getActivity()) 
            		|| (isRefreshing && NetworkUtil.checkNetworkType(getActivity())!=7
            		&& !DeviceUtil.isNull(cache)))
            {
                flow = SnsParser.parseFriendPictures(cache);
                endPos = flow.endPos;
            }
            if (flow != null)
            {
                fromCache = true;
            }else {
                // A top push asks for the newest page with an empty position; scrolling down
                // continues from endPos.
                if (isTopPush)
                    requestPos = "";
                else
                    requestPos = endPos;
                fromCache = false;
                
                String content = SnsApi.getInstance().GetTrendsOfFriend(requestPos, pageSize);
                flow = SnsParser.parseFriendPictures(content);
                // A null page or one with respCode "22" is neither compared with the cache nor
                // saved.
                boolean canCache = flow != null && ! "22".equals(flow.respCode);
                if (canCache){
                	int cacheEnd = AppPrefs.getWaterfallCacheEnd(cacheKey);
                    // On a top push with a saved cache end, a page whose endPos is above it (say
                    // 120 against 100) moves the cursor to this page's end and sets hasCacheTail.
                    // A non-numeric position throws, and the catch below returns null.
                    if (isTopPush && cacheEnd != 0)
                    {
                        if (Integer.parseInt(flow.endPos) > cacheEnd)
                        {
                            endPos = flow.endPos;
                            hasCacheTail = true;
                        }
                    }
                }            
                                        
                if (flow != null && !"22".equals(flow.respCode))
                {
                	// Only top pushes and refreshes overwrite the saved copy. This page's beginPos
                	// is stored as the cache end that loadNewTrendCount counts from.
                	if (isTopPush || isRefreshing)
                    {
                        AppPrefs.saveWaterfallCacheEnd(cacheKey, Integer.parseInt(flow.beginPos));
                        AppPrefs.setWaterfallCache(cacheKey, content);
                    }
                    // Scrolling down always advances the cursor. A top push moves it only when it
                    // is still empty, so the next page down continues below what was already
                    // shown.
                    if (!isTopPush || DeviceUtil.isNull(endPos))
                    {
                        endPos = flow.endPos;
                    }
                }
            }
        }catch (Exception e)
        {
            MojiLog.error(TAG, "", e);
            flow = null;
        }
		return flow;
	}


	@Override
	protected FlowRemoteImageView findFlowView(View listViewItem)
	{
		return (FlowRemoteImageView)listViewItem.findViewById(R.id.pic_cloud_background);
	}

	@Override
    protected void clearIds()
    {
        PhotoShareManager.getInstance().friendIDs.clear();
    }
	
	@Override
    protected void showEmpty() {
        emptyText.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Without an SNS login, the login prompt is shown and true is returned without consulting the
     * base check. With a login, the base result is returned.
     */
    @Override
    protected boolean checkLogin() {
        boolean result;
        
        if (!AppPrefs.isSnsLogin()){
            emptyText.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
            result = true;
        }else{
            result = super.checkLogin();
        }
        
        return result;
    }

	static class LoginAreaClickListener implements View.OnClickListener
	{
		final FriendPictureFragment fragment;

		LoginAreaClickListener(FriendPictureFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onClick(View view)
		{
			// Logged-in users go to friend search. Others go to login, and the refresh flag makes
			// onResume reload the feed when they come back.
			Intent intent = new Intent();
			if (AppPrefs.isSnsLogin())
			{
				intent.setClass(fragment.getActivity(), SearchFriendActivity.class);
			}
			else
			{
				PhotoShareManager.getInstance().friendWaterfallNeedRefresh = true;
				intent.setClass(fragment.getActivity(), LoginActivity.class);
			}
			fragment.startActivity(intent);
		}
	}

	static class RefreshReceiver extends BroadcastReceiver
	{
		final FriendPictureFragment fragment;

		RefreshReceiver(FriendPictureFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			fragment.refreshWaterfall();
		}
	}

	static class AvatarClickListener implements View.OnClickListener
	{
		final FriendPictureFragment fragment;
		final Picture picture;

		AvatarClickListener(FriendPictureFragment fragment, Picture picture)
		{
			this.fragment = fragment;
			this.picture = picture;
		}

		@Override
		public void onClick(View view)
		{
			SnsUserInfo userPara = Gl.getUserInfo();
			// userPara.snsId is dereferenced only when logged in, because && short-circuits. The
			// user's own avatar opens their personal tab with from_camera false. Another user's
			// avatar redirects only when that user ID is non-empty; otherwise the tap does
			// nothing.
			if (AppPrefs.isSnsLogin() && userPara.snsId.equals(picture.snsID))
			{
				Intent intent = new Intent();
				intent.setClass(fragment.getActivity(), PersonalTabActivity.class);
				intent.putExtra("from_camera", false);
				fragment.startActivity(intent);
			}
			else if (!DeviceUtil.isNull(picture.userID))
			{
				PersonalTabActivity.redirect(fragment.getActivity(), picture.snsID, picture.userID, picture.face, picture.nick);
			}
		}
	}
}
