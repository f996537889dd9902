/*
 * Lists the current user's Sina Weibo friends from a third-party search API and lets the user
 * follow or unfollow each one. requestList fetches a page using pageIndex and pageSize only,
 * without lastDt, and parseList converts the response without updating lastDt. Rows show only the
 * AddAttention or EachotherAttention state, and there is no separate case for your own entry. The
 * first load starts in onCreate.
 */
package com.dradenix.moweather.sns.friend;

import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.dradenix.net.api.ApiClient;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.AttentionDataManager;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.data.liveview.PersonalAttention;

import java.util.List;

public class SinaFriendsActivity extends BaseAttentionActivity {
    public static final String WEIBOUSERNAME = "weibo_username";
    public static final String SHARE_TYPE = "share_type";

    private String lastKeyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle(R.string.sina_attention_people);
        FriendsLoadTask task = new FriendsLoadTask(this);
        // The first page is requested right after the title is set.
        task.execute();
    }

    @Override
    protected List<PersonalAttention> parseList(String result) {
       return AttentionDataManager.getInstance().parseAttention(result);
    }

    @Override
    protected String requestList(String userName, String sessionId, String snsId) {
        String response = null;
        try {

            // The first argument is fixed at 1, and paging follows pageIndex and pageSize alone.
            response = ApiClient.getInstance().gettheThirdSearchFriends(1,pageIndex,pageSize);
        } catch (Exception e) {
            // Any exception is logged and the method returns null.
            Logger.e(TAG, e.toString());
        }
        return response;
    }

    @Override
    protected void bindClickListener(final AttentionViewHolder holder,
            final int position) {
        holder.ll_attention_state.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
               // There is no own-row branch here: a tap follows an unfollowed user and unfollows
               // otherwise, and each action is blocked while a task of its kind is running.
               AttentionViewHolder holder = (AttentionViewHolder) view.getTag();
               PersonalAttention user = attentionList.get(holder.position);
               if (!user.isAttention) {
                   if (!followRunning) {
                       FollowTask task = new FollowTask(SinaFriendsActivity.this, holder.position);
                       task.execute();
                   }
               } else { // 取消关注
                   if (!unfollowRunning) {
                       UnfollowTask task = new UnfollowTask(SinaFriendsActivity.this, holder.position);
                       task.execute();
                   }
               }
            }
        });
    }

    @Override
    protected void bindItem(AttentionViewHolder holder, PersonalAttention item) {

        // Followed entries always show EachotherAttention, without checking isfans or whether the
        // row is your own.
        if (!item.isAttention) {
            showState(holder, AttentionState.AddAttention.ordinal());
        } else {
            showState(holder, AttentionState.EachotherAttention.ordinal());
        }
    }

    @Override
    protected void initHeader() {
        headerText.setText(R.string.sina_people);
        descriptionText.setText(R.string.sina_attention_people_description);
        // Besides the header and description texts, this header also makes the tip view visible.
        tipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Click handling is left entirely to the base class.
        super.onClick(v);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session opens in onStart and closes in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
