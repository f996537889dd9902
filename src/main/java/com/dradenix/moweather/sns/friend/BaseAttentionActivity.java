/*
 * Builds a list screen of users for subclasses to specialise. onCreate sets up the list with a
 * header and a loading footer. FriendsLoadTask fetches pages through the subclass's requestList
 * and parseList, and the adapter binds rows, leaving the follow button to bindItem and
 * bindClickListener. Paging is driven from onScroll and stops for good after a short page or any
 * failure. FollowTask and UnfollowTask run the follow calls off the main thread and raise
 * followRunning or unfollowRunning while they run; answer then updates the row's user and shows a
 * toast. All tasks work by reaching into the activity's fields.
 */
package com.dradenix.moweather.sns.friend;

import android.app.ActionBar;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.moweather.R;
import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.data.liveview.PersonalAttention;
import com.dradenix.moweather.sns.PersonalTabActivity;
import com.dradenix.moweather.sns.task.PictureDetailTask;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注/粉丝列表: a paged list of users, each with a follow button whose look (showState) and
 * action (bindClickListener) the subclass picks. The list is of the user "otherSnsId" of the
 * intent, none = one's own; a tap on a row opens that user's page.
 */
public abstract class BaseAttentionActivity extends Activity implements View.OnClickListener {
    static String TAG = BaseAttentionActivity.class.getSimpleName();
    /**
     * Request code used when a row opens the user's own page.
     */
    static final int PERSON_ACTIVITY = 1;

    ActionBar titleBar;
    List<PersonalAttention> attentionList = new ArrayList<PersonalAttention>();
    /**
     * hasMore starts false, so onScroll starts no load until it has been set true. The two running
     * flags are raised by the follow tasks' constructors and lowered in their onPostExecute.
     */
    boolean followRunning, unfollowRunning, hasMore;
    /**
     * pageIndex counts the pages loaded, starting at 1; a page of fewer than pageSize rows ends
     * the list.
     */
    int pageIndex = 1, pageSize = 20;
    String lastDt, logTag;
    TextView headerText, descriptionText;
    View resultHintView, emptyView, tipView, loadMoreView;
    BaseAdapter mAttentionAdapter;
    ListView mlv_attention;
    /**
     * The most recent load; onScroll starts another only once this one has finished.
     */
    private FriendsLoadTask loadTask;

    /** A row's views; position is the row's index in attentionList. */
    static class AttentionViewHolder {
        int position;
        View ll_attention_state;
        ImageView face;
        TextView nick;
    }

    protected abstract void bindClickListener(AttentionViewHolder holder, int position);

    protected abstract void bindItem(AttentionViewHolder holder, PersonalAttention item);

    /** The raw answer of the list's page, null when none came. */
    protected abstract String requestList(String userName, String sessionId, String snsId);

    /**
     * Called on the background thread, and only for answers whose result code is 0.
     */
    protected abstract List<PersonalAttention> parseList(String result);

