/*
 * Shows the user's feedback conversation as a chat-style list, posts new messages, and can zip and
 * upload the app's log files. loadFeedList fetches pages of 15 items: a refresh gets the newest
 * page and records lastFeedId, and scrolling to the top fetches older pages through pageCursor.
 * While the page is active, PollTimer calls loadLatestReply every ten seconds, which asks for
 * items after lastFeedId. Three lists are shared: feedItems backs the adapter, cachedFeedItems
 * holds server items only, and unsentItems is appended after the server items, with send_status 0,
 * 1 and 2 drawn as sending, failed and delivered. A one-shot location fix fills static coordinates
 * that each sent message carries.
 */
package com.dradenix.moweather.activity.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.event.ChangeEvent;
import com.dradenix.moweather.data.event.MessageEvent;
import com.dradenix.moweather.data.liveview.FeedBackData;
import com.dradenix.moweather.data.liveview.FeedBackList;
import com.dradenix.moweather.data.liveview.SnsUserInfo;
import com.dradenix.moweather.network.LiveViewAsynClient;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.BadgeUtil;
import com.dradenix.moweather.util.DateShowUtil;
import com.dradenix.moweather.util.JsonUtils;
import com.dradenix.moweather.util.RegexUtil;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.airnut.ToastUtil;
import com.dradenix.moweather.util.http.CustomMultiPartEntity;
import com.dradenix.moweather.util.http.HttpUtil;
import com.dradenix.moweather.util.http.MojiJsonHttpResponseHandler;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.util.log.UserLog;
import com.dradenix.moweather.view.ArcProcess;
import com.dradenix.moweather.view.CustomDialog;
import com.dradenix.moweather.view.liveview.EmotionFragment;
import com.dradenix.moweather.view.liveview.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小墨反馈
 */
public class SuggestActivity extends BaseFragmentActivity implements View.OnClickListener
{
    /**
     * Tag for the location callback's log line and for the messages logged by zipFiles.
     */
    private static final String logTag = SuggestActivity.class.getSimpleName();
    private RelativeLayout rootLayout;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private FrameLayout loginLayout;
    private ListView feedList;

    /**
     * Backing list for FeedMsgViewAdapter, which indexes it directly, so every change here must be
     * followed by notifyDataSetChanged on the main thread. The loading header sits at list
     * position 0, so adapter index i is list position i + 1 while the header is attached.
     */
    private List<FeedBackData> feedItems = new ArrayList<FeedBackData>();

    private EmotionFragment emotionFragment;
    private InputMethodManager inputMethodManager;
    private boolean isEmotionPanelHidden = true;

    private Handler uiHandler;
    private ImageButton emoticonButton;
    private Button sendButton;
    private EditText commentEdit;
    private LinearLayout loadingHeader;
    private ProgressBar loadingProgress;
    private TextView loadingText;
    private Button refreshButton;
    /**
     * Stops onScroll from starting a second page load while one is in flight. handleData, onFinish
     * and showNetworkError all clear it.
     */
    private boolean isLoadingPage;
    private FeedMsgViewAdapter adapter;
    /**
     * Set by onScroll when the last row is visible. loadLatestReply reads it to decide whether new
     * replies need a toast.
     */
    private boolean isListAtEnd;
    /**
     * Repeating ten-second poll timer. It is started in initData, onResume and on login, and
     * cancelled in onPause, onDestroy and releaseResources.
     */
    private PollTimer pollTimer;

    /**
     * Read once in initAttributes. The adapter uses it to choose the name that replaces "***" in
     * replies.
     */
    private int characterId;
    /**最新一条留言的ID，用于查询新回复*/
    private String lastFeedId = "";
    /**
     * Set when a page comes back with fewer than 15 items or none. Until the next refresh resets
     * it, onScroll starts no more top-of-list loads.
     */
    private boolean isNoMoreData;
    /**是否有请求正在进行*/
    private boolean isRequesting;
    /**发送中和发送失败的留言*/
    private List<FeedBackData> unsentItems = new ArrayList<FeedBackData>();

    private LocationManagerProxy locationManager;
    /**
     * Static location results written by locationListener on a successful fix. They outlive any
     * one activity instance. sendFeedBack sends longitude and latitude as strings (0.0 before any
     * fix) and cityId when it is not empty.
     */
    public static String locationName;
    public static double longitude;
    public static double latitude;
    public static String province;
    public static String city;
    public static String district;
    public static String street;
    public static String poiName;

    public static String cityId;

    /**日志上传进度条*/
    private ArcProcess uploadProgress;
    /**用户日志文件名称*/
    private String logZipName = "android_applog.zip";
    private DisplayImageOptions avatarOptions;

