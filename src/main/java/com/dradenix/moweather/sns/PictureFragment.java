/*
 * Shows one shared picture page: a cached thumbnail while details load, the author's face and
 * nick, a grid of praising users, and a comment list, plus actions to report, delete, save, share,
 * praise and comment or reply. newInstance puts the picture id and praised flag in the arguments,
 * and onCreate reads them back. onCreateView finds views, binds listeners, starts the thumbnail
 * load and then starts PictureDetailTask. Most fields are public and background tasks are built
 * with the fragment itself, so outside code can read and drive its state. Several methods cast the
 * host to PictureActivity, so the fragment must live in that activity.
 */
package com.dradenix.moweather.sns;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.kakao.KakaoLink;
import com.kakao.KakaoTalkLinkMessageBuilder;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.Constants;
import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.common.StatusBarUtil;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.data.PictureData.PicCommentsInfo;
import com.dradenix.moweather.data.PictureData.PicCMInfoList;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.util.DisplayUtil;
import com.dradenix.moweather.util.ImageUtil;
import com.dradenix.moweather.util.PraiseUtil;
import com.dradenix.moweather.util.image.BitmapPool;
import com.dradenix.moweather.util.image.ImageCacheManager;
import com.dradenix.moweather.util.image.ImageLoader;
import com.dradenix.moweather.sns.task.CommentListTask;
import com.dradenix.moweather.sns.task.DeletePictureTask;
import com.dradenix.moweather.sns.task.PictureDetailTask;
import com.dradenix.moweather.sns.task.PraiseTask;
import com.dradenix.moweather.sns.task.ReportTask;
import com.dradenix.moweather.sns.task.SendCommentTask;
import com.dradenix.moweather.data.liveview.SnsUserInfo;
import com.dradenix.moweather.data.liveview.Picture;
import com.dradenix.moweather.sns.friend.ShareType;
import com.dradenix.moweather.sns.view.AlertDialogBuilder;
import com.dradenix.moweather.sns.view.RadioGroupExtend;
import com.dradenix.moweather.view.liveview.RemoteImageView;
import com.dradenix.moweather.view.ArcProcess;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@TargetApi(Build.VERSION_CODES.FROYO)
public class PictureFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Message code for mHandler; each such message carries the new loading arc angle in arg1.
	 */
	public static final int LOAD_IMAGE = 1;
	static final String TAG = PictureFragment.class.getSimpleName();

	public static final String PIC_URL = "picUrl";
	public static final String PIC_ID = "picID";
	public static final String PIC_FROM = "picFrom";
	public static final String PIC_PRAISED = "picPraised";
	public static final String SHARE_TYPE = "share_type";
	/**
	 * Swipe thresholds in pixels and pixels per second; nothing in this class reads them.
	 */
	public static final int FLING_MIN_DISTANCE = 50;
	public static final int FLING_MIN_DISTANCE_Y = 70;
	public static final int FLING_MIN_VELOCITY = 500;
	public static final String	STRING_APLY_TYPE = "aplyType" ;
	public static final String	STRING_PICCMINFO = "picCmInfo" ;
	public static final String	STRING_PICTUREINFO = "pictureInfo" ;
	public static final String STRING_SEND_COMMENT = "comment";
	public static final String STRING_SEND_RECOMMENT = "recomment";
	
	/**
	 * Context menu item ids for comment rows; the list is registered for a context menu in
	 * initCommentList.
	 */
	public static final int	MENU_COMMENT_DELETE = 100 ;
	public static final int	MENU_COMMENT_REPORT = 101 ;

	/** 图片界面父控件 */
	public RelativeLayout	lPictureLayout ;
	/** 回复条 */
	public RelativeLayout	lReplyBar ;
	public TextView			tReplyText ;
	public ImageButton		bReplyCancleBtn;
	
	
	/**
	 * Static, so all instances share these formats; each onCreate rebuilds them with the current
	 * configuration locale.
	 */
	public static SimpleDateFormat mFormat;
	public static SimpleDateFormat mFormatDate;

	public ListView				mLvPicCM;
	/** loading bar */
	public LinearLayout		mLoadingBar;
	public CommentAdapter		mCmAdapter ;
	public  String		mWhere ;
	public Picture		mPictureInfo;
	/**
	 * Comment being replied to; null means a new comment goes to the picture itself, and the reply
	 * cancel button sets it back to null.
	 */
	public PicCommentsInfo		mPicCmInfo;
	public PicCommentsInfo		mCmOperateInfo;
	/**
	 * Start position passed to CommentListTask when the list is scrolled to its end.
	 */
	public int				mCmEndPos = 0;
	/**
	 * Gates loading more comments from onScroll; nothing in this class sets it to true.
	 */
	public boolean			mNeedRefresh = false;
	public String				mPicId = "";
	
	/**
	 * Only when true do save, share and full-size preview go ahead; otherwise they show a failure
	 * toast.
	 */
	public boolean				isLoadImageSucceed = false;
	
	/**
	 * Comment rows and praising users; mPicPraiseList feeds mPfAdapter, and onItemClick indexes it
	 * by grid position.
	 */
	public List<PicCommentsInfo>		mPicCmList = new ArrayList<PicCommentsInfo>();
	public List<PicCommentsInfo>		mPicPraiseList = new ArrayList<PicCommentsInfo>();
	public PicCMInfoList		mPicCmInfos;
	
	public LayoutInflater		mInflater;
	public boolean				mPicPraised;
	
	public String				mSnsID;			/**< 用户snsID */
	public String				mUserID;
	public String				mNick;			/**< 用户昵称 */
	public String				mSnsFaceUrl;	/**< 用户头像地址 */
	
	/**
	 * -1 together with a null mRecommentIgv means no reply bubble is highlighted;
	 * resetRecommentState restores both.
	 */
	public int				mRecommentTag = -1;     	//记录回复所点击的位置和对应的气泡
	public ImageView	mRecommentIgv = null;
	public LinearLayout	mLayoutCmCount;
	public LinearLayout	mLayoutAutherCM;
	
	/**
	 * Local praised state, set through setPraised; praisePicture refuses a second praise while it
	 * or the activity flag is true.
	 */
	public boolean				isPraised = false;
	/** 图片赞列表控件 */
	public GridView		mPraiseFace;
	
	/**
	 * Built during field initialisation, before the fragment is attached, so getActivity() returns
	 * null at this point.
	 */
	public PraiseFaceAdapter		mPfAdapter = new PraiseFaceAdapter(this,getActivity());
	
	//顶部依次显示的控件
	public ImageView		mImgvPicture;

	public LinearLayout  mFootViewDivider;
	public FrameLayout	mLayoutPicDel;
	public TextView			mLayoutPraise;
	public LinearLayout	mPraiseLayout;  //带数字的赞按钮
	public LinearLayout	mPraiseCmDesc;
	public TextView			mTvTime;
	public TextView			mTvAddress;
	public LinearLayout	mAddressLayout;
	public TextView			mTvPraiseCnt;
	public TextView			mTvClickCnt;
	public TextView			mTvAutherCM;
	public LinearLayout	mFootView;
	public ImageView	mDividerLine;
	
	
	/**
	 * Set in onCreateView and applied to the praise grid in refreshFaceGallery.
	 */
	public int    mColumnWidth;      //用来存放gridview中一个格子的宽度
	public float  mDensity;
	
	public RemoteImageView mImgUserPic;
	public TextView			mTextUserName;
	/**
	 * Page index of this fragment in the host; setFaceAndNick and setPraised use it to match the
	 * activity's slots.
	 */
	public int				mPosition;
	
	ArcProcess arcProcess ;  //圆形 loading 
	
	public static final int PRAISE_LIST_MAX = 6;  //点赞列表最多显示六个
	
	public String				where;
	
	public boolean 				isDestroyed;
	/**
	 * Full-size image URL; previewFullPicture does nothing while it is empty.
	 */
	public String				fullPicUrl;

	// 更新圆形 loading 的角度
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the fragment, so the arc view is only touched there.
			switch (msg.what) {
			case LOAD_IMAGE:
				arcProcess.setAngle(msg.arg1);
				break;
			// This code is only logged; it changes no view.
			case 238:
				Logger.d("this", "show popup window");
				break;
			}
		}
	};
	
	/**
	 * Stores the id and praised flag as arguments so they can be read again when the fragment is
	 * recreated.
	 */
	public static PictureFragment newInstance(String picId, boolean praised){
        PictureFragment fragment = new PictureFragment();
        Bundle args = new Bundle();
        args.putString(PictureFragment.PIC_ID, picId);
        args.putBoolean(PIC_PRAISED, praised);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are null when the fragment was built without newInstance; mPicId then stays
		// "".
		Bundle args = getArguments();
		
		// 日期格式
		mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", getResources().getConfiguration().locale);
		mFormatDate = new SimpleDateFormat(DisplayUtil.getStringById(R.string.common_date_format), getResources().getConfiguration().locale);
		
		if(args != null){
			mPicId = args.getString(PIC_ID);
			mPicPraised = args.getBoolean(PIC_PRAISED);
		}
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept because initCommentList, showReportDialog and list rows inflate layouts later.
		mInflater = inflater;
		// inflat and return the layout
		View v = inflater.inflate(R.layout.picture_view, container, false);
		// findViews must run first: bindListeners and setThumbnailBitmap use the views it assigns.
		findViews(v);
		bindListeners();
		setThumbnailBitmap();
		int w = DeviceUtil.getScreenWidth();
		mDensity = getResources().getDisplayMetrics().density;
		// Splits the screen width, less 40dp, into seven praise grid columns; e.g. 1080 px at
		// density 3.0 gives (1080 - 120) / 7 = 137 px.
		mColumnWidth = (w-(int)(40*mDensity))/7; 
		// Started last, so the layout is complete by the time the detail task is running.
		loadPictureDetail();
		
		return v;
	}
	

	private void initCommentList(View v) {
		mLvPicCM = (ListView) v.findViewById(R.id.lv_pic_cm);
		// Long press on a comment row opens the context menu that uses the MENU_COMMENT_ ids.
		registerForContextMenu(mLvPicCM);
		LinearLayout headView = (LinearLayout) mInflater.inflate(R.layout.pic_cm_header, null);
		mFootView = (LinearLayout) mInflater.inflate(R.layout.load_more_layout, null);
		mFootViewDivider= (LinearLayout) mInflater.inflate(R.layout.pic_list_footview_divider, null);
		// The header goes in before setAdapter, since older Android versions reject addHeaderView
		// after an adapter is set; the header takes list position 0.
		mLvPicCM.addHeaderView(headView);
		mCmAdapter = new CommentAdapter(this,getActivity());
		mLvPicCM.setAdapter(mCmAdapter);
		mLvPicCM.setDividerHeight(1);
		// Added after the adapter; ListView wraps its adapter to show footers.
		mLvPicCM.addFooterView(mFootViewDivider);  //添加分割线  
	}
	
	
	
	
	private void findViews(View v) {
		// Runs first because it assigns mLvPicCM, which bindListeners needs.
		initCommentList(v);
		mImgvPicture = (ImageView) v.findViewById(R.id.imgv_share_pic);
		mTvTime = (TextView) v.findViewById(R.id.tv_time);  //拍摄时间
		mTvAddress = (TextView) v.findViewById(R.id.tv_address);  //拍摄地址
		mLayoutPicDel = (FrameLayout) v.findViewById(R.id.fl_pic_del);
		mTvPraiseCnt = (TextView) v.findViewById(R.id.tv_lay_praise_cnt);  //赞数字
		mPraiseLayout = (LinearLayout) v.findViewById(R.id.ll_lay_praise);  //带数字的赞按钮
		mTvClickCnt = (TextView) v.findViewById(R.id.tv_clickcnt_show);
		mTvAutherCM = (TextView) v.findViewById(R.id.tv_autherCM);
		mDividerLine = (ImageView) v.findViewById(R.id.imgv_divider_line);
		mAddressLayout = (LinearLayout) v.findViewById(R.id.address_parent);
		mPraiseFace = (GridView) v.findViewById(R.id.gv_pic_lst);
		lPictureLayout = (RelativeLayout) v.findViewById(R.id.pic_parent);
		arcProcess = (ArcProcess) v.findViewById(R.id.imgv_process);
		// Padding is picked from the screen category once, when the view is built.
		setPraiseFacePadding(mPraiseFace,getPraiseFaceCategory());
		
		lReplyBar = (RelativeLayout) v.findViewById(R.id.ll_remark_bar);
		tReplyText = (TextView) v.findViewById(R.id.tv_remark_text);
		bReplyCancleBtn = (ImageButton) v.findViewById(R.id.bt_reply_cancle);
		mLoadingBar = (LinearLayout) v.findViewById(R.id.ll_pic_loading_bar);
		
		// Hidden until refreshFaceGallery adds the current user and makes it visible.
		mPraiseFace.setVisibility(View.GONE);
		
		mImgUserPic = (RemoteImageView) v.findViewById(R.id.rimgv_pic_user_face);
		mImgUserPic.setCircle(true);
		mTextUserName = (TextView) v.findViewById(R.id.tv_pic_name);
	}

	
	/**
	 * 返回点赞列表的布局种类
	 * 0为其他分辨率
	 * 1为分辨率480*854,xdpi为265
	 * 2为分辨率480*854,xdpi为160
	 */
	private int getPraiseFaceCategory(){
		// Reads metrics from the global context, not from the fragment, so it works before attach.
		DisplayMetrics dm = Gl.Ct().getResources().getDisplayMetrics();
		int high = dm.heightPixels;
		int width = dm.widthPixels;
		// Puts the smaller side in high so orientation does not matter: 480 wide by 854 high swaps
		// to 480 and 854, and 854 wide by 480 high stays 480 and 854; both give "480x854".
		if(width <= high){
			int temp = high;
			high = width;
			width = temp;
		}
		String res = high + "x" +width;
		// xdpi is truncated to int before the compare, so 265.9 still matches 265.
		if("480x854".equals(res) && (int)dm.xdpi == 265){
			return  1;
		}else if("480x854".equals(res) && (int)dm.xdpi == 160){
			return 2;
		}
		return 0;
	}
	
	/**
	 * 根据布局种类设置赞列表的内边距
	 * @param gv
	 * @param category
	 */
	private void setPraiseFacePadding(GridView gv, int category){
		Logger.d(TAG, "setMargin cate = "+category);
		// Category 2 matches no padding call, so the layout's own padding stays in place.
		switch(category){
		
		case 0: 
			gv.setPadding(0, 0, 0, 0);
			break;
		case 1: Logger.d(TAG, "setMargin 1");
			gv.setPadding(7, 7, 0, 5);
			break;
		case 2: Logger.d(TAG, "setMargin 2");
			break;
		}
	}

	
	/**
	 * 显示举报对话框
	 */
	public void showReportDialog() {
		Dialog alertDialog;
		// Checks run in order: connectivity first, then loaded details; each failure shows its own
		// code through setValidateToast.
		if (!DeviceUtil.isConnectInternet(getActivity())) {
			setValidateToast(103, "");
		} else if (mPictureInfo == null) {
			setValidateToast(107, "");
		} else {
			final LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.report_dialog, null);
			final RadioGroupExtend radioGroup = (RadioGroupExtend) linearLayout.findViewById(R.id.rgp_report);
			// A type is checked by default, so the empty-choice branch is reached only if the user
			// clears it.
			radioGroup.check(R.id.rb_porn_pic);
			final EditText etContent = (EditText) linearLayout.findViewById(R.id.et_report);
			alertDialog = new AlertDialogBuilder(getActivity())
					.setView(linearLayout)
					.setCanceledOnTouchOutside(true)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The checked button's tag is sent to ReportTask as the report type,
							// with the free text first.
							View ck = linearLayout.findViewById(radioGroup.getCheckedRadioButtonId());
							// Both null view and -1 id mean nothing is checked; the dialog closes
							// without sending.
							if (ck == null || radioGroup.getCheckedRadioButtonId() == -1) {
								// 没有选择举报类型时不提交
								Toast.makeText(getActivity(), R.string.sns_report_select_type, Toast.LENGTH_SHORT).show();
							} else {
								new ReportTask(PictureFragment.this).execute(etContent.getText().toString(), String.valueOf(ck.getTag()));
								((PictureActivity)getActivity()).imm.hideSoftInputFromWindow(etContent.getApplicationWindowToken(), 0);
							}
						}
					}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							((PictureActivity)getActivity()).imm.hideSoftInputFromWindow(etContent.getApplicationWindowToken(), 0);
						}
					}).create();
		
			alertDialog.setTitle(R.string.sns_pic_report);
			alertDialog.show();
		}
		
	}
	
	public void savePicture() {

		// Saves from the picture URL, not from the shown bitmap, so it relies on the load having
		// succeeded.
		if (isLoadImageSucceed) { 
			ImageUtil.saveImage2Local(mPictureInfo.url);
		}else {
			Toast.makeText(getActivity(),  R.string.sns_save_failed, Toast.LENGTH_LONG).show();
		}
	}
	
	//删除图片
	public void deletePictrue() {
		if(!DeviceUtil.isConnectInternet(getActivity())){
			setValidateToast(103, "");
		}else if (getActivity()!= null){
			// Deletion is sent only after confirmation, with the picture id and city id as task
			// arguments.
			new AlertDialogBuilder(getActivity())
	    	.setMessage(R.string.sns_pic_delete_help)
	    	.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//监听对号,并与后台交互
					new DeletePictureTask(PictureFragment.this).execute(mPictureInfo.id, mPictureInfo.cityid);
				}
			})
			.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {   
				   public void onClick(DialogInterface arg0, int arg1) {   
						//取消   
				   }   
			})
			.show();    
			}
		}

	private void bindListeners() {
		
		// Listeners go on views made in findViews; the grid uses this fragment's onItemClick.
		mImgvPicture.setOnClickListener(this);
		bReplyCancleBtn.setOnClickListener(this);
		mPraiseFace.setOnItemClickListener(this);

		mImgUserPic.setOnClickListener(this);			//跳到个人头像
		mTextUserName.setOnClickListener(this);
		mLvPicCM.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView arg0, int arg1) { }
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// An empty list reports zero items; returning here avoids starting a load before
				// anything is shown.
				if(totalItemCount == 0) return;
				
				// True when the last row is on screen, e.g. first 8 + visible 5 >= total 13.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					if(mNeedRefresh) {
						new CommentListTask(PictureFragment.this).execute(mCmEndPos);
					}
				}
			}
		});
	}
	
	
	private void loadPictureDetail() {
		// Without a connection the detail task is not started and code 103 is shown instead.
		if(!DeviceUtil.isConnectInternet(getActivity())){
			setValidateToast(103, "");
		}else {
			new PictureDetailTask(this).execute();
		}
	}



	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		Logger.d(TAG, "onDestroy");
		// Drops bitmaps from the main image and the praise grid cells before the fragment is torn
		// down; isDestroyed is set only after super.onDestroy().
		clean();
		super.onDestroy();
		isDestroyed = true;
	}
	
	public void clean(){
		// Catches any exception so teardown goes on even if views were never assigned.
		try {
			mImgvPicture.setImageDrawable(null);
			View view;
			for(int i=0;i<mPraiseFace.getChildCount();i++){
				view = mPraiseFace.getChildAt(i);
				// Only RemoteImageView children are cleared; other child types are left alone.
				if(view instanceof RemoteImageView){
					((RemoteImageView) view).setImageDrawable(null);
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void redirect(Activity activity, String picID,String picUrl,int requestCode)
    {
        Intent i = new Intent();
        // Extra key "picID" has the same value as PIC_ID.
        i.putExtra("picID", picID);
        i.putExtra(PIC_URL, picUrl);
        i.setClass(activity, PictureActivity.class);
        activity.startActivityForResult(i, requestCode);
    }
	
	
	public void redirectPersionalTab(){
		Logger.d(TAG, "ID"+mSnsID+"id"+mUserID);
		SnsUserInfo mUserInfo = Gl.getUserInfo();
		// The user's own profile opens only when logged in and both nickname and face URL match
		// the author's.
		if(StatusBarUtil.isSnsLogin_otherProcess() && mUserInfo.nickName.equals(mNick) && mUserInfo.faceImageUrl.equals(mSnsFaceUrl)){
			Intent intent = new Intent();
			intent.setClass(getActivity(), PersonalTabActivity.class);
			intent.putExtra("from_camera", false);
			startActivity(intent);
		}else if(!DeviceUtil.isNull(mUserID)){
			PersonalTabActivity.redirect(getActivity(), mSnsID, mUserID, mSnsFaceUrl, mNick);
		}
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
			case R.id.rimgv_pic_user_face:
				redirectPersionalTab();
				break;
			case R.id.bt_reply_cancle:  // 回复取消按钮点击
				// When not logged in, the tap is ignored and the reply bar stays as it is.
				if(StatusBarUtil.isSnsLogin_otherProcess()) {
					lReplyBar.setVisibility(View.GONE); // 隐藏
					mPicCmInfo = null; // 对准本图片发送
					// Also restores the highlighted reply bubble to its normal background.
					resetRecommentState();
				}
				break;
				
			case R.id.imgv_share_pic:
				previewFullPicture();
				break;	
		}
	}

	public void praise() {  //赞按钮
		// Logged-out users are sent to LoginActivity; logged-in users must wait for the picture
		// details.
		if (StatusBarUtil.isSnsLogin_otherProcess()) {
			if(mPictureInfo != null) {
				praisePicture();
			} else {
				Toast.makeText(getActivity(), R.string.sns_pic_info_loading, Toast.LENGTH_SHORT).show();
			}
		} else {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			Toast.makeText(getActivity(), R.string.pic_unlogin_failed, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void prepareSharePic(){  /* 准备分享用的图片 */
		// Skipped while isCopying is true or before the image and details are loaded; the preparer
		// runs on the UI thread.
		if (isLoadImageSucceed && mPictureInfo != null && !isCopying) {
			getActivity().runOnUiThread(new SharePicPreparer(this));
		}
		
	}
	
	public void sharePic(ShareType shareType) { /* 按分享类型打开分享界面 */
		if (isLoadImageSucceed) {
			prepareSharePic();
			// WechatMoments and Wechat build the same extras for WechatShareActivity; KakaoTalk
			// uses the SDK directly; every other type goes to ManaulShareActivity with id and URL
			// added.
			switch (shareType) {
				case WechatMoments:  //微信分享到朋友圈
					FlurryAgent.logEvent("fpv_upload_wechat_timeline");
					Intent wechatMommentsIntent = new Intent(getActivity(), WechatShareActivity.class);
                    wechatMommentsIntent.putExtra("share_type", shareType);
                    wechatMommentsIntent.putExtra("isCopying", isCopying);
                    wechatMommentsIntent.putExtra("sns_share_location", mPictureInfo.location);
                    // A missing shoot time is sent as an empty string rather than converted.
                    if(mPictureInfo.dt == null){
                        wechatMommentsIntent.putExtra("sns_share_shoot_time", "");
                    }else{
                        wechatMommentsIntent.putExtra("sns_share_shoot_time", DeviceUtil.convertTimeToMyTimeZone(mPictureInfo.dt, "yyyy/MM/dd HH:mm"));
                    }
                    // The action tells the share screen which class started it.
                    wechatMommentsIntent.setAction(PictureFragment.class.getName());
                    startActivity(wechatMommentsIntent);
					break;
				case Wechat:  //微信分享到会话 
					FlurryAgent.logEvent("fpv_upload_wechat");
					Intent wechatIntent = new Intent(getActivity(), WechatShareActivity.class);
                    wechatIntent.putExtra("share_type", shareType);
                    wechatIntent.putExtra("isCopying", isCopying);
                    wechatIntent.putExtra("sns_share_location", mPictureInfo.location);
                    if(mPictureInfo.dt == null){
                    	wechatIntent.putExtra("sns_share_shoot_time", "");
                    }else{
                    	wechatIntent.putExtra("sns_share_shoot_time", DeviceUtil.convertTimeToMyTimeZone(mPictureInfo.dt, "yyyy/MM/dd HH:mm"));
				    }
                    wechatIntent.setAction(PictureFragment.class.getName());
                    startActivity(wechatIntent);
					break;
                case KakaoTalk: //开始分享到kakao talk
                    shareToKakaoTalk();
                    break;
				default:
					Intent intent = new Intent(getActivity(), ManaulShareActivity.class);
					if(mPictureInfo.dt == null){
						intent.putExtra("sns_share_shoot_time", "");
					}else{
						intent.putExtra("sns_share_shoot_time", DeviceUtil.convertTimeToMyTimeZone(mPictureInfo.dt, "yyyy/MM/dd HH:mm"));
					}
					intent.putExtra("sns_share_location", mPictureInfo.location);
					intent.putExtra("sns_share_id", mPictureInfo.id);
					intent.putExtra("sns_share_url", mPictureInfo.url);
                    intent.putExtra("share_type", shareType);
                    intent.setAction(PictureFragment.class.getName());
                    startActivity(intent);
					break;
			}
		} else {
			Toast.makeText(getActivity(), R.string.sns_pic_loading_error, Toast.LENGTH_LONG).show();
		}
	}

    private KakaoTalkLinkMessageBuilder linkMessageBuilder;   //kakao talk分享
    private KakaoLink kakaoLink;

    private void shareToKakaoTalk() {
        try {
            kakaoLink = KakaoLink.getKakaoLink(getActivity());
            linkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
            String message = mPictureInfo.message;
            // Falls back from message to location to URL, each tried when the previous one is null
            // or empty.
            if(message == null || message.equals("")) {
                message = mPictureInfo.location;
                if(message == null || message.equals("")) {
                    message = mPictureInfo.url;
                }
            }
            linkMessageBuilder.addText(message);
            // Image size comes from the picture details, so details must be loaded first.
            linkMessageBuilder.addImage(mPictureInfo.url, mPictureInfo.width, mPictureInfo.height);
            linkMessageBuilder.addAppButton(getString(R.string.app_name));
            kakaoLink.sendMessage(linkMessageBuilder.build(), getActivity());
        } catch (Exception ex) {
            showKakaoError(ex.getMessage());
        }
    }

    private void showKakaoError(String msg){
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.app_name)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
    }

	/**
	 * 登录,图片有效性检测
	 * @return
	 */
	final boolean checkLoginBeforeComment() {
		// Returns true only when connected, details are loaded and the user is logged in; each
		// failing case shows its own message, and a logged-out user is also sent to login.
		if(!DeviceUtil.isConnectInternet(getActivity())){
			setValidateToast(103, "");
		}else if(mPictureInfo == null) {
			setValidateToast(105, "");
		}else if(!StatusBarUtil.isSnsLogin_otherProcess()) {
			Toast.makeText(getActivity(), R.string.pic_unlogin_failed, Toast.LENGTH_LONG).show();
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}else
			return true;
		return false;
	}

	
	private void praisePicture() {
		// Cast before the checks, so the host must be a PictureActivity even when offline.
		PictureActivity sa = (PictureActivity) getActivity();
		if(!DeviceUtil.isConnectInternet(getActivity())){
			setValidateToast(103, "");
		}else if (mPictureInfo != null) {
			// Both the fragment flag and the activity's current flag must be false; otherwise the
			// already committed toast is shown.
			if(mPictureInfo != null && !isPraised && !sa.curIsPraise) {
				new PraiseTask(this).execute();
				if(sa != null) {
					// Records the praised id in the activity before the task finishes.
					sa.mPraiseIds.add(mPictureInfo.id);
				}
			}else {
				Toast.makeText(getActivity(), R.string.sns_pic_commited, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void previewFullPicture() {
		if(!DeviceUtil.isNull(fullPicUrl)){
			// The full picture opens only if its file is already in the UGC image cache, named by
			// ImageCacheManager.getImageName.
			File localImagePath = new File(Constants.sUgcImgCacheDir + ImageCacheManager.getImageName(fullPicUrl));
			if (mImgvPicture != null&& isLoadImageSucceed && localImagePath!= null&&localImagePath.exists()) {
				Intent intent = new Intent(getActivity(), PictureShow.class);
				intent.putExtra(PIC_URL, fullPicUrl);
				startActivity(intent);
				return;
			}
			Toast.makeText(getActivity(), R.string.sns_pic_failed, Toast.LENGTH_SHORT).show();
		}
		
	}

	
	/**
	 * 评论列表中回复按钮的点击事件
	 */
	public void setListClickListener(View v) {
		// Rows keep a CommentViewHolder in their tag; the reply icon has the row position under
		// R.id.icon and the comment in its plain tag.
		final CommentViewHolder mHolder = (CommentViewHolder) v.getTag();
		try {
			mHolder.recommentIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final int mPositon = (Integer) mHolder.recommentIv.getTag(R.id.icon);
					// Scrolls the list so the row being replied to is at the top.
					mLvPicCM.setSelection(mPositon);
					if(checkLoginBeforeComment()) {
						// The emotion panel is hidden only when switching from a picture comment
						// to a reply.
						if (mPicCmInfo == null) {
							((PictureActivity)getActivity()).setEmotionVisibility(false);
						}
						mPicCmInfo = (PicCommentsInfo) mHolder.recommentIv.getTag();
						lReplyBar.setVisibility(View.VISIBLE);
						tReplyText.setText("@" + mPicCmInfo.name);
						// First reply tap: remember this row's position and icon.
						if(mRecommentTag==-1&&mRecommentIgv==null){
							mRecommentTag = mPositon;
							mRecommentIgv = mHolder.recommentIv;
						}
						// Same icon as recorded, so it just gets the focused background; a
						// different icon returns the old one to normal and becomes the new record.
						if(mRecommentTag==mPositon && mRecommentIgv.equals(v)){
							v.setBackgroundResource(R.drawable.pl_common_icn_remark_focus_chooose);
						}else{
							mRecommentIgv.setBackgroundResource(R.drawable.pl_common_icn_remark_normal);
							mRecommentTag = mPositon;
							mRecommentIgv = mHolder.recommentIv;
							mRecommentIgv.setBackgroundResource(R.drawable.pl_common_icn_remark_focus_chooose);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setFaceAndNick(String faceUrl, String nickName, int position) {
		// Results for another page are dropped so each fragment shows only its own author.
		if(mPosition==position){
			ImageLoader.getInstance().loadImage(mImgUserPic, faceUrl, R.drawable.common_portrait_default);
			mTextUserName.setText(nickName);
		}
		
	}

	
	/**
	 * 设置赞的状态并刷新菜单
	 * @param isPraise
	 */
	public void setPraised(boolean isPraise) {
		Logger.d(TAG, "PictureFragment setPraised");
		isPraised = isPraise;
		PictureActivity sa = (PictureActivity) getActivity();
		// Passes mPosition so the activity updates the flag for this page, then rebuilds the
		// options menu to show it.
		sa.setCurIsPraise(isPraise, mPosition);
		sa.supportInvalidateOptionsMenu();
	}
	
	/**
	 * 刷新赞图片列表,顶功能
	 */
	
	public void refreshFaceGallery() {
		if(StatusBarUtil.isSnsLogin_otherProcess()){
			//将userInfo组装为CommentInfo
			SnsUserInfo userInfo = new SnsUserInfo();
			PicCommentsInfo commentInfo = new PicCommentsInfo();
			// Reads user info without the cache so a nick or face changed during the session is
			// used.
			userInfo = Gl.getUserInfoNoCache();
			commentInfo.nick = userInfo.getSnsUserNickName();
			commentInfo.face = userInfo.getSnsUserFaceImgUrl();
			
			// Adds the current user at the front only if PraiseUtil finds no matching face entry,
			// so praising twice does not duplicate the avatar.
			if (!PraiseUtil.isFaceRepeate(mPicPraiseList, commentInfo)) {
				mPicPraiseList.add(0, commentInfo);
				// 通知更新item widht
				mPraiseFace.setNumColumns(7);
				mPraiseFace.setColumnWidth(mColumnWidth);
				mPraiseFace.setVisibility(View.VISIBLE);
				mPraiseFace.setAdapter(mPfAdapter);
				mPraiseFace.setSelector(android.R.color.transparent);
				mPfAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Turns a result code into one toast; where only matters for codes 1, 10, 20 and unmatched
	 * codes, and it must not be null there.
	 */
	public void	setValidateToast(int nValidate, String where) {
		String strInformation ;
		
		switch (nValidate) {
		case 1:
		case 10:
		case 20:
			// E.g. code 10 with where "comment" gives the error code prefix, "10，" and the comment
			// help text.
			strInformation = DisplayUtil.getStringById(R.string.sns_error_code) + nValidate+"，" ;
			if (where.equals(STRING_SEND_COMMENT)) {
				strInformation += DisplayUtil.getStringById(R.string.sns_comment_comment_help);
			} else {
				strInformation += DisplayUtil.getStringById(R.string.sns_invalid_apply);
			}
			break;
		case 35:
		case 40:
		case 50:
			// Codes 35, 40 and 50 share one message: the code followed by the server text.
			strInformation = DisplayUtil.getStringById(R.string.sns_error_code) +nValidate +"，"  + DisplayUtil.getStringById(R.string.sns_server_internal);
			break;
		case 60: // 评论非法
			strInformation = DisplayUtil.getStringById(R.string.sns_ugc_comment_failed) ;
			break;
		case 98:
			strInformation = DisplayUtil.getStringById(R.string.sns_error_code) +nValidate +"，"  + DisplayUtil.getStringById(R.string.sns_ugc_multi_watter_mark);
			break;
		case 103:
			strInformation = DisplayUtil.getStringById(R.string.sns_net_invalid);
			break;
		case 104:
			strInformation = DisplayUtil.getStringById(R.string.sns_pic_praise_null);
			break;
		case 105:
			strInformation = DisplayUtil.getStringById(R.string.sns_pic_comment_null);
			break;
		case 106:
			strInformation = DisplayUtil.getStringById(R.string.sns_pic_delete_null);
			break;
		case 107:
			strInformation = DisplayUtil.getStringById(R.string.sns_pic_report_null);
			break;
		case 109: // 评论为空
			strInformation = DisplayUtil.getStringById(R.string.sns_ugc_comment_null) ;
			break;
		case 110: // 评论过长
			strInformation = DisplayUtil.getStringById(R.string.sns_ugc_comment_long) ;
			break;
		case 9120:
			strInformation = DisplayUtil.getStringById(R.string.sns_already_delete);
			break;

		default:
			// Unmatched codes while commenting show only the help text; elsewhere the prefix and
			// the raw code.
			if (where.equals(STRING_SEND_COMMENT)) {
				strInformation = DisplayUtil.getStringById(R.string.sns_comment_comment_help);
			} else {
				strInformation = DisplayUtil.getStringById(R.string.sns_error_code) + nValidate;
			}
			
			break;
		}
		Toast.makeText(getActivity(), strInformation, Toast.LENGTH_LONG).show();
	}
	
	public void sendComment(String commentContent) {
		if (!DeviceUtil.isConnectInternet(getActivity())) {
			setValidateToast(103, STRING_SEND_COMMENT);
		} else if (commentContent == null || commentContent.trim().length() == 0) {
			setValidateToast(109, STRING_SEND_COMMENT);
		}else if (commentContent != null && commentContent.length() > 120) {
			setValidateToast(110, STRING_SEND_COMMENT);
		} else if (mPictureInfo == null) {
			setValidateToast(105, STRING_SEND_COMMENT);
		} else {
			if (commentContent != null) {
				PictureActivity activity = (PictureActivity) getActivity();
				if(activity!=null)
				{
					activity.imm.hideSoftInputFromWindow(mImgvPicture.getApplicationWindowToken(), 0);
					activity.emoticonFragment.setVisibility(View.GONE);
				}
				lReplyBar.setVisibility(View.GONE);
				// The count goes up before the task runs, and the activity stores it under both
				// page position and picture id.
				mCommentCount++;
				activity.mCommentNums.put(activity.mCurrentPos, mCommentCount);
				activity.mCommentPicIDMap.put(mPictureInfo.id, mCommentCount);
				new SendCommentTask(this).execute(commentContent);
			}
		}
	}
	
	/**
	 * Comment total shown for this picture; sendComment raises it before the send finishes.
	 */
	int mPendingCommentCount = 0;
	public int mCommentCount = 0;
	/**
	 * While true, prepareSharePic starts no preparer, and the flag goes to the share screens.
	 */
	boolean isCopying = false;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Positions 0 to 5 are praising users; a failure reading the list, such as a short list,
		// is only logged.
		if(position <= 5){
			try {
				SnsUserInfo mUserInfo = Gl.getUserInfo();
				// Uses endsWith, so an entry whose nick and face are suffixes of the user's own
				// counts as the user.
				if(StatusBarUtil.isSnsLogin_otherProcess() && mUserInfo.nickName.endsWith(mPicPraiseList.get(position).nick) && mUserInfo.faceImageUrl.endsWith(mPicPraiseList.get(position).face)){
					Intent intent = new Intent();
					intent.setClass(getActivity(), PersonalTabActivity.class);
					intent.putExtra("from_camera", false);
					startActivity(intent);
				}else if(!DeviceUtil.isNull(mPicPraiseList.get(position).userId)){
					Logger.d(TAG, "name+"+mPicPraiseList.get(position).name+",nick+"+mPicPraiseList.get(position).nick);
					PersonalTabActivity.redirect(getActivity(), mPicPraiseList.get(position).snsId, mPicPraiseList.get(position).userId, mPicPraiseList.get(position).face, mPicPraiseList.get(position).nick);
				}
			} catch (Exception e) {
				Logger.d(TAG, "赞列表头像Nick和faceUrl读取失败！");
				e.printStackTrace();
			}
		}
		// Position 6, the seventh cell, opens the full praise list with both lists passed as
		// serializable extras.
		if(position == PRAISE_LIST_MAX){     //第七张图也就是点击了more选择
			Intent intent = new Intent(getActivity(),PraiseActivity.class);
			
			intent.putExtra("mPicPraiseList", (Serializable) mPicPraiseList);  //List 需要实现Serializable接口
			intent.putExtra("mPicCmInfos", 	mPicCmInfos);     //CommentInfoList 需要实现Serializable接口
			startActivity(intent);
		}
	}
	
	/**
	 * Map from string keys to styled text; nothing in this class reads or writes it.
	 */
	HashMap<String, SpannableString> mSpannableMap = new HashMap<String, SpannableString>();

	
	public Bitmap getScaledPic(Bitmap bitmap) {
        int screenWidth = DeviceUtil.getScreenWidth();
        // Keeps the aspect ratio at screen width, e.g. an 800x600 bitmap on a 1080 px screen gives
        // 1080 / 800 * 600 = 810 px height.
        int screenHeight = (int)((float)screenWidth / bitmap.getWidth() * bitmap.getHeight());
        return BitmapPool.extractThumbnail(bitmap, screenWidth, screenHeight, 2);
    }
	
	public void setThumbnailBitmap(){
		// The thumbnail URL comes from the host activity by picture id; without one only the 400
		// px minimum height is set.
		final String picUrlByID = ((PictureActivity)getActivity()).getPicUrlByID(mPicId);
		if(!DeviceUtil.isNull(picUrlByID)){
		    new MojiAsyncTask<Void, Void, Boolean>() {
		        Bitmap bitmap;

		        @Override
		        protected void onPreExecute() {
		            super.onPreExecute();
		            // A minimum height holds space in the layout before the bitmap arrives.
		            mImgvPicture.setMinimumHeight(400);
		        }

		        @Override
		        protected Boolean doInBackground(Void... arg0) {
                    bitmap = ImageCacheManager.getInstance().getBitmap(picUrlByID);
		            // The cache can return a recycled or missing bitmap; scaling happens only when
		            // it is usable, off the UI thread.
		            if(!BitmapPool.isRecycled(bitmap)){
		                bitmap = getScaledPic(bitmap);
		                return true;
		            }
		            return false;
		        }

		        @Override
		        protected void onPostExecute(Boolean result) {
		            super.onPostExecute(result);
		            // A cancelled task leaves the view as it is.
		            if(!isCancelled()){
		                if(result){
                            mImgvPicture.setImageBitmap(bitmap);
		                }
		            }
		        }

		    }.execute();
		}else {
			mImgvPicture.setMinimumHeight(400);
		}
	}
	/**
	 * Clears the highlighted reply bubble and its position, so the next reply tap starts fresh.
	 */
	public void resetRecommentState(){
		if(mRecommentIgv!=null){
			mRecommentIgv.setBackgroundResource(R.drawable.pl_common_icn_remark_normal);
			mRecommentIgv = null;
		}
		mRecommentTag = -1;
	}
}