    /**
     * Called on the main thread after each successful page that leaves the list non-empty.
     */
    protected abstract void initHeader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_attention_list);
        titleBar = getActionBar();
        emptyView = findViewById(android.R.id.empty);
        mlv_attention = (ListView) findViewById(android.R.id.list);
        // Inflated against the list for its layout params but not attached; addHeaderView then
        // adds it as a non-selectable header.
        View header = getLayoutInflater().inflate(R.layout.sns_attention_header, mlv_attention, false);
        headerText = (TextView) header.findViewById(R.id.attention_header_text);
        descriptionText = (TextView) header.findViewById(R.id.attention_description);
        resultHintView = header.findViewById(R.id.attention_result_hint);
        tipView = header.findViewById(R.id.attention_tip);
        loadMoreView = getLayoutInflater().inflate(R.layout.photo_footview_layout, mlv_attention, false);
        // Header and footer are added before setAdapter, which older Android versions require.
        mlv_attention.addHeaderView(header, null, false);
        mlv_attention.addFooterView(loadMoreView);
        mAttentionAdapter = new AttentionAdapter();
        mlv_attention.setAdapter(mAttentionAdapter);
        mlv_attention.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Loads when the last visible row reaches the total, and the total counts the
                // header and footer. For example, first 5, visible 10 and total 15 start a load.
                if (hasMore && first + visible >= total && (loadTask == null
                        || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
                    new FriendsLoadTask(BaseAttentionActivity.this).execute();
                }
            }
        });
    }

    /** Shows the follow button of a row in an AttentionState (its ordinal). */
    void showState(AttentionViewHolder holder, int state) {
        // ll_attention_state must be a TextView for this cast to hold.
        TextView button = (TextView) holder.ll_attention_state;
        if (state == AttentionState.MySelf.ordinal()) {
            button.setText(R.string.attention_myself);
        } else if (state == AttentionState.AddAttention.ordinal()) {
            button.setText(R.string.follow);
        } else if (state == AttentionState.EachotherAttention.ordinal()) {
            button.setText(R.string.attention_each_other);
        } else {
            button.setText(R.string.attentioned);
        }
    }

    /** A row: opens that user's page (one's own without extras). */
    @Override
    public void onClick(View v) {
        // Only views tagged with a holder count, and those are the row views this adapter
        // registers.
        if (v.getTag() instanceof AttentionViewHolder) {
            PersonalAttention user = attentionList.get(((AttentionViewHolder) v.getTag()).position);
            // Compared with the logged-in user's snsId. One's own page is opened for a result with
            // PERSON_ACTIVITY; another user's page is opened through PersonalTabActivity.redirect.
            if (user.snsId.equals(Gl.getUserInfo().snsId)) {
                startActivityForResult(new android.content.Intent(this, PersonalTabActivity.class), PERSON_ACTIVITY);
            } else {
                PersonalTabActivity.redirect(this, user.snsId, user.userId, user.faceurl, user.nickname);
            }
        }
    }

    private class AttentionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return attentionList.size();
        }

        @Override
        public Object getItem(int position) {
            return attentionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AttentionViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(BaseAttentionActivity.this).inflate(R.layout.sns_attention_item, parent, false);
                holder = new AttentionViewHolder();
                holder.face = (ImageView) convertView.findViewById(R.id.attention_face);
                holder.nick = (TextView) convertView.findViewById(R.id.attention_nick);
                holder.ll_attention_state = convertView.findViewById(R.id.attention_state);
                // The button also carries the holder, so a listener set in bindClickListener can
                // find its row from the view.
                holder.ll_attention_state.setTag(holder);
                convertView.setTag(holder);
                convertView.setOnClickListener(BaseAttentionActivity.this);
            } else {
                holder = (AttentionViewHolder) convertView.getTag();
            }
            // Refreshed on every bind, because a recycled view can now stand for a different row.
            holder.position = position;
            PersonalAttention user = attentionList.get(position);
            holder.nick.setText(user.nickname);
            ImageLoader.getInstance().loadImage(holder.face, user.faceurl, R.drawable.sns_face_default);
            // bindItem runs after the nick and face are set and before bindClickListener, so a
            // subclass sees a filled row.
            bindItem(holder, user);
            bindClickListener(holder, position);
            return convertView;
        }
    }

    /** Loads the next page of the list. */
    static class FriendsLoadTask extends AsyncTask<Void, Void, String> {
        private final BaseAttentionActivity a;
        private List<PersonalAttention> page;

        FriendsLoadTask(BaseAttentionActivity activity) {
            a = activity;
            // Registers itself as the running load in the constructor, on the main thread, so
            // onScroll sees it even before it executes.
            a.loadTask = this;
        }

        @Override
        protected String doInBackground(Void... params) {
            // No connection gives null, which onPostExecute shows as network_not_connect.
            if (!DeviceUtil.isConnectInternet(a)) {
                return null;
            }
            // Without otherSnsId, the list is the signed-in user's own.
            String snsId = a.getIntent().getStringExtra("otherSnsId");
            // The session id comes from com.dradenix.moweather.Gl, written out in full because the
            // imported Gl is another class.
            String result = a.requestList(Gl.getUserInfo().nickName, com.dradenix.moweather.Gl.getSessionId(),
                    snsId != null ? snsId : Gl.getUserInfo().snsId);
            // page is parsed only for result code 0; otherwise it stays null and onPostExecute
            // treats the load as failed.
            if (result != null && PictureDetailTask.resultCode(result) == 0) {
                page = a.parseList(result);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Any failure, including a parseList that returned null, ends paging for good: hasMore
            // goes false and the footer is removed. The toast is network_not_connect for a null
            // result, non_login for code 1 and network_exception for any other code.
            if (page == null) {
                a.hasMore = false;
                a.mlv_attention.removeFooterView(a.loadMoreView);
                Toast.makeText(a, result == null ? R.string.network_not_connect
                        : PictureDetailTask.resultCode(result) == 1 ? R.string.non_login : R.string.network_exception, Toast.LENGTH_SHORT).show();
                return;
            }
            a.attentionList.addAll(page);
            a.pageIndex++;
            // A full page of 20 rows keeps paging on; 7 rows mean the end, and the footer goes.
            a.hasMore = page.size() >= a.pageSize;
            if (!a.hasMore) {
                a.mlv_attention.removeFooterView(a.loadMoreView);
            }
            // The empty view shows only when no row has been loaded at all.
            a.emptyView.setVisibility(a.attentionList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            if (!a.attentionList.isEmpty()) {
                a.headerText.setVisibility(View.VISIBLE);
                a.descriptionText.setVisibility(View.VISIBLE);
                a.initHeader();
            }
            a.mAttentionAdapter.notifyDataSetChanged();
        }
    }

    /** Follows the user of a row. */
    static class FollowTask extends AsyncTask<Void, Void, Integer> {
        private final BaseAttentionActivity a;
        private final PersonalAttention user;

        FollowTask(BaseAttentionActivity activity, int position) {
            a = activity;
            user = a.attentionList.get(position);
            // Set on the calling thread before execute and cleared in onPostExecute, so it stays
            // true for the whole call.
            a.followRunning = true;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The static code method of the sns package's FollowTask does the call; true asks to
            // follow.
            return com.dradenix.moweather.sns.FollowTask.code(true, user.snsId, user.userId);
        }

        @Override
        protected void onPostExecute(Integer code) {
            a.followRunning = false;
            a.answer(code, true, user);
        }
    }

    /** Unfollows the user of a row. */
    static class UnfollowTask extends AsyncTask<Void, Void, Integer> {
        private final BaseAttentionActivity a;
        private final PersonalAttention user;

        UnfollowTask(BaseAttentionActivity activity, int position) {
            a = activity;
            user = a.attentionList.get(position);
            a.unfollowRunning = true;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // false asks the same call to unfollow.
            return com.dradenix.moweather.sns.FollowTask.code(false, user.snsId, user.userId);
        }

        @Override
        protected void onPostExecute(Integer code) {
            a.unfollowRunning = false;
            a.answer(code, false, user);
        }
    }

    /** Applies a follow (or unfollow) answer to the row's user and tells how it went. */
    private void answer(int code, boolean follow, PersonalAttention user) {
        // Only code 0 changes isAttention and redraws the list; any other code leaves the user as
        // it was.
        if (code == 0) {
            user.isAttention = follow;
            mAttentionAdapter.notifyDataSetChanged();
        }
        // A toast follows every answer, success or not.
        com.dradenix.moweather.sns.FollowTask.toast(this, code, follow);
    }
}
