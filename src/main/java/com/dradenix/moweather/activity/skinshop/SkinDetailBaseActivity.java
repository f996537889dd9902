/*
 * Builds a skin detail screen. A list has a header that shows the skin's author, publish time and
 * download progress, with paged comments below it, and a bottom bar lets the user write a rated
 * comment, reply to another comment, or report and delete comments. CommentListviewWrap, built
 * over the ListView, owns the adapter and the shared comments list, and CommentsTask fills that
 * list page by page using the fromIndex and pageSize strings. Posting goes from sendComment to
 * SendCmtAndRecmtTask and then onCommentResult, while report and delete go through
 * SendCommentOptTask, and a successful post or delete resets paging and reloads from the first
 * page. The int commentType holds a CmtType ordinal and switches the bar between plain comment and
 * reply mode. skinInfo, skinOrigin, detailMode and the permission flags are read here but never
 * assigned, so they must be set before comments are loaded or sent.
 */
package com.dradenix.moweather.activity.skinshop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.activity.liveview.CommentListviewWrap;
import com.dradenix.moweather.data.PictureData;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.liveview.SnsUserInfo;
import com.dradenix.moweather.data.skin.SkinPullParser;
import com.dradenix.moweather.data.skin.SkinSDInfo;
import com.dradenix.moweather.data.skin.SkinUtil;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.FileUtil;
import com.dradenix.moweather.util.MD5Util;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.image.BitmapUtil;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.CustomDialog;
import com.dradenix.moweather.view.liveview.EmotionFragment;

import java.io.StringReader;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 皮肤详情界面基类
 */
