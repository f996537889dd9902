/*
 * Searches users by keyword and lets the current user follow or unfollow the results, with a Sina
 * Weibo friends entry point. Text typed into the search box is debounced through a Handler: each
 * change stores the trimmed keyword and reposts message 99 one second later, which runs
 * searchFriends. The keyboard's search action runs the search at once. searchFriends resets paging
 * and starts a FriendsLoadTask, and requestList sends keyword, pageIndex, pageSize and lastDt to
 * the search API. Sina account state is held in shareAccounts and AccountDbHelper, and an expired
 * Sina token is purged in onCreate.
 */
package com.dradenix.moweather.sns.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.flurry.android.FlurryAgent;
import com.dradenix.net.api.ApiClient;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.AttentionDataManager;
import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.common.StatusBarUtil;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.util.db.AccountDbHelper;
import com.dradenix.moweather.sns.PersonalTabActivity;
import com.dradenix.moweather.sns.ShareChannel;
import com.dradenix.moweather.sns.share.ShareAccount;
import com.dradenix.moweather.sns.auth.ShareAuthStore;
import com.dradenix.moweather.data.liveview.PersonalAttention;

import java.util.HashMap;
import java.util.List;

public class SearchFriendActivity extends BaseAttentionActivity implements
        TextWatcher, TextView.OnEditorActionListener {
    private final static String LOG_TAG = SearchFriendActivity.class
            .getSimpleName();
    private InputMethodManager inputMethodManager;
    private EditText searchInput;
    private RelativeLayout sinaShareLayout;
    private RelativeLayout shareLayout;
    /**
     * Trimmed search text, set by onTextChanged or onEditorAction before a search runs and read by
     * requestList.
     */
    private String keyword;

    /**
     * Holds the latest search task, so that clearing the box can cancel it.
     */
    private FriendsLoadTask searchTask;
    private final int initialPage = 1;

    /**
     * One ShareAccount per ShareType ordinal from 0 to 2, filled by initShareViews. onClick finds
     * the Sina slot by ShareType.Sina.ordinal().
     */
    private ShareAccount[] shareAccounts = new ShareAccount[3];
    private AccountDbHelper accountDb;

    /**
     * Message 99 is the delayed search trigger posted by onTextChanged; any other message is
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 99: {
                    searchFriends();
                }
                break;
                default: {
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logTag = SearchFriendActivity.class.getSimpleName();
        // Page size is set to 10 before any search, so every search page request uses it.
        pageSize=10;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
        initShareViews();
        // This check uses accountDb, which initShareViews creates, so it must run after
        // initShareViews. An expired Sina token shows a toast, and then the stored token and the
        // Sina account row are both removed.
        if(StatusBarUtil.getIsOauthTokenExpires(ShareChannel.CHANNEL_SINA.toString())){
            Toast.makeText(this,R.string.sina_token_expires,Toast.LENGTH_SHORT).show();
            StatusBarUtil.removeBlogOauthToken(ShareChannel.CHANNEL_SINA.toString());
            accountDb.deleteAccountByShareType(ShareChannel.CHANNEL_SINA.toString());
        }
    }

    public void initShareViews(){
        accountDb  = new AccountDbHelper(this);
        for (int i = 0; i < 3; i++) {
            // Index i matches the ShareType ordinal, which the Sina lookup in onClick depends on.
            ShareAccount shareAccount = new ShareAccount(ShareType.values()[i]);
            shareAccounts[i] = shareAccount;
        }
    }

    private void initViews() {
        titleBar.setTitle(R.string.search_friend_title);
        LinearLayout llSearchContainer = (LinearLayout) findViewById(R.id.ll_search_container);
        llSearchContainer.setVisibility(View.VISIBLE);
        searchInput = (EditText)llSearchContainer.findViewById(R.id.et_search_input);
        searchInput.addTextChangedListener(this);
        searchInput.requestFocus();
        searchInput.setOnEditorActionListener(this);
        sinaShareLayout = (RelativeLayout) findViewById(R.id.rla_sina_friend_layout);
        shareLayout = (RelativeLayout)findViewById(R.id.rea_share_layout);
        // Both layouts send clicks to this activity's onClick. Only the Sina layout has its own
        // case there; the share layout gets only the base class's handling.
        sinaShareLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    @Override
    protected void bindClickListener(final AttentionViewHolder holder,
            final int position) {
        holder.ll_attention_state.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The holder is taken from the clicked view's tag, so the row index is the one
                // stored on the tag at click time.
                AttentionViewHolder holder = (AttentionViewHolder) view
                        .getTag();
                PersonalAttention user = attentionList.get(holder.position);
                // Your own row opens the personal page for a result. Other rows follow or
                // unfollow, guarded by the running flags.
                if (Gl.getUserInfo().snsId.equals(user.snsId)) {
                    Intent intent = new Intent();
                    intent.putExtra("from_camera", false);
                    intent.setClass(SearchFriendActivity.this,
                            PersonalTabActivity.class);
                    startActivityForResult(intent, PERSON_ACTIVITY);
                } else if (!user.isAttention) { // 添加关注
                    if (!followRunning) {
                        FollowTask task = new FollowTask(
                                SearchFriendActivity.this, holder.position);
                        task.execute();
                    }
                } else { // 取消关注
                    if (!unfollowRunning) {
                        UnfollowTask task = new UnfollowTask(
                                SearchFriendActivity.this, holder.position);
                        task.execute();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every view, so the base handling applies before the Sina
        // case.
        super.onClick(v);
        switch (v.getId()){
            case R.id.rla_sina_friend_layout:{
                // If a Sina account is stored, the Sina friends list opens directly; otherwise
                // Sina authorization is started through ShareSDK.
                if (shareAccounts[ShareType.Sina.ordinal()].getTypeExist()) {
                    startActivity(new Intent(this,SinaFriendsActivity.class));
                }else{
                    Platform platForm = ShareSDK.getPlatform(SearchFriendActivity.this,SinaWeibo.NAME);
                    // Any valid existing authorization is removed first, so authorize() begins a
                    // new login.
                    if(platForm.isValid()){
                        platForm.removeAccount();
                    }
                    // The listener is attached before authorize() so that its callbacks are in
                    // place. On success the user id, name, token and icon are saved for the Sina
                    // channel, errors only print the stack trace, and cancel does nothing.
                    platForm.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            throwable.printStackTrace();
                        }
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                            ShareAuthStore.saveAuthInfo(platform.getDb().getUserId(), platform.getDb().getUserName(),
                                    platform.getDb().getToken(), SearchFriendActivity.this, false, ShareChannel.CHANNEL_SINA,platform.getDb().getUserIcon());
                        }
                        @Override
                        public void onCancel(Platform platform, int i) {}});
                    platForm.authorize();
                }
            }
            break;
            default:{

            }
        }
    }

    @Override
    protected void bindItem(AttentionViewHolder holder, PersonalAttention item) {

        // Your own entry shows MySelf, an unfollowed user shows AddAttention, a followed fan shows
        // EachotherAttention, and other followed users show CancleAttention.
        if (Gl.getUserInfo().snsId.equals(item.snsId)) {
            showState(holder, AttentionState.MySelf.ordinal());
        } else if (!item.isAttention) {
            showState(holder, AttentionState.AddAttention.ordinal());
        } else {
            if (item.isfans) {
                showState(holder, AttentionState.EachotherAttention.ordinal());
            } else {
                showState(holder, AttentionState.CancleAttention.ordinal());
            }
        }
    }

    @Override
    protected String requestList(String userName, String sessionId, String snsId) {
        String response = null;
        try {
            // Only the keyword and paging values are sent; userName, sessionId and snsId are
            // ignored. A failure is logged and returns null.
            response = ApiClient.getInstance().searchFriend(keyword,
                    pageIndex, pageSize,lastDt);
        } catch (Exception e) {
            Logger.e(LOG_TAG, e.toString());
        }
        return response;
    }

    @Override
    protected List<PersonalAttention> parseList(String result) {
        // lastDt is read from the "attention" section, as in the other-user follow list, before
        // the entries are converted.
        lastDt = AttentionDataManager.getInstance().parseAttentionLastdt("attention", result);
        return AttentionDataManager.getInstance().parseAttention(
                result);
    }

    @Override
    protected void initHeader() {
        // Net result: the header and the result hint are visible and the description is hidden,
        // because the last line hides it again.
        headerText.setVisibility(View.VISIBLE);
        descriptionText.setVisibility(View.VISIBLE);
        resultHintView.setVisibility(View.VISIBLE);
        headerText.setText(R.string.recommend_friend);
        descriptionText.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the box drops the pending search, empties the list, cancels any running search
        // task and hides the hint, header and description. The empty view is set to INVISIBLE, so
        // it keeps its space.
        if (s.length() == 0) {
            Logger.d(LOG_TAG, "length = 0");
            handler.removeMessages(99);
            attentionList.clear();
            mAttentionAdapter.notifyDataSetChanged();
            if (searchTask != null) {
                searchTask.cancel(true);
            }
            resultHintView.setVisibility(View.GONE);
            headerText.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            Logger.d(LOG_TAG, "input = " + s.toString());
            // Debounce: each change replaces the pending message, so a search runs only after 1000
            // ms with no further edits. Example: typing "a", "ab" and "abc" 300 ms apart schedules
            // a single search for "abc", 1000 ms after the last change.
            keyword = s.toString().trim();
            Message message = new Message();
            message.what = 99;
            handler.removeMessages(99);
            handler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * 按关键字搜索好友
     */
    final void searchFriends() {
        // Without a connection only a toast appears, and the current list is left as it is.
        if (!DeviceUtil.isConnectInternet(this)) {
            Toast.makeText(this, R.string.network_not_connect,
                    Toast.LENGTH_SHORT).show();
        } else {
            // A new search restarts paging at pageIndex 0 with no lastDt and hasMore false. The
            // load-more footer is added back when the list has none.
            attentionList.clear();
            pageIndex = 0;
            lastDt = null;
            hasMore = false;
            if (mlv_attention.getFooterViewsCount() == 0) {
                mlv_attention.addFooterView(loadMoreView);
            }
            // The task is stored in searchTask so that onTextChanged can cancel it.
            searchTask = new FriendsLoadTask(this);
            searchTask.execute();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Logger.d(LOG_TAG, "onEditorAction");
        Logger.d(LOG_TAG, "actionId = " + actionId);
        // Only the search action from the search box, with non-empty text, starts an immediate
        // search.
        if (v == searchInput && actionId == EditorInfo.IME_ACTION_SEARCH) {
            Logger.d(LOG_TAG, "search");
            final int length = searchInput.getText().length();
            if (length != 0) {
                keyword = searchInput.getText().toString().trim();
                searchFriends();
            }
        }
        // Returns true for every action, which marks the action as handled by this listener.
        return true;
    }
}
