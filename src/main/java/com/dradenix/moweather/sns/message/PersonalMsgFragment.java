/*
 * Shows one kind of personal message in a list with a footer, pull-to-refresh and a panel for the
 * loading and empty states. The kinds are 1 comment, 2 praise and 3 notice, taken from the KIND
 * argument. onCreate reads the kind and builds date formats, and onCreateView binds the views.
 * onActivityCreated then adds the footer, adapter and list listeners and registers the reload
 * receiver, which onDestroy unregisters. Loads run through MsgLoadTask, started from the refresh
 * button, a pull refresh, the end of a scroll or a broadcast. The package's helper classes read
 * and change fields such as messages, adapter and kind directly.
 */
package com.dradenix.moweather.sns.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.common.StatusBarUtil;
import com.dradenix.moweather.util.DisplayUtil;
import com.dradenix.moweather.sns.model.MsgItem;
import com.dradenix.moweather.sns.view.PullToFreshContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class PersonalMsgFragment extends ListFragment implements View.OnClickListener {

	public static final String KIND = "kindId";
	public static final String MSGID = "msgID";
	public static final String MSGTYPE = "MessageType";
	public static final String SOURCEID = "sourceID";
	// 消息类型
	public static final int COMMENT = 1;
	public static final int PRAISE = 2;
	public static final int NOTIFICATION = 3;

	/**
	 * Fixed in onCreate from the KIND argument, so getArguments() must be non-null. LoadMsgS
	 * ignores requests for any other kind.
	 */
	int kind;
	ProgressBar progressBar;
	LinearLayout loadingLayout;
	TextView progressText;
	LinearLayout contentLayout;
	private TextView emptyText;
	private ImageView refreshButton;
	LinearLayout footerView;
	LayoutInflater inflater;

	MsgAdapter adapter;

	PullToFreshContainer pullContainer;
	ListView listView;

	/**
	 * Set by showNoMore and checked in onActivityCreated, so the empty message comes back when the
	 * view is rebuilt. onCreate clears it.
	 */
	private boolean isEmptyShown = false;

	/**
	 * Backing list for the adapter. The action listeners and tasks index into it, and each change
	 * here is followed by adapter.notifyDataSetChanged().
	 */
	ArrayList<MsgItem> messages = new ArrayList<MsgItem>();
	public String bgUrl;
	/**
	 * Keeps addFooterView from running twice for this fragment instance.
	 */
	private boolean footerAdded = false;

	SimpleDateFormat dateFormat;

	SimpleDateFormat shortDateFormat;

	final static String TAG = PersonalMsgFragment.class.getSimpleName();
	int lastMsgId = -1;
	boolean isLoading;
	boolean isLastPage;
	public boolean isReloadFromSD = false;

	/**
	 * Account the list was last shown for: null before the first resume, "-1" while logged out,
	 * otherwise the user's sns id. A change triggers resetMessages.
	 */
	private String lastSnsUserId;

	private BroadcastReceiver msgReceiver = new MsgReceiver(PersonalMsgFragment.this);
	// SpannableString 缓存
	HashMap<String, SpannableString> spannableCache = new HashMap<String, SpannableString>();


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		kind = getArguments().getInt(KIND);
		isEmptyShown = false;

		dateFormat = new SimpleDateFormat("MM" + "月" + "dd" + "日" + "HH:mm",
				getResources().getConfiguration().locale);
		shortDateFormat = new SimpleDateFormat(DisplayUtil.getStringById(R.string.time_format),
				getResources().getConfiguration().locale);
		Logger.d(TAG, "onCreate" + kind);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView" + kind);
		View view = inflater.inflate(R.layout.sns_message_body, container, false);

		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		progressText = (TextView) view.findViewById(R.id.progressText);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		contentLayout = (LinearLayout) view.findViewById(R.id.msg_list_container);
		refreshButton = (ImageView) view.findViewById(R.id.refresh_button);
		emptyText = (TextView) view.findViewById(R.id.empty_msg);
		pullContainer = (PullToFreshContainer) view.findViewById(R.id.pullContainer);
		return view;
	}

	

	/**
	 * Order matters: initFooterView must create footerView before setupListView adds it.
	 * getListView needs the view from onCreateView.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initFooterView();
		setupListView();
		registerListeners();
		if (isEmptyShown) {
			showNoMore();
		}
		Logger.d(TAG, "onActivityCreated" + kind);
	}
	
	@Override
	public void onResume() {

		Logger.d(TAG, "onResume()" + kind);

		super.onResume();
		// Logged out: the first resume (lastSnsUserId null) or a switch away from a user clears
		// the list once, and "-1" stops repeats. Logged in: the list is cleared when the sns id
		// differs. Missing user info or sns id leaves the list and lastSnsUserId unchanged.
		if (!StatusBarUtil.isSnsLogin()) {
			if (lastSnsUserId == null || !"-1".equals(lastSnsUserId)) {
				resetMessages();
				lastSnsUserId = "-1";
			}
		} else {

			if (Gl.getUserInfo() != null) {
				if (Gl.getUserInfo().getSnsUserSnsId() != null) {
					if (!Gl.getUserInfo().getSnsUserSnsId().equals(lastSnsUserId)) {
						resetMessages();
						lastSnsUserId = Gl.getUserInfo().getSnsUserSnsId();
					}
				}

			}

		}
	}

	public void onPause() {
		super.onPause();

		Logger.d(TAG, "onPause" + kind);

	}

	public void onStop() {
		super.onStop();
		Logger.d(TAG, "onStop" + kind);

	}



	public void onDetach() {
		super.onDetach();

		Logger.d(TAG, "onDetach" + kind);

	}





	public void onDestroy() {

		getActivity().unregisterReceiver(msgReceiver);
		super.onDestroy();
		Logger.d(TAG, "onDestroy" + kind);

	}

	/**
	 * Shows the loading panel, resets the paging cursor lastMsgId and empties the list, without
	 * starting a load. It is called only from onResume, after onActivityCreated has created the
	 * adapter.
	 */
	private void resetMessages() {
		loadingLayout.setVisibility(View.VISIBLE);
		lastMsgId = -1;
		messages.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Starts a load only when type equals this fragment's kind.
	 */
	public void LoadMsgS(int type) {
		if (type == kind) {
			Logger.d(TAG, "LoadMsgTask  1");
			new MsgLoadTask(PersonalMsgFragment.this, false, type).execute();
		}

	}



	private void initFooterView() {
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = (LinearLayout) inflater.inflate(R.layout.sns_listview_footer, null);
	}

	private void setupListView() {
		listView = getListView();
		adapter = new MsgAdapter(PersonalMsgFragment.this);
		if (!footerAdded) {
			listView.addFooterView(footerView);
			footerAdded = true;
		}
		listView.setAdapter(adapter);
		listView.setFastScrollEnabled(false);
		listView.setOnScrollListener(new MsgScrollListener(PersonalMsgFragment.this));
		listView.setOnItemClickListener(new MsgItemClickListener(PersonalMsgFragment.this));
	}

	// 删除图片评论
	final void deleteComment(String picId, String sourceId, int position, String msgID) {
		// The task captures messages.get(position) when it is built, so position must still be
		// valid here.
		new DeleteCommentTask(PersonalMsgFragment.this, picId, sourceId, msgID, position).execute();
	}

	// 举报评论
	final void reportComment(MsgItem msgItem) {
		new ReportCommentTask(PersonalMsgFragment.this, msgItem).execute();
	}

	final void onMessageAction(int type, String msgID, String sourceID) {
	}

	private void registerListeners() {
		refreshButton.setOnClickListener(this);
		loadingLayout.setOnClickListener(this);
		pullContainer.setOnRefreshListener(new PullRefreshListener(PersonalMsgFragment.this));

		// 注册广播

		IntentFilter intentFilter = new IntentFilter();
		// Broadcasts with this action reach MsgReceiver, which reloads when their kindid matches
		// kind.
		intentFilter.addAction("com.dradenix.moweather.sns.msgload");
		getActivity().registerReceiver(msgReceiver, intentFilter);
	}

	/**
	 * Only the refresh button starts a load. Clicks on loadingLayout, which is also routed here,
	 * fall to the default branch.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_button:
			Logger.d(TAG, "LoadMsgTask  2");
			new MsgLoadTask(PersonalMsgFragment.this, false, kind).execute();
			break;
		default:
			break;
		}
	}


	final void showLoadingEmpty() {
		emptyText.setText(getResources().getString(R.string.loading));
		contentLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces the list with the panel showing a kind-specific empty message. Other kinds keep the
	 * current text. The state is recorded for onActivityCreated.
	 */
	final void showNoMore() {
		if (kind == 3) {
			emptyText.setText(R.string.no_notice_msg);
		} else if (kind == 2) {
			Logger.d(TAG, "没有赞");
			emptyText.setText(R.string.no_praise_msg);
		} else if (kind == 1) {
			emptyText.setText(R.string.no_comment_msg);
		}
		contentLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		isEmptyShown = true;
	}
	
	
}