public class SkinDetailBaseActivity extends BaseFragmentActivity implements AbsListView.OnScrollListener,
		View.OnClickListener, TextWatcher {
	
	/**
	 * 评论类型枚举
	 */
	public enum CmtType{
		/**普通评论*/
		Comment, 
		/**回复他人的评论*/
		Recomment, 
		/**举报他人的评论*/
		Report, 
		/**删除自己的评论*/
		Delete,
		end
	}
	
	// 评论输入控件
	protected EditText commentEdit;
	/**
	 * Starts disabled with the grey background, and onTextChanged enables it only while the input
	 * box holds at least one character.
	 */
	protected Button sendButton;
	protected ImageButton emoticonButton;
	protected ImageView loginButton;
	/**
	 * Shown instead of the input, emoticon and send controls whenever updateCommentVisibility
	 * decides commenting is not available.
	 */
	protected FrameLayout loginLayout;
	/**
	 * The reply bar and the rating bar alternate: entering reply mode hides the rating bar and
	 * shows this one, and cancelling a reply does the reverse.
	 */
	protected RelativeLayout replyBar;
	protected TextView replyText;
	protected ImageButton replyCancelButton;
	
	// 修改评分的ui控件
	/**修改评分的信息*/
	protected RelativeLayout ratingBar;
	/**
	 * Its value is read only when a plain comment is posted, and goes out as the Score field
	 * through saveRating.
	 */
	protected RatingBar commentRatingBar;
	protected ImageButton ratingCancelButton;
	/**
	 * Kept in a field so that the negative button built in confirmExit can dismiss the same
	 * dialog.
	 */
	protected CustomDialog dialog;
	
	// 皮肤详情
	
	/**皮肤来源*/
	protected String skinOrigin;
	/**详情模式（在线或本地详情）*/
	protected String detailMode;
	/**标识该皮肤能够被评论*/
	protected boolean commentAllowed; 
	/**标识本地皮肤可以进行评论*/
	protected boolean localSkinOwned;
	protected LayoutInflater layoutInflater;
	/**列表头部View*/
	protected LinearLayout headerView;
	/**
	 * 作者名
	 * */
	protected TextView authorNameView;
	/**
	 * 时间
	 * */
	protected TextView publishTimeView;
	/**
	 * 简介
	 * */
	protected LinearLayout introLayout;
	/**
	 * 皮肤基本信息
	 * */
	protected RelativeLayout baseInfoLayout;
	/**
	 * 下载量
	 * */
	protected TextView downloadNumView;
	/**
	 * Supplies the SkinID for every request below, and nothing in this class assigns it, so it
	 * must be set before any comment task runs.
	 */
	protected SkinSDInfo skinInfo;
	
	// 下载组件
	protected ProgressBar downloadProgressBar;
	protected TextView downloadPercentView;
	
	/**
	 * 下载进度view
	 * */
	protected LinearLayout progressLayout;
	protected ImageView downloadCancelButton;
	
	/**
	 * 底部评论父布局
	 * */
	protected LinearLayout bottomLayout;
	// 评论评分组件
	protected int totalCommentCount;
	protected TextView commentsNumView;
	/**
	 * Filtered text captured on the UI thread by sendComment and read in the background by
	 * SendCmtAndRecmtTask, both for the form body and for the signed string.
	 */
	protected String commentContent;
	/**
	 * String form of the RatingBar float, so a rating of 3.5 becomes "3.5", and it is set only in
	 * plain comment mode.
	 */
	protected String saveRating;//保存要评分的分值
	/**
	 * Assigned by the list's reply callback just before the delayed message fires, and its name,
	 * userId and snsId are copied into the reply request.
	 */
	protected PictureData.PicCommentsInfo replyTarget;// 回复哪个人的评论的目标人
	/**
	 * comments and commentsAdapter are taken from this wrapper in initListView, so all three refer
	 * to the same data the list displays.
	 */
	protected CommentListviewWrap commentListWrap;
	/**评论列表View*/
	protected ListView listView;
	protected CommentListviewWrap.CommentsAdapter commentsAdapter;
	private final int startPage = 1;
	/**
	 * True from CommentsTask.onPreExecute until its onPostExecute runs.
	 */
	protected Boolean loading = false;
	/**评论获取起始位置*/
	protected String fromIndex = "1";
	/**评论获取中止位置*/
	protected String pageSize = "10";
	/**评论数据*/
	protected List<PictureData.PicCommentsInfo> comments = new ArrayList<PictureData.PicCommentsInfo>();
	/**listview底部的元素，有更多时显示*/
	protected RelativeLayout loadingView = null;
	/**是否返回所有评论*/
	protected Boolean allLoaded = false;
	/**标识评论类型是评论或者回复*/
	protected int commentType = CmtType.Comment.ordinal();
	/**
	 * 列表底部占位布局
	 * */
	protected LinearLayout footerView;
	/**
	 * 软键盘 控制
	 * */
	protected InputMethodManager inputMethodManager;
	protected EmotionFragment emotionFragment;
	/**
	 * 表情面板是否隐藏
	 * */
	protected boolean emoticonHidden = true;
	/**
	 * Created with no explicit looper, so it handles messages on the thread that constructs the
	 * activity, and message 1 is the only one acted on.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 回复评论
				// 增加"回复[名字]:"字样
				toggleEmotionPanel(false);
				// replyTarget must be non-null here, and onReply sets it before posting message 1.
				replyText.setText(ResUtil.getString(R.string.reply) + replyTarget.name + "：");
				// commentType stores the ordinal, not the enum, and sendComment, onClick and
				// confirmExit all compare against ordinals.
				commentType = CmtType.Recomment.ordinal();
				ratingBar.setVisibility(View.GONE);
				replyBar.setVisibility(View.VISIBLE);
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * 初始化事件
	 * */
	@Override
	protected void initListeners() {
		// initViews must run first, since every view and commentListWrap dereferenced here is
		// assigned there.
		listView.setOnScrollListener(this);
		sendButton.setOnClickListener(this);
		commentEdit.setOnClickListener(this);
		emoticonButton.setOnClickListener(this);
		commentEdit.addTextChangedListener(this);
		loginButton.setOnClickListener(this);
		replyCancelButton.setOnClickListener(this);
		ratingCancelButton.setOnClickListener(this);
		// 评论回调接口，在这个参数实现了评论中的所有需要回调的接口
		CommentListviewWrap.CommentListener commentListener = new CommentListviewWrap.CommentListener() {
			@Override
			public void onReport(PictureData.PicCommentsInfo info) {
				StatUtil.reportEvent("comment_report", "skin");
				// A report is sent at once with no confirmation, and SendCommentOptTask shows the
				// outcome as a toast.
				new SendCommentOptTask(CmtType.Report, info).execute();
			}

			@Override
			public void onReply(PictureData.PicCommentsInfo info) {
				StatUtil.reportEvent("comment_reply", "skin");
				replyTarget = info;
				// The switch to reply mode is not done inline: messageHandler receives message 1
				// after 200 ms and updates the bar then.
				Message msg = messageHandler.obtainMessage(1);
				messageHandler.sendMessageDelayed(msg, 200L);
			}

			@Override
			public void onDelete(PictureData.PicCommentsInfo info) {
				// The list reloads from the first page only when the server answers 0.
				new SendCommentOptTask(CmtType.Delete, info).execute();
			}

			// Gag and ungag actions from the list are accepted but do nothing for skin comments.
			@Override
			public void onGag(PictureData.PicCommentsInfo info) {
			}

			@Override
			public void onUngag(PictureData.PicCommentsInfo info) {
			}
		};
		// From here on the wrapper sends the report, reply and delete actions of list items to
		// this listener.
		commentListWrap.setCommentListener(commentListener);
	}
	
	@Override
	protected void initData() {
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void initAttributes() {
		setContentView(R.layout.skin_detail_layout);
	}
	
	@Override
	protected void initViews() {
		
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 头部
		headerView = (LinearLayout) layoutInflater.inflate(R.layout.skin_item_listview_head, null);
		// 作者名
		authorNameView = (TextView) headerView.findViewById(R.id.skinAuthorName);
		publishTimeView = (TextView) headerView.findViewById(R.id.skinPublishTimeOnly);
		introLayout = (LinearLayout) headerView.findViewById(R.id.LinearLayoutIntroduction);
		baseInfoLayout = (RelativeLayout) headerView.findViewById(R.id.skinBaseInfoPart2);
		
		// 下载量
		downloadNumView = (TextView) headerView.findViewById(R.id.skinDownLoadNum);
		
		// 下载界面
		downloadProgressBar = (ProgressBar) headerView.findViewById(R.id.skin_download_progressbar);
		downloadPercentView = (TextView) headerView.findViewById(R.id.skin_download_precent);
		progressLayout = (LinearLayout) headerView.findViewById(R.id.skin_detail_layout_progress);
		downloadCancelButton = (ImageView) headerView.findViewById(R.id.skin_detail_download_cancel);
		
		// 底部父布局
		bottomLayout = (LinearLayout) findViewById(R.id.buttomLayout);
		
		// 底部互动组件
	
		commentEdit = (EditText) findViewById(R.id.skin_detail_edit_comment);
		// 进度条 初始为gone状态
		progressLayout.setVisibility(View.GONE);
		// Not attached here, and CommentsTask removes it as a footer only when the list then holds
		// exactly two footers.
		loadingView = (RelativeLayout) layoutInflater.inflate(R.layout.skin_loading_view, null);
		
		// 评论数
		commentsNumView = (TextView) headerView.findViewById(R.id.skinCommentsNum);
		// 评论输入框中显示提示文字
		replyText = (TextView) findViewById(R.id.tv_reply_text);
		
		// 发送按钮
		sendButton = (Button) findViewById(R.id.skin_detail_send_comment_btn);
		// 初始化禁用
		sendButton.setClickable(false);
		sendButton.setEnabled(false);
		sendButton.setBackgroundResource(R.drawable.liveview_comment_gray_btn);
		
		// 右下角功能表情
		emoticonButton = (ImageButton) findViewById(R.id.emoticonBtn);
		
		// 登录信息
		loginButton = (ImageView) findViewById(R.id.skin_detail_loginbtn);
		loginLayout = (FrameLayout) findViewById(R.id.fl_loginbtn);
		
		// 回复框
		replyBar = (RelativeLayout) findViewById(R.id.replyBar);
		
		// 标识皮肤好评差评
		ratingBar = (RelativeLayout) findViewById(R.id.ratingBar);
		
		// 取消回复
		replyCancelButton = (ImageButton) findViewById(R.id.btn_reply_cancle);
		
		// 评分
		commentRatingBar = (RatingBar) findViewById(R.id.skin_icomment_ratingBar);
		// 取消评论
		ratingCancelButton = (ImageButton) findViewById(R.id.btn_rating_cancle);
		
		// The fragment is looked up in the content view set in initAttributes, and commentEdit is
		// given to it as its input view.
		emotionFragment = (EmotionFragment) getSupportFragmentManager().findFragmentById(R.id.emoticonFragment);
		emotionFragment.setInputView(commentEdit);
		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Runs last because it adds headerView, inflated above, as the list header and uses
		// layoutInflater.
		initListView();
	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		listView = (ListView) findViewById(R.id.skin_listview);
		// 去除自带分割线
		listView.setDividerHeight(0);
		listView.setBackgroundColor(Color.WHITE);
		// 去除选中item时的背景
		listView.setSelector(R.color.transparent);
		listView.addHeaderView(headerView);
		// Inflated but not attached in this class, and adjustFooterHeight switches its height
		// between 45 and 75 dp.
		footerView = (LinearLayout) layoutInflater.inflate(R.layout.skin_detail_blank_footerview, null);
		// 修改滚动条效果为渐隐
		if (android.os.Build.VERSION.SDK_INT > 4) {
			// Applied only on API level 5 and above, through the small helper class below.
			new ScrollbarHelper().setFadingEnabled(listView, true);
		}
		commentListWrap = new CommentListviewWrap(listView, this,
				"skin");
		// Replaces the list created at the field declaration with the wrapper's own list, so
		// CommentsTask edits exactly what the adapter shows.
		comments = commentListWrap.getComments();
		commentsAdapter = commentListWrap.getAdapter();
	}

	/**
	 * 当皮肤详情界面数据准备好时调用
	 */
	protected void onDataReady() {
	}
	
	class ScrollbarHelper {
		public void setFadingEnabled(ListView listView, Boolean fadingEnabled) {
			listView.setScrollbarFadingEnabled(fadingEnabled);
		}
	}

	/**
	 * 保存分享图片
	 */
	protected void saveShareImage() {
		// Draws the header into a screen-sized bitmap, replaces picture_to_share_skin.jpg in the
		// app's private files directory with it, then recycles the bitmap. Any failure is only
		// logged, so callers cannot tell whether the file was written.
		try {
			headerView.destroyDrawingCache();
			headerView.setDrawingCacheEnabled(true);
			headerView.buildDrawingCache();
			Bitmap cacheBitmap = captureLayout(headerView);
			// captureLayout returns null when creating or drawing the bitmap throws, and then no
			// file is deleted or written.
			if (cacheBitmap != null) {
				// 删除之前保存的临时分享文件
				FileUtil.deleteFile(this.getFilesDir() + "/" + "picture_to_share_skin.jpg");
				SkinUtil.saveBitmapToPrivateDir(SkinDetailBaseActivity.this,
						"picture_to_share_skin.jpg", cacheBitmap);
			}
			BitmapUtil.recycleBitmap(cacheBitmap);
			headerView.destroyDrawingCache();
		} catch (Exception e) {
			MojiLog.error(SkinDetailBaseActivity.class.getSimpleName(), "", e);
		}
	}
	
	/**
	 * 截取当前屏幕生成图片
	 * 
	 * @param v
	 * @return
	 */
	private Bitmap captureLayout(LinearLayout v) {
		// The size comes from the screen, not the header, so the header draws at the top-left.
		// ARGB_4444 uses 2 bytes per pixel, so a 1080 x 1920 screen needs about 4 MB.
		Bitmap bmp = null;
		try {
			if (v != null) {
				int w = UiUtil.getScreenWidth();
				int h = UiUtil.getScreenHeight();
				bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
				Canvas c = new Canvas(bmp);
				v.draw(c);
			}
		} catch (Exception e) {
			MojiLog.error(SkinDetailBaseActivity.class.getSimpleName(), "", e);
		}
		return bmp;
	}
	
	
	/**
	 * 显示当前皮肤的作者和发布时间
	 * 
	 * @param skinInfo
	 *            皮肤信息
	 */
	protected void showSkinInfo(SkinSDInfo skinInfo) {
		// Reformats a "yyyy.MM.dd" server time as "dd/MM/yyyy". If parsing throws, as for local
		// skins, the raw string is shown unchanged, and a null time or author leaves the old text
		// in place.
		String author = skinInfo.getAuthor();
		String publishTime = skinInfo.getPublishTime();
		if (publishTime != null) {
			// parse(String) reads from the start and may stop before the end, so text after a
			// valid date does not trigger the fallback.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			String publishTimeDisplay = null;
			try {
				Date oldtime = sdf.parse(publishTime);
				SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy",
						Locale.ENGLISH);
				publishTimeDisplay = sdf2.format(oldtime);
			} catch (ParseException e) {
				// 如果转换出错或本地皮肤使用本地时间
				MojiLog.debug(SkinDetailBaseActivity.class.getSimpleName(),
						"转换服务器时间出错或是本地皮肤", e);
			}
			if (publishTimeDisplay == null) {
				publishTimeView.setText(publishTime);
			} else {
				publishTimeView.setText(publishTimeDisplay);
			}
		}

		if (author != null) {
			authorNameView.setText(Util.formatName(author));
		}
	}

	/**
	 * 返回按钮的行为
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		MojiLog.verbose(SkinDetailBaseActivity.class.getSimpleName(), " onKeyDown ");
		// Back first closes an open emoticon panel and consumes the key, and in every other case
		// the method returns false without calling super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !emoticonHidden) {
			emotionFragment.setPanelVisibility(View.GONE);
			emoticonHidden = true;
			emoticonButton.setBackgroundResource(R.drawable.add_emotion);
			return true;
		}
		return false;
	}
	
	/**
	 * 处理发送评论的结果
	 * 
	 * @param errorCode
	 *            错误码
	 * @param desp
	 *            错误描述
	 */
	protected void onCommentResult(int errorCode, String desp, boolean scoreOk) {
		// errorCode comes from handleSendResult. Only 0 clears the input and reloads, 99 shows the
		// server's own text, and unlisted codes get the generic failure message.
		String toastMsg;
		switch (errorCode) {
		case 0:
			toastMsg = getString(R.string.toast_send_comment_ok);
			commentEdit.setText("");
			// With fromIndex at "1", CommentsTask clears the list before adding the fresh page,
			// and allLoaded false lets further pages load again.
			fromIndex = "1"; // 重新加载评论
			allLoaded = false;
			new CommentsTask().execute();
			break;
 
		case 21:
			toastMsg = "评论间隔太短，请稍后再试！";
			break;
		case 22: // 该用户发布过该皮肤的评论
			toastMsg = "请勿重复提交评论！";
			break;
		case 25:// 禁止发表评论
			toastMsg = "用户禁止发表评论!";
			break;
		case 52:// 皮肤不可用（未激活）
			toastMsg = "皮肤不可用，可能未激活或已删除";
			break;
 
		case 99:
			// desp is the second line of the server response.
			toastMsg = desp;
			break;
			
		default:
			toastMsg = getString(R.string.toast_send_comment_fail);
		}
		Toast.makeText(SkinDetailBaseActivity.this, toastMsg, Toast.LENGTH_SHORT)
				.show();
	}
	
	/**
	 * 发送评论(含评论文字和评分)
	 */
	protected void sendComment() {
		// Checks run in this order: empty text, a built-in skin origin, length over 100, then
		// connectivity. Each failure shows a toast, records comment_fail and returns before any
		// request is made.
		String content = Util.filterText(commentEdit.getText().toString());
		// Empty filtered text is rejected in both plain and reply mode, each with its own message.
		if (Util.isEmpty(content) && commentType == CmtType.Comment.ordinal()) {
			Toast.makeText(SkinDetailBaseActivity.this, R.string.skin_prompt_no_comment_content, 0).show();
			StatUtil.reportTag(STAT_TAG.comment_fail, "skin");
			return;
		} else if (Util.isEmpty(content) && commentType == CmtType.Recomment.ordinal()) {
			Toast.makeText(SkinDetailBaseActivity.this, R.string.comment_content_null, 0).show();
			StatUtil.reportTag(STAT_TAG.comment_fail, "skin");
			return;
		}
		
		// An origin that is exactly ORG or starts with ORGF cannot be commented on, and a null or
		// empty origin passes this check.
		if(!Util.isEmpty(skinOrigin) && (skinOrigin.equals("ORG") || skinOrigin.startsWith("ORGF"))) {
			Toast.makeText(SkinDetailBaseActivity.this, 
					getResources().getString(R.string.skin_prompt_default), 
					Toast.LENGTH_SHORT).show();
			
			StatUtil.reportTag(STAT_TAG.comment_fail, "skin");
			return;
		}
 
		// 文字长度的判断
		if (commentEdit.length() > 100) {
			// The length checked is the raw EditText length before filtering, so 101 typed
			// characters fail here.
			MojiLog.verbose(SkinDetailBaseActivity.class.getSimpleName(),
					"评论字数: " + commentEdit + "超过了100字符限制");
			Toast.makeText(SkinDetailBaseActivity.this,
					getResources().getString(R.string.skin_prompt_commentStr_limit),
					Toast.LENGTH_SHORT).show();
			
			StatUtil.reportTag(STAT_TAG.comment_fail, "skin");
			return;
		}
		// 发送评论，包括评论文字和评分
		if (Util.isConnected(SkinDetailBaseActivity.this)) {
			// Stored in a field for the background task to read, so a second send started before
			// the first finishes overwrites it.
			commentContent = content;
			if (commentType == CmtType.Comment.ordinal()) {
				// Only plain comments carry a score, and replies send none.
				Float r = commentRatingBar.getRating();
				saveRating=String.valueOf(r);//要评分的分值
				MojiLog.debug(SkinDetailBaseActivity.class.getSimpleName(), "mSaveRating:"+ saveRating);
				
				// The enum name is passed as the task parameter, and the task turns it back into a
				// CmtType with valueOf.
				new SendCmtAndRecmtTask().execute(CmtType.Comment.toString());
			} else if (commentType == CmtType.Recomment.ordinal()) {
				new SendCmtAndRecmtTask().execute(CmtType.Recomment.toString());
			}
		} else {
			StatUtil.reportTag(STAT_TAG.comment_fail, "skin");
			Toast.makeText(SkinDetailBaseActivity.this, R.string.network_exception,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Fetches one window of comments for skinInfo's ID, sending fromIndex as From and pageSize as
	 * To, and parses both the total count and the comment items from the same XML reply.
	 */
	protected class CommentsTask extends MojiAsyncTask<Void, Void, List<PictureData.PicCommentsInfo>> {
		@Override
		protected void onPreExecute() {
			loading = true;
			super.onPreExecute();
		}
		
		@Override
		protected List<PictureData.PicCommentsInfo> doInBackground(Void... params) {
			List<PictureData.PicCommentsInfo> cmtInfos = null;
			String httpResult = null;
			try {
				StringBuffer url = new StringBuffer();
				url.append("/skin/");
				url.append("SkinComment?");
				url.append("Platform=1");
				url.append("&Version=" + Gl.getVersion());
				url.append("&UserID=" + Gl.getUserId());
				url.append("&SkinID=" + skinInfo.getId());
				url.append("&From=" + fromIndex);
				// pageSize is sent as an end position, so the first request carries From=1&To=10.
				url.append("&To=" + pageSize);
				httpResult = MjServerApiImpl.getInstance().getSkinStorePage(url.toString());
				// 解析评论总数
				totalCommentCount = parseTotalCount(httpResult);
				
				cmtInfos = SkinPullParser.getInstance().getSkinCommentsInfo(httpResult);
				
			} catch (Exception e) {
				MojiLog.error(SkinDetailBaseActivity.class.getSimpleName(), "", e);
			}

			// Any exception leaves this null, and onPostExecute then skips adding items and
			// advancing the window.
			return cmtInfos;
		}
		
		@Override
		protected void onPostExecute(List<PictureData.PicCommentsInfo> result) {
			super.onPostExecute(result);
			// 评论数
			if (totalCommentCount != -1) {
				commentsNumView.setVisibility(View.VISIBLE);
				commentsNumView.setText("");
				commentListWrap.setCommentCount(totalCommentCount + "");
			}
			loading = false;
			if (result != null) {
				// 如果是赋值，不是追加，先清空原有数据
				if (fromIndex.equals("1"))
					comments.clear();
				comments.addAll(result);
				// 通知Adapter数据更新
				commentsAdapter.notifyDataSetChanged();
				// Moves the window forward by ten: after From=1,To=10 succeeds the next request is
				// From=11,To=20, then From=21,To=30.
				fromIndex = String.valueOf(Integer.parseInt(pageSize) + 1);
				pageSize = String.valueOf(Integer.parseInt(pageSize) + 10);
			}
			try {
				if (listView != null) {
					if (comments != null) {
						// A count of -1 is satisfied by any list size, so a failed parse also
						// removes the loading footer.
						if (comments.size() >= totalCommentCount) {
							if (loadingView != null
									&& listView.getFooterViewsCount() == 2) {
								listView.removeFooterView(loadingView);
								adjustFooterHeight();
								allLoaded = true;
							}
						}
					}
				}
			} catch (Exception e) {
				MojiLog.error(SkinDetailBaseActivity.class.getSimpleName(), "删除footerview时出错", e);
			}
		}
		
		/**
		 * Reads the totalCount attribute of each <comments> start tag, and a later tag overwrites
		 * an earlier one. An empty reply, the bare reply "2" or malformed XML leave -1 or the last
		 * value parsed.
		 */
		private int parseTotalCount(String httpResult) {
			int total = -1;
			// A reply of just "2" is treated as a status code rather than XML and is not parsed.
			if (!Util.isEmpty(httpResult) && !httpResult.trim().equals("2")) {
				try {
					XmlPullParser xmlPullParser = Xml.newPullParser();
					xmlPullParser.setInput(new StringReader(httpResult));
					int event = xmlPullParser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
						case XmlPullParser.START_TAG:
							if ("comments".equals(xmlPullParser.getName())) {
								total = Integer.parseInt(xmlPullParser.getAttributeValue(
										null, "totalCount"));
							}
							break;
						}
						event = xmlPullParser.next();
					}
				} catch (Exception e) {
					MojiLog.error(SkinDetailBaseActivity.class.getSimpleName(), "解析评论数量时出错", e);
				}
			}
			return total;
		}
	}
	
	
	/**
	 * 提交评论(包括评论文字和评分)
	 * 
	 */
	protected class SendCmtAndRecmtTask extends AsyncTask<String, Integer, String> {
		/**
		 * Becomes true only when a plain comment carrying a score is posted, and is passed on to
		 * onCommentResult.
		 */
		private boolean scoreSent;

		@Override
		protected String doInBackground(String... params) {
			return sendCommentRequest(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleSendResult(result);
		}

		protected String sendCommentRequest(String... params) {
			// params[0] is a CmtType name, and an unknown name makes valueOf throw, which is
			// logged and yields null.
			String cmtType = params[0];
			MojiLog.debug(SkinDetailBaseActivity.class.getSimpleName(), "SendCmtAndRecmtTask cmtType: " + cmtType);
			if (cmtType != null) {
				try {
					String url = "";
					Map<String, String> param = new HashMap<String, String>();
					SnsUserInfo userInfo = Gl.getSnsUserInfo();
					// Signed identity fields are added only for a logged-in SNS user with profile
					// info, and otherwise the form has just SkinID and Content.
					if (Gl.isSnsLogin() && userInfo != null) {
						// Joins Platform, Version, UserID, SnsID, SkinID and the unencoded Content
						// as comma-separated name:value pairs, then appends a fixed suffix after
						// Content. Its MD5 is sent as Encryption, so the values and their order
						// must match what the server expects.
						StringBuffer md5Params = new StringBuffer("Platform:")
								.append("1").append(",Version:")
								.append(Gl.getVersion()).append(",UserID:")
								.append(Gl.getUserId()).append(",SnsID:")
								.append(Gl.getSnsUserInfo().getSnsUserSnsId())
								.append(",SkinID:").append(skinInfo.getId())
								.append(",Content:").append(commentContent)
								.append("SIGN_SALT_PLACEHOLDER");
						param.put("SnsID", userInfo.getSnsUserSnsId());
						param.put("Encryption",
								MD5Util.md5(md5Params.toString()));
						String faceUrl = userInfo.faceImageUrl;
						String nickName = userInfo.nickName;
						if (!Util.isEmpty(faceUrl)) {
							// The face URL and nickname are URL-encoded with UTF-8 before being
							// put into the form map.
							param.put("FaceURL",
									URLEncoder.encode(faceUrl, "UTF-8"));
						}
						if (!Util.isEmpty(nickName)) {
							param.put("NickName",
									URLEncoder.encode(nickName, "UTF-8"));
						}
					}
					param.put("SkinID", skinInfo.getId());
					if (Util.isNotEmpty(commentContent))
						param.put("Content",
								URLEncoder.encode(commentContent, "UTF-8"));
					// Comment posts to SkinVoteComment with the score through postForm. Recomment
					// posts to SkinVoteReply through postFormAuthed with whichever reply-target
					// fields are non-empty.
					switch (CmtType.valueOf(cmtType)) {
					case Comment:
						scoreSent = true;
						param.put("Score", saveRating);
						url = new StringBuilder().append("skinstore.example")
								.append("/skin/")
								.append("SkinVoteComment?").toString();
						return MjServerApiImpl.getInstance().postForm(url,
								param);
					case Recomment:
						url = new StringBuilder().append("skinstore.example")
								.append("/skin/")
								.append("SkinVoteReply?").toString();
						if (replyTarget != null&& !Util.isEmpty(replyTarget.userId))
							param.put("ReplyToUserID", replyTarget.userId);
						if (replyTarget != null&& !Util.isEmpty(replyTarget.snsId))
							param.put("ReplyToSnsID", replyTarget.snsId);
						if (replyTarget != null&& !Util.isEmpty(replyTarget.name))
							param.put("ReplyToNickName", replyTarget.name);
						return MjServerApiImpl.getInstance()
								.postFormAuthed(url, param);
					default:
						return url;
					}
				} catch (Exception e) {
					MojiLog.error(SkinDetailBaseActivity.class.getSimpleName(), e.getMessage(), e);
				}
			}
			return null;
		}

		/**
		 * The reply is one or more lines: the first is an integer code and an optional second is a
		 * message. For "22", comment_fail is recorded and onCommentResult(22, "", ...) shows the
		 * duplicate-comment toast. A first line that is not a number throws, is logged, and shows
		 * no toast.
		 */
		protected void handleSendResult(String result) {
			MojiLog.debug(SkinDetailBaseActivity.class.getSimpleName(), "result: " + result);
			try {
				if (!Util.isEmpty(result)) {
					String[] resultDetails = result.trim().split("\n");
					// 统计: 0 为评论成功, 其余为失败
					if (Util.isEmpty(resultDetails[0])
							|| Integer.parseInt(resultDetails[0]) != 0) {// 评论失败
						StatUtil.reportTag(STAT_TAG.comment_fail, "skin");
					} else {// 评论成功
						StatUtil.reportTag(STAT_TAG.comment_succeed, "skin");
					}
					if (resultDetails.length == 1
							&& !Util.isEmpty(resultDetails[0])) {
						// 只有一行时为错误码
						onCommentResult(Integer.parseInt(resultDetails[0]), "",
								scoreSent);
					} else if (resultDetails.length > 1
							&& !Util.isEmpty(resultDetails[0])) {
						// 返回2行，则第一行错误码，第二行描述
						onCommentResult(
								Integer.parseInt(resultDetails[0]),
								resultDetails[1] == null ? "" : resultDetails[1],
								scoreSent);
					}
				} else {
					StatUtil.reportTag(STAT_TAG.comment_fail, "skin");
					Toast.makeText(
							SkinDetailBaseActivity.this,
							SkinDetailBaseActivity.this
									.getString(R.string.toast_send_comment_fail),
							Toast.LENGTH_SHORT).show();// 评论失败
				}
			} catch (Exception e) {
				StatUtil.reportTag(STAT_TAG.comment_fail, "skin");
				MojiLog.error(SkinDetailBaseActivity.class.getSimpleName(), e.getMessage(), e);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 提交评论操作，目前包含2种操作，一是举报评论，一是删除自己的评论
	 */
	protected class SendCommentOptTask extends AsyncTask<Void, Void, String> {
		private CmtType optType;
		private PictureData.PicCommentsInfo commentInfo;
		
		public SendCommentOptTask(CmtType type, PictureData.PicCommentsInfo info) {
			this(type);
			commentInfo = info;
		}
		
		/**
		 * With this constructor commentInfo stays null, so the request carries only SkinID.
		 */
		public SendCommentOptTask(CmtType type) {
			optType = type;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return sendOptRequest(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleOptResult(result);
		}
		
		/**
		 * Report uses postFormWithUserId and Delete uses postFormNoUser, each adding the target
		 * comment's ids when they are non-empty. Other types return the initial empty httpResult,
		 * and an exception returns null.
		 */
		protected String sendOptRequest(Void... params) {
			String url;
			Map<String, String> map;
			String httpResult = "";
			if (optType != null) {
				try {
					map = new HashMap<String, String>();
					map.put("SkinID", skinInfo.getId());
					switch (optType) {
					case Report:
						url = new StringBuilder().append("skinstore.example").append("/skin/")
								.append("SkinVoteReport?").toString();
						if (commentInfo != null) {
							if (!Util.isEmpty(commentInfo.userId))
								map.put("ReportUserID", commentInfo.userId);
							if (!Util.isEmpty(commentInfo.snsId))
								map.put("ReportSnsID", commentInfo.snsId);
							if (!Util.isEmpty(commentInfo.commentId))
								map.put("CommentID", commentInfo.commentId);
						}
						httpResult = MjServerApiImpl.getInstance()
								.postFormWithUserId(url, map);
						break;
					case Delete:
						url = new StringBuilder().append("skinstore.example").append("/skin/")
								.append("SkinVoteDelete?").toString();
						if (commentInfo != null) {
							if (!Util.isEmpty(commentInfo.userId))
								map.put("UserID", commentInfo.userId);
							if (!Util.isEmpty(commentInfo.snsId))
								map.put("SnsID", commentInfo.snsId);
							if (!Util.isEmpty(commentInfo.commentId))
								map.put("CommentID", commentInfo.commentId);
						}
						httpResult = MjServerApiImpl.getInstance()
								.postFormNoUser(url, map);
						break;
					}
					return httpResult;
				} catch (Exception e) {
					MojiLog.error(SkinDetailBaseActivity.class.getSimpleName(), e.getMessage(), e);
				}
			}
			return null;
		}
		
		/**
		 * Both operations treat a trimmed reply of exactly 0 as success, and any other reply is a
		 * failure.
		 */
		protected void handleOptResult(String result) {
			try {
				switch (optType) {
				case Report:
					// 提示是否成功的弹出框
					if (!Util.isEmpty(result) && "0".equals(result.trim())) {
						Toast.makeText(
								SkinDetailBaseActivity.this,
								SkinDetailBaseActivity.this.getString(R.string.sns_report_pictrue_success),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SkinDetailBaseActivity.this,
								SkinDetailBaseActivity.this.getString(R.string.sns_send_error),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case Delete:
					// 删除成功后重新加载评论
					if (!Util.isEmpty(result) && "0".equals(result.trim())) {
						Toast.makeText(
								SkinDetailBaseActivity.this,
								SkinDetailBaseActivity.this.getString(R.string.delete_comment_ok),
								Toast.LENGTH_SHORT).show();
						// Same reload as after a successful post: restarting at From=1 clears the
						// list and refills it.
						fromIndex = "1";
						allLoaded = false;
						new CommentsTask().execute();
					} else {
						Toast.makeText(
								SkinDetailBaseActivity.this,
								SkinDetailBaseActivity.this.getString(R.string.delete_comment_fail),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			} catch (Exception e) {
				MojiLog.error(SkinDetailBaseActivity.class.getSimpleName(), "", e);
			}

			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	/**
	 * 切换表情面板与软键盘
	 */
	public void toggleEmotionPanel(boolean show) {
		// Showing the panel hides the soft keyboard and swaps the button to the text icon, while
		// hiding it focuses the input and requests the keyboard. emoticonHidden records the
		// current state for onKeyDown and the emoticon button.
		if(show){
			StatUtil.reportEvent("comment_expression_pageview", "skin_detail_comment");
			emotionFragment.setPanelVisibility(View.VISIBLE);
			inputMethodManager.hideSoftInputFromWindow(commentEdit.getApplicationWindowToken(),0);
			emoticonButton.setBackgroundResource(R.drawable.add_words);
			emoticonHidden = false;
		}else{
			emotionFragment.setPanelVisibility(View.GONE);
			commentEdit.requestFocus();  
			inputMethodManager.showSoftInput(commentEdit, 0);  
			emoticonButton.setBackgroundResource(R.drawable.add_emotion);
			emoticonHidden = true;
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only emptiness matters, so any character enables send, and sendComment then rejects text
		// that is empty after Util.filterText.
		if (s.length() > 0) {
			sendButton.setClickable(true);
			sendButton.setEnabled(true);
			sendButton
					.setBackgroundResource(R.drawable.common_btn_corner_blue_selector);
		} else {
			sendButton.setClickable(false);
			sendButton.setEnabled(false);
			sendButton
					.setBackgroundResource(R.drawable.liveview_comment_gray_btn);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击评论输入框获得焦点时弹键盘
		case R.id.skin_detail_edit_comment:
			if (Gl.isCommentEnabled()) {
				StatUtil.reportTag(STAT_TAG.comment_input, "skin");
			}
			toggleEmotionPanel(false);
			break;
			// 发表评论
		case R.id.skin_detail_send_comment_btn:
			StatUtil.reportTag(STAT_TAG.comment_send, "skin");
			// In online mode a skin without commentAllowed only gets a toast, and local mode does
			// not check this flag here.
			if("onlineDetail".equals(detailMode) && !this.commentAllowed) {
				Toast.makeText(SkinDetailBaseActivity.this, getResources().getString(R.string.skin_prompt_not_comment), 
						Toast.LENGTH_LONG).show();
			}else {
				// When not logged in, nothing happens beyond the comment_send stat already
				// recorded.
				if (Gl.isSnsLogin()) {
					// Keeps reply mode if it is active, and forces any other value back to plain
					// comment.
					if (commentType != CmtType.Recomment.ordinal())
						commentType = CmtType.Comment.ordinal();
					emotionFragment.setPanelVisibility(View.GONE);
					inputMethodManager.hideSoftInputFromWindow(commentEdit.getApplicationWindowToken(),0);
					emoticonButton.setBackgroundResource(R.drawable.add_emotion);
					sendComment();
				} 
			}
			break;
			// 显示表情选择面板
		case R.id.emoticonBtn:	
			if(Gl.isCommentEnabled()){
				if (emoticonHidden) {
					StatUtil.reportTag(STAT_TAG.comment_emotion, "skin");
					toggleEmotionPanel(true);
				} else {
					toggleEmotionPanel(false);
				}
			}
			break;
			// 取消回复
		case R.id.btn_reply_cancle:
			// Back to plain comment mode: the rating bar returns, the reply bar hides and the
			// wrapper's selection is cleared.
			commentType = CmtType.Comment.ordinal();
			ratingBar.setVisibility(View.VISIBLE);
			replyBar.setVisibility(View.GONE);
			commentListWrap.clearSelection();
			break;
		// 取消评分
		case R.id.btn_rating_cancle:
			commentType = CmtType.Comment.ordinal();
			ratingBar.setVisibility(View.GONE);
			// Once the rating bar is gone, the footer shrinks to 45 dp unless the reply bar is
			// still visible.
			adjustFooterHeight();
			break;
		}
	}
	
	/**
	 * 确认退出编辑界面
	 */
	protected void confirmExit() {
		// Finishes at once when the input is empty. Otherwise it asks first, with a reply-specific
		// message in reply mode, and finishes only on the positive button.
		if(Util.isEmpty(commentEdit.getText().toString())) {
			// 没有评论文字，直接退出
			finish();
		}else {
			String toAsk;
			if (commentType == CmtType.Recomment.ordinal()) {
				toAsk = getString(R.string.skin_back_recmt);
			} else {
				toAsk = getString(R.string.skin_back_confim);
			}
			dialog = new CustomDialog.Builder(SkinDetailBaseActivity.this)
			.setTitle(R.string.first_run_dlg_title)
			.setMessage(toAsk)
			.setPositiveButton(R.string.ok, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
						
			}).setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// Dismisses through the activity's dialog field rather than the
							// callback argument, so that field must still point at this dialog.
							SkinDetailBaseActivity.this.dialog.dismiss();
						}
			}).create();
			dialog.show();
		}
		
	}
	
	/**
	 * 按规则设置评论button，编辑button的显示与隐藏
	 * */
	protected void updateCommentVisibility() {
		// Input is shown online for any SNS login, and locally only when localSkinOwned is also
		// true. In every other case, including an unknown detailMode, the login layout replaces
		// it.
		if (("onlineDetail".equals(detailMode) && Gl.isSnsLogin())
				|| ("localDetail".equals(detailMode) && localSkinOwned && Gl.isSnsLogin())) {
			emoticonButton.setVisibility(View.VISIBLE);
			commentEdit.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
		} else {
			emoticonButton.setVisibility(View.GONE);
			commentEdit.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 调整底部占位区域的高度，为了防止回复、评论的输入位置出现在底部select之下
	 */
	protected void adjustFooterHeight() {
		// Sets the blank footer to 75 dp while either bottom bar is visible and 45 dp otherwise,
		// scaled by display density, so at density 2.0 that is 150 or 90 px. The update is skipped
		// when the height already equals 45 dp in pixels.
		if (footerView == null || ratingBar == null || replyBar == null) {
			// Returns early when called before initViews and initListView have assigned these
			// views.
			return;
		}
		ViewGroup.LayoutParams fllp = footerView.getLayoutParams();
		if (ratingBar.getVisibility() == View.VISIBLE || replyBar.getVisibility() == View.VISIBLE) {
			if (fllp != null && fllp.height != 45 * getResources().getDisplayMetrics().density) {
				fllp.height = (int) (75 * getResources().getDisplayMetrics().density);
				footerView.setLayoutParams(fllp);
				//强制刷新，但是注意不必刷新列表
				if (commentsAdapter != null) {
					// Makes the list lay out again with the new footer height, while the comment
					// data stays unchanged.
					commentsAdapter.notifyDataSetChanged();
				}
			}
		} else {
			if (fllp != null && fllp.height != 45 * getResources().getDisplayMetrics().density) {
				fllp.height = (int) (45 * getResources().getDisplayMetrics().density);
				footerView.setLayoutParams(fllp);
				//强制刷新，但是注意不必刷新列表
				if (commentsAdapter != null) {
					commentsAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