    /**
     * Cursor from the last feedback response, sent as page_cursor when an older page is requested.
     */
    private String pageCursor;
    /**
     * Time the refresh button was tapped. It is used with isRefreshing to keep the spin animation
     * running for at least one second.
     */
    private long refreshStartTime;
    private boolean isRefreshing;
    /**
     * True while feedItems holds the offline cache loaded in initData. The next top-of-list scroll
     * then does a full refresh instead of asking for an older page.
     */
    private boolean isShowingCache;
    /**
     * Server items only, never unsent ones. loadLatestReply rebuilds feedItems from this list plus
     * the new items, then re-appends unsentItems.
     */
    private List<FeedBackData> cachedFeedItems = new ArrayList<FeedBackData>();
    /**
     * Fallback timer that stops the refresh spin after 15 seconds if no response has done so.
     */
    private RefreshTimer refreshTimer;
    private Button sendLogButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registers so that onEventMainThread receives ChangeEvent login notices. onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Keeps only the newest 15 entries for the offline cache. With 20 items the loop runs i =
        // 19 down to 5, which is 15 items. Each is inserted at index 0, so the cached order
        // matches the list order. With 15 or fewer items all are copied.
        if (feedItems != null && feedItems.size() > 0)
        {
            List<FeedBackData> temp = new ArrayList<FeedBackData>();
            if (feedItems.size() > 15)
            {
                for (int i = feedItems.size() - 1; i > feedItems.size() - 1 - 15; i--)
                {
                    temp.add(0, feedItems.get(i));
                }
            } else
            {
                temp.addAll(feedItems);
            }
            Gl.saveFeedBackCache(temp);
        }
        EventBus.getDefault().unregister(this);
        // Cancelled here as well as in releaseResources, because the activity can be destroyed
        // without going through handleBack.
        if (pollTimer != null)
        {
            pollTimer.cancel();
        }
        stopLocation(locationListener);
    }

    @Override
    @SuppressLint({"NewApi"})
    protected void initAttributes()
    {
        // When signed in, the SNS id is put into the zip name. Otherwise the default
        // android_applog.zip is used.
        if (Gl.isLoggedIn())
        {
            logZipName = "android_" + Gl.getSnsId() + "_applog.zip";
        }
        // ADJUST_RESIZE shrinks the layout when the keyboard opens, so the comment bar stays above
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.layout_suggest);
        // 10: 日志上传进度, 11: 插入历史留言, 12: 停止刷新动画
        uiHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    // Case 11 prepends older items and restores the scroll position. arg1 is the
                    // earlier first position and arg2 its top offset. With arg1 = 1 and 15 items
                    // it moves to position 16; with a short page of 10 items it moves to position
                    // 10.
                    case 11:
                    {
                        List<FeedBackData> items = (ArrayList<FeedBackData>) msg.obj;
                        MojiLog.debug("gffggsgfg", "" + items.size());
                        feedItems.addAll(0, items);
                        cachedFeedItems.addAll(0, items);
                        adapter.notifyDataSetChanged();
                        if (items.size() < 15)
                        {
                            feedList.setSelectionFromTop(msg.arg1 + items.size() - 1, msg.arg2);
                        } else
                        {
                            feedList.setSelectionFromTop(msg.arg1 + items.size(), msg.arg2);
                        }
                        break;
                    }
                    // Case 12 is the delayed end of the refresh spin, posted by loadFeedList when
                    // a response arrives within one second.
                    case 12:
                    {
                        isRefreshing = false;
                        refreshButton.clearAnimation();
                        break;
                    }
                    // Case 10 carries upload percent from AsyncUploadUserLogTask. At 100 the arc
                    // view is hidden, which is the only place a successful upload hides it.
                    case 10:
                    {
                        uploadProgress.setPercent(msg.arg1);
                        if (msg.arg1 == 100 && uploadProgress.getVisibility() == View.VISIBLE)
                        {
                            uploadProgress.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            }
        };
        // Read once per activity. Replies rendered later keep this value even if it changes
        // elsewhere.
        characterId = Gl.getCharacterId();
        // Location is requested once at startup. The listener stops location after its first
        // callback.
        startLocation();
        // The stored last feed id is reset on entry. releaseResources writes the current
        // lastFeedId back when the user leaves through handleBack.
        Gl.setLastFeedId("");
        BadgeUtil.setBadgeNum(MessageEvent.TYPE.MESSAGE_FEED_BACK, 0);
    }

    /**
     * Handles the login notice. It restores saved unsent messages only into an empty unsentItems,
     * so they are not duplicated. It then refreshes the list, restarts polling and shows the log
     * and refresh buttons in the title bar.
     */
    public void onEventMainThread(ChangeEvent event)
    {
        if (ChangeEvent.EventMessage.LOGIN.equals(event.getMessage()))
        {
            if (Gl.getUnsentFeedBack() != null && Gl.getUnsentFeedBack().size() > 0 && unsentItems != null && unsentItems.size() == 0)
            {
                unsentItems.addAll(Gl.getUnsentFeedBack());
            }
            loadFeedList(true);
            if (pollTimer != null)
            {
                pollTimer.start();
            }
            sendLogButton.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostInit()
    {
        // The title menu holds the send-log and refresh buttons. Both must exist before
        // initListeners, onClick or the login handler use them.
        View titleMenuView = LayoutInflater.from(this).inflate(R.layout.feed_title_menu, null);
        sendLogButton = (Button) titleMenuView.findViewById(R.id.btn_send_error_log);
        sendLogButton.setOnClickListener(this);
        refreshButton = (Button) titleMenuView.findViewById(R.id.btn_feed_refresh);
        refreshButton.setOnClickListener(this);
        initTitleBar();
        addToTitleBar(titleMenuView);
        titleNameView.setText(R.string.suggestion_title);
    }

    @Override
    protected void goBack()
    {
        handleBack();
    }

    @Override
    protected void initViews()
    {
        // Placeholder avatar shown while the user's face image loads, used by the adapter for the
        // user's own messages.
        avatarOptions = getImageOptionsBuilder().showImageOnLoading(R.drawable.sns_face_small_default).build();
        rootLayout = (RelativeLayout) findViewById(R.id.rl_feed_all);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The loading header is attached as a list header. It shows a spinner or a network error
        // and is removed once there are no older pages.
        loadingHeader = (LinearLayout) inflater.inflate(R.layout.feed_loading_view, null);
        loadingHeader.setBackgroundColor(0xffedeef3);
        loadingProgress = (ProgressBar) loadingHeader.findViewById(R.id.progressbar);
        loadingText = (TextView) loadingHeader.findViewById(R.id.loadingtv);
        feedList = (ListView) findViewById(R.id.lv_suggest);
        // addHeaderView runs before setAdapter in this method, which shifts list positions by one
        // relative to feedItems.
        feedList.addHeaderView(loadingHeader);

        emoticonButton = (ImageButton) findViewById(R.id.btn_emoticon);
        // The emoticon button is hidden here, although it still has a click listener and a
        // back-key handler.
        emoticonButton.setVisibility(View.GONE);

        sendButton = (Button) findViewById(R.id.btn_send);
        // The send button starts disabled. The text watcher enables it once the field holds
        // non-blank text.
        sendButton.setClickable(false);
        sendButton.setEnabled(false);
        sendButton.setBackgroundResource(R.drawable.liveview_comment_gray_btn);
        commentEdit = (EditText) findViewById(R.id.edit_comment);
        commentEdit.setHint(R.string.feed_edit_comment_hint);
        loginLayout = (FrameLayout) findViewById(R.id.fl_loginbtn);
        // EmotionFragment writes into commentEdit. dispatchKeyEvent reads its panel visibility.
        emotionFragment = (EmotionFragment) getSupportFragmentManager().findFragmentById(R.id.emoticonFragment);
        emotionFragment.setInputView(commentEdit);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Adapter built with the application context. Its rows read feedItems, unsentItems state
        // and characterId from this activity.
        adapter = new FeedMsgViewAdapter(getApplicationContext());
        feedList.setAdapter(adapter);
        uploadProgress = (ArcProcess) findViewById(R.id.arcprocess);

        emptyLayout = (LinearLayout) findViewById(R.id.ll_owner_no_msg);
        emptyText = (TextView) findViewById(R.id.tv_owner_no_msg);
    }

    @Override
    protected void initListeners()
    {
        emoticonButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        bindCommentWatcher();
        // Tapping any row dismisses the keyboard.
        feedList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                inputMethodManager.hideSoftInputFromWindow(commentEdit.getApplicationWindowToken(), 0);
            }
        });
        feedList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Only a finger-driven scroll hides the keyboard. Fling and idle states leave it
                // alone.
                switch (scrollState)
                {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    {
                        inputMethodManager.hideSoftInputFromWindow(commentEdit.getApplicationWindowToken(), 0);
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount)
            {
                // onScroll runs on every scroll step, so the loading header's text is reset each
                // time from the current connection state.
                if (Util.isNetworkConnected())
                {
                    loadingProgress.setVisibility(View.VISIBLE);
                    loadingText.setText(ResUtil.getStringById(R.string.skin_loading));
                    // A page load starts only when the header row (position 0) is visible, items
                    // exist, older pages remain and no load is running. setSelectionFromTop(1,
                    // header height) keeps the first real row just below the header.
                    if (totalItemCount != 0 && firstVisibleItem == 0 && feedItems != null && !feedItems.isEmpty() && !isNoMoreData && !isLoadingPage)
                    {
                        // A list still showing the offline cache is replaced by a full refresh.
                        // Otherwise the next older page is requested.
                        if (isShowingCache)
                        {
                            feedList.setSelectionFromTop(1, loadingHeader.getHeight());
                            loadFeedList(true);
                        } else
                        {
                            feedList.setSelectionFromTop(1, loadingHeader.getHeight());
                            loadFeedList(false);
                        }

                    }
                } else
                {
                    loadingProgress.setVisibility(View.GONE);
                    loadingText.setText(ResUtil.getStringById(R.string.network_exception));
                }

                // Example: first visible 10, visible count 6, total 16 gives 16 >= 16, so the list
                // is at its end. An empty list always counts as not at end.
                if (totalItemCount != 0 && (firstVisibleItem + visibleItemCount >= totalItemCount))
                {
                    isListAtEnd = true;
                } else
                {
                    isListAtEnd = false;
                }
            }
        });
    }

    @Override
    protected void initData()
    {
        //清除各种小红点
        if (Gl.getBadgeNum(MessageEvent.TYPE.MESSAGE_FEED_BACK) != 0 ||
                Gl.getBadgeNum(MessageEvent.TYPE.MESSAGE_NEW_VERSION) != 0)
        {
            // Clears both feedback badges. The MESSAGE_NUM_MY badge is also cleared, but only when
            // its own count is at most zero and the mall and friend-dynamic counts differ from the
            // two constants compared here.
            BadgeUtil.setBadgeNum(MessageEvent.TYPE.MESSAGE_FEED_BACK, 0);
            BadgeUtil.setBadgeNum(MessageEvent.TYPE.MESSAGE_NEW_VERSION, 0);
            if (Gl.getBadgeNum(MessageEvent.TYPE.MESSAGE_NUM_MY) <= 0 &&
                    Gl.getBadgeNum(MessageEvent.TYPE.MESSAGE_NUM_MALL) != -65534 &&
                    Gl.getBadgeNum(MessageEvent.TYPE.MESSAGE_FRIEND_NEW_DYNAMIC) != -65535)
            {
                BadgeUtil.setBadgeNum(MessageEvent.TYPE.MESSAGE_NUM_MY, 0);
            }
        }
        // Offline with a saved cache: the cached items are shown, and isShowingCache makes the
        // next network success or top scroll replace them.
        if (!Util.isNetworkConnected() && Gl.getFeedBackCache() != null && Gl.getFeedBackCache().size() > 0)
        {
            isShowingCache = true;
            feedItems.addAll(Gl.getFeedBackCache());
            adapter.notifyDataSetChanged();
        }
        // Ten-second countdown with unused one-second ticks. Its onFinish restarts it, which makes
        // it repeat.
        pollTimer = new PollTimer(10000, 1000);
        // Saved unsent messages are copied only into an empty list, so a login event that already
        // restored them does not add them twice.
        if (Gl.getUnsentFeedBack() != null && Gl.getUnsentFeedBack().size() > 0 && unsentItems != null && unsentItems.size() == 0)
        {
            unsentItems.addAll(Gl.getUnsentFeedBack());
        }

        // Messages saved while still sending (status 0) are sent again at once. Failed ones
        // (status 1) wait for the user to tap the retry icon.
        for (int i = 0; i < unsentItems.size(); i++)
        {
            if (unsentItems.get(i).send_status == 0)
            {
                sendFeedBack(unsentItems.get(i));
            }
        }
        // A full refresh runs even after showing the cache. If it fails, onFinish leaves the
        // cached rows in place.
        loadFeedList(true);
        if (pollTimer != null)
        {
            pollTimer.start();
        }
    }

    private void bindCommentWatcher()
    {
        commentEdit.addTextChangedListener(new TextWatcher()
        {
            private int selectionStart;
            private int selectionEnd;

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            public void afterTextChanged(Editable s)
            {
                // The selection is read before any edit so the cursor can be put back after an
                // offending character is removed.
                selectionStart = commentEdit.getSelectionStart();
                selectionEnd = commentEdit.getSelectionEnd();

                boolean deleteFlag = false;
                // The whole text is checked, not just the new input. Any text that fails RegexUtil
                // triggers a toast and a deletion.
                if (!RegexUtil.matchesAllowedCharacters(s.toString()))
                {
                    ToastUtil.showToast(getApplicationContext(), ResUtil.getStringById(R.string.character_undefined), 0);
                    deleteFlag = true;
                }
                if (deleteFlag)
                {
                    // Removes the character just before the cursor. Editing s and calling setText
                    // both run this watcher again; once the text passes, the else branch sets the
                    // send button state.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    commentEdit.setText(s);
                    commentEdit.setSelection(tempSelection);
                } else
                {
                    // Whitespace-only text keeps the button disabled. sendComment repeats this
                    // trim check in case it is reached anyway.
                    if (s.toString().trim().length() > 0)
                    {
                        sendButton.setClickable(true);
                        sendButton.setEnabled(true);
                        sendButton.setBackgroundResource(R.drawable.common_btn_corner_blue_selector);
                    } else
                    {
                        sendButton.setClickable(false);
                        sendButton.setEnabled(false);
                        sendButton.setBackgroundResource(R.drawable.liveview_comment_gray_btn);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Util.isValidClick gates every button here. A click it rejects does nothing.
        if (Util.isValidClick())
        {
            switch (v.getId())
            {
                case R.id.btn_send:
                {
                    sendComment();
                    break;
                }
                case R.id.btn_send_error_log:
                {
                    // The log upload needs a connection. The first time ever, an explanation
                    // dialog is shown. After that a mobile-data connection asks for confirmation,
                    // and Wi-Fi uploads at once.
                    if (Util.isNetworkConnected())
                    {
                        boolean isFirstSendLog = Gl.isFirstSendLog();
                        if (isFirstSendLog)
                        {
                            showSendLogDialog();
                        } else
                        {
                            if (!Util.isWifi())
                            {
                                showSendLogNetDialog();
                            } else
                            {
                                sendErrorLog();
                            }
                        }
                    } else
                    {
                        ToastUtil.showToast(getApplicationContext(), R.string.network_exception, 0);
                    }
                    break;
                }
                case R.id.btn_feed_refresh:
                {
                    // Refresh sets isRefreshing and records the start time before loadFeedList.
                    // The response handlers use both to decide whether to stop the spin now or
                    // after the one-second minimum.
                    isRefreshing = true;
                    if (refreshTimer != null)
                    {
                        refreshTimer.cancel();
                    }
                    // Any earlier RefreshTimer is cancelled first, so only one 15-second fallback
                    // is ever pending.
                    refreshTimer = new RefreshTimer(15000, 1000);
                    refreshTimer.start();
                    refreshStartTime = System.currentTimeMillis();
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.feed_refresh_rotate);
                    anim.setInterpolator(new LinearInterpolator());
                    refreshButton.startAnimation(anim);
                    loadFeedList(true);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back key and title-bar back both go through handleBack, so typed text is never dropped
        // without the confirm dialog.
        handleBack();
    }

    /**
     * Confirming releases resources and finishes, discarding the typed text. Cancel keeps the user
     * on the page.
     */
    private void showCancelDialog()
    {
        new CustomDialog.Builder(this)
                .setMessage(R.string.suggestion_cancle_send)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        releaseResources();
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .show();
    }

    /**
     * The first-use flag is cleared inside sendErrorLog, not here. If the user declines, this
     * dialog appears again next time.
     */
    private void showSendLogDialog()
    {
        new CustomDialog.Builder(this)
                .setTitle(R.string.feed_send_log_title)
                .setMessage(R.string.feed_first_send_log_content)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_send, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (Util.isWifi())
                        {
                            sendErrorLog();
                        } else
                        {
                            showSendLogNetDialog();
                        }
                    }
                })
                .setNegativeButton(R.string.feed_first_send_log_cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                    }
                })
                .show();
    }

    /**
     * Shown when not on Wi-Fi. Only the positive button starts the upload.
     */
    private void showSendLogNetDialog()
    {
        new CustomDialog.Builder(this)
                .setTitle(R.string.feed_send_log_title)
                .setMessage(R.string.feed_send_log_net_content)
                .setCancelable(true)
                .setPositiveButton(R.string.feed_send_log_net_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        sendErrorLog();
                    }
                })
                .setNegativeButton(R.string.feed_send_log_net_cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                    }
                })
                .show();
    }

    /**
     * Removes the message from the local lists only; no request is made to the server. The next
     * save of unsentItems no longer includes it.
     */
    private void showDeleteDialog(final FeedBackData item)
    {
        new CustomDialog.Builder(this)
                .setMessage(R.string.feed_item_delete_content)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        feedItems.remove(item);
                        unsentItems.remove(item);
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .show();
    }

    /**
     * Saves unsent messages and the latest feed id for the next visit, and stops location and
     * polling. It runs only on the handleBack paths, before finish.
     */
    private void releaseResources()
    {
        stopLocation(locationListener);
        if (pollTimer != null)
        {
            pollTimer.cancel();
        }
        if (unsentItems != null)
        {
            Gl.saveUnsentFeedBack(unsentItems);
        }
        Gl.setLastFeedId(lastFeedId);
    }

    private void handleBack()
    {
        // Any typed text, even spaces, leads to the confirm dialog instead of an immediate exit.
        boolean haveContent = !TextUtils.isEmpty(commentEdit.getText().toString());
        if (haveContent)
        {
            showCancelDialog();
        } else
        {
            releaseResources();
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        showCommentInput();
        // Polls for replies right away on resume, but only once a refresh has set lastFeedId.
        if (!Util.isEmpty(lastFeedId))
        loadLatestReply();
        // CountDownTimer.start restarts the countdown from the full ten seconds, so a resume also
        // resets the timer that onPause cancelled.
        if (pollTimer != null)
        {
            pollTimer.start();
        } else
        {
            pollTimer = new PollTimer(10000, 1000);
            pollTimer.start();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (pollTimer != null)
        {
            pollTimer.cancel();
        }
    }

    private void showCommentInput()
    {
        commentEdit.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean consume = true;
        // A back press with the emoticon panel open only closes the panel.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (this.emotionFragment.getPanelVisibility() == View.VISIBLE))
        {
            this.emotionFragment.setPanelVisibility(View.GONE);
            this.emoticonButton.setBackgroundResource(R.drawable.add_emotion);
            this.isEmotionPanelHidden = true;
        } else
        {
            // Every other key, and a back press with the panel closed, goes to the default
            // handling, which ends in onBackPressed for back.
            consume = super.dispatchKeyEvent(event);
        }
        return consume;
    }

    /**
     * 获取留言列表
     *
     * @param refresh 是否刷新
     */
    public void loadFeedList(final boolean refresh)
    {
        // Both flags are raised before the request. isRequesting keeps PollTimer from overlapping
        // this load.
        isLoadingPage = true;
        isRequesting = true;
        JSONObject object = new JSONObject();
        try
        {
            // A refresh sends page_past "0" with no cursor. An older-page load sends the stored
            // pageCursor with page_past "1". The page length is always 15.
            object.put("page_length", "15");
            if (!refresh)
            {
                object.put("page_cursor", pageCursor);
                object.put("page_past", "1");
            } else
            {
                object.put("page_past", "0");
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        LiveViewAsynClient.getFeedback(this, object, new MojiJsonHttpResponseHandler(this)
        {
            // Records whether handleData ran, so onFinish can tell an empty result (keep the
            // no-message text) from a failed request (show the network error text).
            private boolean loaded;

            @Override
            protected void handleData(JSONObject responseObject) throws Exception
            {
                FeedBackList result = JsonUtils.fromJson(responseObject.toString(), FeedBackList.class);
                isShowingCache = false;
                // A refresh clears both lists and resets lastFeedId and isNoMoreData before the
                // new page is added. It also re-attaches the loading header if an earlier short
                // page removed it.
                if (refresh)
                {
                    lastFeedId = "";
                    isNoMoreData = false;
                    if (feedItems != null)
                    {
                        feedItems.clear();
                        cachedFeedItems.clear();
                    }
                    if (feedList.getHeaderViewsCount() == 0)
                    {
                        MojiLog.debug("tl", "getFooterViewsCount() == 0，add footer view");
                        feedList.addHeaderView(loadingHeader);
                    }
                }

                if (result != null && result.list != null && result.list.size() > 0)
                {
                    if (refresh)
                    {
                        // The id of the page's last item becomes the anchor for loadLatestReply.
                        // Older pages never move it.
                        lastFeedId = result.list.get(result.list.size() - 1).id;
                    }
                    // A page shorter than 15 is taken as the oldest, so the header goes away and
                    // onScroll stops paging.
                    if (result.list.size() < 15)
                    {
                        isNoMoreData = true;
                        feedList.removeHeaderView(loadingHeader);
                    }
                    // Each page is older than what is already shown, so its items are inserted at
                    // the front of both lists.
                    if (refresh)
                    {
                        feedItems.addAll(0, result.list);
                        cachedFeedItems.addAll(0, result.list);
                    } else
                    {
                        feedItems.addAll(0, result.list);
                        cachedFeedItems.addAll(0, result.list);
                    }
                    // Only a refresh, which cleared feedItems, needs the unsent messages put back
                    // at the end. On older pages they are still in place.
                    if (refresh && unsentItems.size() != 0)
                    {
                        feedItems.addAll(feedItems.size(), unsentItems);
                    }
                } else
                {
                    isNoMoreData = true;
                    feedList.removeHeaderView(loadingHeader);
                    if (refresh && unsentItems.size() != 0)
                    {
                        feedItems.addAll(feedItems.size(), unsentItems);
                    }
                }
                // The cursor is kept even from an empty page, so the next older-page request sends
                // whatever the server last returned.
                if (result != null)
                {
                    pageCursor = result.page_cursor;
                }
                //空页面
                if (feedItems != null && feedItems.size() > 0)
                {
                    // With at least one item the list is shown. Otherwise the empty layout shows
                    // the no-message text.
                    emptyLayout.setVisibility(View.GONE);
                    feedList.setVisibility(View.VISIBLE);
                } else
                {
                    emptyLayout.setVisibility(View.VISIBLE);
                    feedList.setVisibility(View.GONE);
                    emptyText.setText(ResUtil.getStringById(R.string.feed_back_no_msg));
                }
                // After a refresh the list jumps to the last row, which is the newest message or
                // the newest unsent one.
                if (refresh)
                {
                    feedList.setSelection(feedList.getCount() - 1);
                    adapter.notifyDataSetChanged();
                } else
                {
                    // For an older page, the current first position and the top of child 1 are
                    // saved so the rows in view stay put after the insert. The item at index
                    // lastPos + page size is flagged isFirst so its time is shown.
                    int lastPos = feedList.getFirstVisiblePosition();
                    View firstChild = feedList.getChildAt(1);
                    int top = (firstChild == null ? 0 : firstChild.getTop());
                    feedItems.get(lastPos + result.list.size()).setFirst(true);
                    cachedFeedItems.get(lastPos + result.list.size()).setFirst(true);
                    adapter.notifyDataSetChanged();
                    // Example with lastPos 1: a full page of 15 flags index 16 and moves to
                    // position 17. A short page of 10, whose header was just removed, flags index
                    // 11 and moves to position 11.
                    if (result.list.size() < 15)
                    {
                        feedList.setSelectionFromTop(lastPos + result.list.size(), top);
                    } else
                    {
                        feedList.setSelectionFromTop(lastPos + 1 + result.list.size(), top);
                    }
                }
                isLoadingPage = false;
                isRequesting = false;
                loaded = true;
                if (isRefreshing)
                {
                    long endTime = System.currentTimeMillis();
                    // If the response came 300 ms after the tap, message 12 is posted with a 700
                    // ms delay, so the spin lasts one second. At 1000 ms or later it stops at
                    // once.
                    if (endTime - refreshStartTime < 1000)
                    {
                        Message msg = uiHandler.obtainMessage(12);
                        uiHandler.sendMessageDelayed(msg, 1000 - (endTime - refreshStartTime));
                    } else
                    {
                        isRefreshing = false;
                        refreshButton.clearAnimation();
                    }
                }
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                // onFinish also runs after failures, so the spin is stopped here too. When
                // handleData already cleared isRefreshing, this block is skipped.
                if (isRefreshing)
                {
                    long endTime = System.currentTimeMillis();
                    if (endTime - refreshStartTime < 1000)
                    {
                        Message msg = uiHandler.obtainMessage(12);
                        uiHandler.sendMessageDelayed(msg, 1000 - (endTime - refreshStartTime));
                    } else
                    {
                        isRefreshing = false;
                        refreshButton.clearAnimation();
                    }
                }
                isRequesting = false;
                isLoadingPage = false;
                // After any older-page request, successful or not, the loading header is taken out
                // of the list.
                if (!refresh)
                {
                    feedList.removeHeaderView(loadingHeader);
                }
                //空页面
                if (feedItems != null && feedItems.size() > 0)
                {
                    emptyLayout.setVisibility(View.GONE);
                    feedList.setVisibility(View.VISIBLE);
                } else
                {
                    emptyLayout.setVisibility(View.VISIBLE);
                    feedList.setVisibility(View.GONE);
                    // The network error text is set only when no data arrived. A successful but
                    // empty reply keeps the no-message text set by handleData.
                    if (!loaded)
                    {
                        emptyText.setText(ResUtil.getStringById(R.string.feed_back_net_error));
                    }
                }
            }

            @Override
            public void showNetworkError()
            {
                super.showNetworkError();
                isRequesting = false;
                isLoadingPage = false;
            }
        });
    }

    /**
     * 发送反馈消息
     */
    public void sendFeedBack(final FeedBackData feedBack)
    {
        // The poll is held off while this send runs. Success, failure and the network-error
        // callback all clear the flag.
        isRequesting = true;
        JSONObject object = new JSONObject();
        try
        {
            object.put("content", feedBack.getContent());
            // Coordinates are sent as strings. Before any location fix they are "0.0".
            object.put("longitude", "" + longitude);
            object.put("latitude", "" + latitude);

            // error_log is added when Util.isNotEmpty accepts errorLogPath, which the upload task
            // sets from the server response after a log upload.
            if (Util.isNotEmpty(errorLogPath))
            {
                object.put("error_log", errorLogPath);
            }
            if (Util.isNotEmpty(cityId))
            {
                object.put("city_id", cityId);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        LiveViewAsynClient.newFeedback(this, object, new MojiJsonHttpResponseHandler(this)
        {
            @Override
            protected void handleData(JSONObject responseObject) throws Exception
            {
                // Example: feedItems [A, B, u1, u2] and u1 succeeds. The unsent items are removed,
                // u1 is marked 2 and re-added, then u2 follows, giving [A, B, u1, u2] with only u2
                // still pending.
                StatUtil.reportTag(STAT_TAG.set_feedback_send_succeed);
                feedItems.removeAll(unsentItems);
                unsentItems.remove(feedBack);
                feedBack.setSend_status(2);
                feedItems.add(feedItems.size(), feedBack);
                feedItems.addAll(feedItems.size(), unsentItems);
                adapter.notifyDataSetChanged();
                isRequesting = false;
                // With no fix yet and a live location manager, the same call startLocation makes
                // is repeated, so later messages can carry coordinates.
                if (longitude == 0 && latitude == 0 && Util.isEmpty(city) && locationManager != null)
                {
                    locationManager.a("lbs",
                            1 * 60 * 1000, 15, locationListener);
                }
                //空页面
                if (emptyLayout.getVisibility() == View.VISIBLE)
                {
                    emptyLayout.setVisibility(View.GONE);
                    feedList.setVisibility(View.VISIBLE);
                }
                // If no server items have been loaded yet, a refresh brings in the server's copy
                // of the list.
                if (cachedFeedItems == null || cachedFeedItems.size() == 0)
                {
                    loadFeedList(true);
                }
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                // This runs after handleData as well as on failure; a delivered message (status 2)
                // stays sent, any other is marked failed (status 1) and kept in unsentItems.
                if (feedBack.send_status == 2)
                {
                    return;
                }
                feedItems.removeAll(unsentItems);
                unsentItems.remove(feedBack);
                // Any result without status 2 is marked failed (1) and moved to the end of
                // unsentItems, so failed messages stay last and in retry order.
                feedBack.setSend_status(1);
                unsentItems.add(unsentItems.size(), feedBack);
                feedItems.addAll(feedItems.size(), unsentItems);
                adapter.notifyDataSetChanged();
                isRequesting = false;
                //空页面
                if (emptyLayout.getVisibility() == View.VISIBLE)
                {
                    emptyLayout.setVisibility(View.GONE);
                    feedList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void showNetworkError()
            {
                super.showNetworkError();
                isRequesting = false;
            }
        });
    }

    /**
     * 发送留言
     */
    private void sendComment()
    {
        // The raw text, including surrounding spaces, is what gets sent. Only the emptiness check
        // uses the trimmed form.
        String content = commentEdit.getText().toString();
        if (content.trim().length() > 0)
        {
            // A local message has reply_type "0", which gives the right-hand layout and a status
            // icon, plus the current time and status 0 (sending).
            FeedBackData mFeedBackData = new FeedBackData();
            mFeedBackData.setCreate_time(System.currentTimeMillis());
            mFeedBackData.setContent(content);
            mFeedBackData.setSend_status(0);
            mFeedBackData.setReply_type("0");
            // The message is added to both lists before the request, so it shows with a spinner at
            // once and is kept for retry if the app leaves before a reply.
            unsentItems.add(unsentItems.size(), mFeedBackData);
            feedItems.add(feedItems.size(), mFeedBackData);
            adapter.notifyDataSetChanged();
            commentEdit.setText("");
            // Scrolls to the new last row so the message just sent is in view.
            feedList.setSelection(feedList.getCount() - 1);
            sendFeedBack(mFeedBackData);
            StatUtil.reportTag(STAT_TAG.set_feedback_send);
        } else
        {
            ToastUtil.showToast(getApplicationContext(), R.string.comment_content_null, 0);
        }
    }

    /**检查是否有新回复*/
    public void loadLatestReply()
    {
        // Sends lastFeedId as last_id. The list changes only if the result contains at least one
        // item with reply_type "1". If only the user's own items come back, nothing changes and
        // lastFeedId stays the same, so the next poll asks again from the same point.
        isRequesting = true;
        JSONObject object = new JSONObject();
        try
        {
            object.put("last_id", lastFeedId);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        MojiJsonHttpResponseHandler handler=new MojiJsonHttpResponseHandler(this)
        {
            @Override
            protected void handleData(JSONObject responseObject) throws Exception
            {
                FeedBackList result = JsonUtils.fromJson(responseObject.toString(), FeedBackList.class);
                if (result != null && result.list != null && result.list.size() > 0)
                {
                    for (int i = 0; i < result.list.size(); i++)
                    {
                        // The first reply found triggers a single rebuild, and break ends the
                        // loop, so the rebuild runs at most once per response.
                        if (result.list.get(i).reply_type.equals("1"))
                        {
                            // The anchor moves to the last item in the response, whatever its
                            // type. feedItems becomes the cached server items plus the new items,
                            // the cache copies that, and unsent messages are appended last.
                            lastFeedId = result.list.get(result.list.size() - 1).id;
                            feedItems.clear();
                            feedItems.addAll(cachedFeedItems);
                            feedItems.addAll(feedItems.size(), result.list);
                            cachedFeedItems.clear();
                            cachedFeedItems.addAll(feedItems);
                            if (unsentItems.size() > 0)
                            {
                                feedItems.addAll(feedItems.size(), unsentItems);
                            }
                            adapter.notifyDataSetChanged();
                            // A toast is shown only when the user has scrolled away from the
                            // bottom and might miss the new rows.
                            if (!isListAtEnd)
                            {
                                ToastUtil.showToast(getApplicationContext(), R.string.feed_new_reply, 0);
                            }
                            break;
                        }
                    }
                }
                isRequesting = false;
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                isRequesting = false;
            }

            @Override
            public void showNetworkError()
            {
                super.showNetworkError();
                isRequesting = false;
            }
        };
        // The handler is configured before the request is made, because this poll also runs from
        // the timer every ten seconds.
        handler.disableToast();
        LiveViewAsynClient.getUnreadFeedback(this, object, handler);
    }

    /**
     * 停止定位
     */
    private void stopLocation(AMapLocationListener listener)
    {
        // Calls locationManager.a with the listener and then with no arguments, and drops the
        // reference. Because the field becomes null, the re-request in sendFeedBack's success
        // handler is skipped until startLocation runs again.
        if (locationManager != null)
        {
            locationManager.a(listener);
            locationManager.a();
        }
        locationManager = null;
    }

    /**
     * 开始定位
     */
    private void startLocation()
    {
        // Nothing happens without a network. Otherwise an existing manager is reused, or one is
        // made through LocationManagerProxy.a, and a request is registered with "lbs", 60000 ms (1
        // * 60 * 1000) and 15.
        if (Util.isNetworkAvailable(this))
        {
            if (locationManager != null)
            {
                locationManager.a("lbs",
                        1 * 60 * 1000, 15, locationListener);
            } else
            {
                locationManager = LocationManagerProxy.a(this);
                locationManager.a(false);
                locationManager.a("lbs", 1 * 60 * 1000, 15, locationListener);
            }
        }
    }

    /**
     * Takes one fix at most per request. A null location stops location at once. An error code of
     * 0 copies the location fields into the statics and clears poiName. Every non-null callback
     * then stops location.
     */
    private AMapLocationListener locationListener = new AMapLocationListener()
    {
        public void a(AMapLocation location)
        {
            MojiLog.debug(logTag, "Amap location");
            if (location == null)
            {
                stopLocation(locationListener);
            } else
            {
                int code = location.a().getErrorCode();
                // On a non-zero error code the statics keep their earlier values, which are zero
                // or empty before any success.
                if (code == 0)
                {
                    SuggestActivity.locationName = location.g();
                    SuggestActivity.longitude = location.getLongitude();
                    SuggestActivity.latitude = location.getLatitude();
                    SuggestActivity.province = location.b();
                    SuggestActivity.city = location.c();
                    SuggestActivity.district = location.d();
                    SuggestActivity.street = location.h();
                    SuggestActivity.poiName = "";
                    SuggestActivity.cityId = location.e();
                }
                stopLocation(locationListener);
            }
        }

        public void onProviderDisabled(String provider)
        {
        }

        public void onProviderEnabled(String provider)
        {
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        public void onLocationChanged(Location location)
        {
        }
    };

    /**
     * 压缩日志文件，然后上传
     */
    private void sendErrorLog()
    {
        // The first-use flag is cleared as soon as an upload starts, so the explanation dialog is
        // not shown again.
        boolean isFirstTimeSend = Gl.isFirstSendLog();
        if (isFirstTimeSend)
        {
            Gl.setFirstSendLog(false);
        }

        // Any earlier zip is deleted first, because zipFiles refuses to write over an existing
        // file of the same name.
        File file = new File(UserLog.logDirectory + logZipName);
        if (file.exists())
        {
            file.delete();
        }
        // The file list is sorted newest first, so at most the 5 most recent files are kept.
        // Example: 8 rotated files give 5, plus the current log file added below, for 6 zip
        // entries.
        List<File> files = listLogFiles(UserLog.logDirectory);
        List<File> subFiles = new ArrayList<File>();
        if (files.size() > 5)
        {
            for (int i = 0; i < 5; i++)
            {
                subFiles.add(files.get(i));
            }
        } else
        {
            subFiles.addAll(files);
        }

        // collectLogFiles skips the current log file by name, so it is added exactly once here, at
        // the end of the list.
        File f = new File(UserLog.logDirectory + UserLog.logFileName);
        if (f.exists())
        {
            subFiles.add(f);
        }
        // The zip is written synchronously before the upload task starts. Only the upload itself
        // runs in the background.
        boolean result = zipFiles(getApplicationContext(), subFiles, UserLog.logDirectory, logZipName);
        if (result)
        {
            File logFile = new File(UserLog.logDirectory + logZipName);
            if (logFile.exists())
            {
                Map<String, String> map = new HashMap<String, String>();
                // 获取当前用户的uid
                String uid = Gl.getUid();
                // The uid is the only form field sent with the file.
                map.put("uid", uid);
                AsyncUploadUserLogTask task = new AsyncUploadUserLogTask(logFile, map);
                task.execute();
            }
        }
    }

    /**
     * Filled from the upload response on success. sendFeedBack then attaches it as error_log to
     * later messages.
     */
    private String errorLogPath = "null";

    /**异步任务，上传日志文件*/
    public class AsyncUploadUserLogTask extends AsyncTask<Void, Integer, Integer>
    {
        Map<String, String> params = new HashMap<String, String>();
        private File logFile;
        /**
         * Reply from the upload call. A null reply is counted as a failure (1000) in uploadLog.
         */
        private HttpUtil.RequestResult requestResult;

        public AsyncUploadUserLogTask(File logFile, Map<String, String> requestParams)
        {
            this.logFile = logFile;
            params = requestParams;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // Progress values reach the UI through uiHandler message 10, which also hides the arc
            // view at 100.
            updateProgress(values);
        }

        protected void updateProgress(Integer... values)
        {
            MojiLog.debug("progress", "" + values[0]);
            Message msg = uiHandler.obtainMessage(10);
            msg.arg1 = values[0];
            uiHandler.sendMessage(msg);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The arc view is made visible before the upload begins. A failed upload hides it in
            // onUploadResult.
            if (uploadProgress.getVisibility() == View.GONE)
            {
                uploadProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            onUploadResult(result);
        }

        protected void onUploadResult(Integer uploadResult)
        {
            super.onPostExecute(uploadResult);
            // uploadLog returns 1099 only on an HTTP 200 reply, 1000 on a null or non-200 reply,
            // and 1001 on an exception. Every value other than 1099 shows the failure toast.
            if (uploadResult != 1099)
            {
                ToastUtil.showToast(getApplicationContext(), ResUtil.getStringById(R.string.feed_up_load_failed), 0);
                if (uploadProgress.getVisibility() == View.VISIBLE)
                {
                    uploadProgress.setVisibility(View.GONE);
                }
            } else
            {
                ToastUtil.showToast(getApplicationContext(), ResUtil.getStringById(R.string.feed_up_load_succeed), 0);
            }
        }

        @Override
        protected Integer doInBackground(Void... voids)
        {
            return uploadLog(voids);
        }

        protected Integer uploadLog(Void... voids)
        {
            // Every path below sets resultCode, so the starting value is always replaced.
            int resultCode = 1099;
            try
            {
                CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener()
                {
                    @Override
                    public void onProgress(long transProcess, long fileLength)
                    {
                        // The float cast avoids integer division. Example: 512000 of 1024000 bytes
                        // gives 0.5 * 100 = 50.
                        int progress = (int) ((float) transProcess / fileLength * 100);
                        publishProgress(progress);
                    }
                });
                requestResult = MjServerApiImpl.getInstance().uploadFile(
                        "stat.feedback.example/aMoUp", params, multipartContent, logFile);
                if (requestResult != null)
                {
                    if (requestResult.statusCode == 200)
                    {
                        resultCode = 1099;
                        // The server path is kept for later feedback messages, and the local zip
                        // is deleted only after a 200 reply.
                        errorLogPath = Util.parseUploadPath(requestResult.body);
                        MojiLog.debug("AsyncUploadFilesTask", "Update statfile success!path:" + errorLogPath);
                        try
                        {
                            logFile.delete();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    } else
                    {
                        resultCode = 1000;
                        MojiLog.debug("AsyncUploadFilesTask", "Update statfile failed!");
                    }
                } else
                {
                    resultCode = 1000;
                }
            } catch (Exception ex)
            {
                resultCode = 1001;
            }
            return resultCode;
        }
    }

    /**获取日志文件列表，按修改时间从新到旧排序*/
    public static List<File> listLogFiles(String rootDir)
    {
        // collectLogFiles fills the list recursively, then the comparator orders it newest first.
        List<File> fileList = new ArrayList<File>();
        fileList = collectLogFiles(rootDir, fileList);
        if (fileList != null && fileList.size() > 0)
        {
            Collections.sort(fileList, new Comparator()
            {
                public int compare(Object obj1, Object obj2)
                {
                    File f1 = (File) obj1;
                    File f2 = (File) obj2;
                    int flag = compareByModified(f1, f2);
                    return flag;
                }

                // Returns 1 when f1 is older, so older files sort later. Example: f1 modified at
                // 100 and f2 at 200 gives 1, and f2 comes first.
                public int compareByModified(File f1, File f2)
                {
                    int flag = 0;
                    if (f1.lastModified() < f2.lastModified())
                    {
                        flag = 1;
                    } else if (f1.lastModified() == f2.lastModified())
                    {
                        flag = 0;
                    } else
                    {
                        flag = -1;
                    }
                    return flag;
                }
            });

        }
        return fileList;
    }

    /**获取需要压缩的日志文件列表*/
    public static List<File> collectLogFiles(String rootDir, List<File> fileList)
    {
        // A path that is not a directory returns the list unchanged. Subdirectories are walked
        // recursively into the same list.
        File sdFile = new File(rootDir);
        if (sdFile.isDirectory())
        {
            File[] files = sdFile.listFiles();
            for (File file : files)
            {
                if (file.isDirectory())
                {
                    collectLogFiles(file.getAbsolutePath(), fileList);
                } else
                {
                    // The active log file is left out here, wherever it is found, and sendErrorLog
                    // adds it back once.
                    if (!file.getName().equals(UserLog.logFileName))
                    {
                        fileList.add(file);
                    }
                }
            }
        }
        return fileList;
    }

    /**压缩日志文件*/
    public static boolean zipFiles(Context context, List<File> fileList, String filePath, String zipName)
    {
        // Returns false with a toast when there is nothing to zip, returns false when the target
        // zip already exists, and returns false on any I/O error. It returns true only after every
        // file has been copied.
        boolean isSuccess = false;
        BufferedInputStream originin = null;
        ZipOutputStream out = null;
        if (fileList == null || fileList.size() == 0)
        {
            ToastUtil.showToast(context, ResUtil.getStringById(R.string.file_not_exist), 0);
            MojiLog.debug(logTag, ">>>>>> 待压缩的文件目录： 不存在. <<<<<<");
            return isSuccess;
        }
        try
        {
            // The zip is created at filePath + "/" + zipName, and existence is checked against
            // that exact path.
            File file = new File(filePath + "/" + zipName);
            if (file.exists())
            {
                MojiLog.debug(logTag, ">>>>>> " + filePath + " 目录下存在名字为：" + zipName + " 打包文件. <<<<<<");
                return isSuccess;
            } else
            {
                FileOutputStream dest = new FileOutputStream(file);
                out = new ZipOutputStream(new BufferedOutputStream(dest));
                // One 10240-byte buffer is shared by all entries and also sizes each input's
                // BufferedInputStream.
                int bufferSize = 10240;
                byte[] data = new byte[bufferSize];
                for (int i = 0; i < fileList.size(); i++)
                {
                    // Entries are named by file name only, so two files with the same name make
                    // putNextEntry throw ZipException. That is an IOException, so the method
                    // returns false.
                    out.putNextEntry(new ZipEntry(fileList.get(i).getName()));
                    FileInputStream fi = new FileInputStream(fileList.get(i));
                    originin = new BufferedInputStream(fi, bufferSize);
                    int count = 0;
                    while ((count = originin.read(data, 0, bufferSize)) != -1)
                    {
                        out.write(data, 0, count);
                    }
                    // Each input is closed after its copy. The finally block closes the last one
                    // again and closes the zip stream, which writes the archive's central
                    // directory.
                    originin.close();
                }
            }
            isSuccess = true;
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                if (originin != null)
                {
                    originin.close();
                }
                if (out != null)
                {
                    out.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * On each finish it restarts the shared pollTimer first, then polls only if no request is
     * running and a refresh has set lastFeedId. The loop runs until one of the cancel calls stops
     * it.
     */
    class PollTimer extends CountDownTimer
    {
        public PollTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            // It restarts the timer held in the field, not necessarily this object, so a replaced
            // timer does not keep a second loop running.
            if (pollTimer != null)
            {
                pollTimer.start();
            }
            if (!isRequesting && !Util.isEmpty(lastFeedId))
            {
                loadLatestReply();
            }
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
        }
    }

    /**
     * A one-shot 15-second fallback. If the spin is still running it is stopped, and the flag is
     * cleared so a late response does not stop it again.
     */
    class RefreshTimer extends CountDownTimer
    {
        public RefreshTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            if (refreshTimer != null)
            {
                if (isRefreshing)
                {
                    refreshButton.clearAnimation();
                    isRefreshing = false;
                    refreshTimer.cancel();
                } else
                {
                    refreshTimer.cancel();
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
        }
    }

    /**
     * Draws feedItems as chat rows: replies (reply_type "1") on the left and the user's own
     * messages on the right. Time labels are grouped by a three-minute gap, and long-press on a
     * failed message offers deletion.
     */
    public class FeedMsgViewAdapter extends BaseAdapter
    {
        public class ViewHolder
        {
            public RoundImageView avatarImage;
            public TextView sendTimeText;
            public TextView userNameText;
            public TextView chatContentText;
            public ProgressBar sendProgress;
            public ImageView sendFailedIcon;
            public boolean defaultVisible = true;
            public RelativeLayout lastItemLayout;
        }

        private LayoutInflater inflater;
        private Context context;

        public FeedMsgViewAdapter(Context context)
        {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public int getCount()
        {
            return feedItems.size();
        }

        public Object getItem(int position)
        {
            return feedItems.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * reply_type "1" gives view type 1 and any other value gives 0. Matched with
         * getViewTypeCount returning 2, a recycled convertView always has the layout for its own
         * type.
         */
        public int getItemViewType(int position)
        {
            String requestType = feedItems.get(position).reply_type;
            if (requestType.equals("1"))
            {
                return 1;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount()
        {
            return 2;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final FeedBackData feedMsgItem = feedItems.get(position);
            String requestType = feedMsgItem.reply_type;

            ViewHolder viewHolder = null;
            View v = convertView;
            // A new row inflates the layout for its type and caches its child views in a
            // ViewHolder stored as the view's tag. Recycled rows reuse that holder.
            if (convertView == null)
            {
                if (requestType.equals("1"))
                {
                    v = inflater.inflate(R.layout.feed_item_msg_text_left, null);
                } else
                {
                    v = inflater.inflate(R.layout.feed_item_msg_text_right, null);
                }
                viewHolder = new ViewHolder();
                viewHolder.lastItemLayout = (RelativeLayout) v.findViewById(R.id.rl_last);
                viewHolder.avatarImage = (RoundImageView) v.findViewById(R.id.riv_userhead);
                viewHolder.sendTimeText = (TextView) v.findViewById(R.id.tv_sendtime);
                viewHolder.userNameText = (TextView) v.findViewById(R.id.tv_username);
                viewHolder.chatContentText = (TextView) v.findViewById(R.id.tv_chatcontent);
                viewHolder.sendProgress = (ProgressBar) v.findViewById(R.id.pb_feeb_back);
                viewHolder.sendFailedIcon = (ImageView) v.findViewById(R.id.iv_send_failed);
                v.setTag(viewHolder);
            } else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.sendTimeText.setText(DateShowUtil.formatRelativeTime(feedMsgItem.create_time));

            // from_sns_id is shown as the user name line for both kinds of row.
            viewHolder.userNameText.setText(feedMsgItem.from_sns_id);
            if (requestType.equals("1"))
            {
                String showContent = feedMsgItem.getContent();
                if (Util.isNotEmpty(showContent))
                {
                    // Replies containing "***" get it replaced with a character name chosen by
                    // characterId: 7, 4 and 6 each pick their own string, and any other id keeps
                    // the default.
                    if (showContent.indexOf("***") != -1)
                    {
                        String xiaoMoMei = ResUtil.getStringById(R.string.feed_name_xiaomomei);
                        xiaoMoMei = characterId == 7 ? ResUtil.getStringById(R.string.feed_name_xiaomoge) :
                                ((characterId == 4) ? ResUtil.getStringById(R.string.feed_name_maimai) :
                                        ((characterId == 6) ? ResUtil.getStringById(R.string.feed_name_fengfeng) :
                                                ResUtil.getStringById(R.string.feed_name_xiaomomei)));
                        showContent = showContent.replaceAll("\\*\\*\\*", xiaoMoMei);

                    }
                    viewHolder.chatContentText.setText(showContent);
                }
            } else
            {
                viewHolder.chatContentText.setText(feedMsgItem.content);
            }
            // Status icons and the user's avatar apply only to reply_type "0". Status 0 shows the
            // spinner, 1 shows the failed icon, and anything else hides both.
            if (requestType.equals("0"))
            {
                int sendStatus = feedMsgItem.send_status;
                if (sendStatus == 0)
                {
                    viewHolder.sendProgress.setVisibility(View.VISIBLE);
                    viewHolder.sendFailedIcon.setVisibility(View.GONE);
                } else if (sendStatus == 1)
                {
                    viewHolder.sendProgress.setVisibility(View.GONE);
                    viewHolder.sendFailedIcon.setVisibility(View.VISIBLE);
                    // Tapping the failed icon sets the message back to sending and calls
                    // sendFeedBack again. The listener is set on each bind, so a recycled row
                    // always retries its current item.
                    viewHolder.sendFailedIcon.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (Util.isValidClick())
                            {
                                feedMsgItem.setSend_status(0);
                                adapter.notifyDataSetChanged();
                                sendFeedBack(feedMsgItem);
                            }
                        }
                    });

                } else
                {
                    viewHolder.sendProgress.setVisibility(View.GONE);
                    viewHolder.sendFailedIcon.setVisibility(View.GONE);
                }

                // The user's own avatar is loaded only when SNS user info exists. Otherwise the
                // row keeps whatever image its view already had.
                SnsUserInfo mUserInfo = Gl.getSnsUserInfo();
                if (mUserInfo != null)
                {
                    displayImage(viewHolder.avatarImage,
                            mUserInfo.faceImageUrl, avatarOptions);
                }
            } else
            {
                viewHolder.avatarImage.setImageResource(R.drawable.feed_xiaomomei);
            }

            // The extra bottom layout is shown only on the final row and hidden on all others,
            // since rows are recycled.
            if (position == feedItems.size() - 1)
            {
                viewHolder.lastItemLayout.setVisibility(View.VISIBLE);
            } else
            {
                viewHolder.lastItemLayout.setVisibility(View.GONE);
            }
            // The time is hidden when this item is within three minutes (180000 ms) of the
            // previous one, unless it is flagged isFirst. Example: 10:00:00 then 10:02:30 is
            // 150000 ms, so it is hidden.
            if (!feedMsgItem.isFirst && position > 0 && feedMsgItem.getCreate_time() - feedItems.get(position - 1).getCreate_time() < 3 * 60 * 1000)
            {
                viewHolder.sendTimeText.setVisibility(View.GONE);
            } else
            {
                viewHolder.sendTimeText.setVisibility(View.VISIBLE);
            }
            // Long-press consumes the event only for a failed message (status 1), which opens the
            // delete dialog. Other rows return false and get the default handling.
            viewHolder.chatContentText.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    boolean handled = false;
                    if (feedItems.get(position).send_status == 1)
                    {
                        handled = true;
                        showDeleteDialog(feedItems.get(position));
                    }
                    return handled;
                }
            });
            return v;
        }
    }
}
