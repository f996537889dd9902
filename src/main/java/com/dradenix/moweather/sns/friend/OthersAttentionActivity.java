/*
 * Shows the list of users that another user follows, titled with that user's nickname from the
 * "otherSnsNick" intent extra. It plugs into BaseAttentionActivity through overrides. requestList
 * fetches one page of that user's follow list for the current pageIndex, pageSize and lastDt, and
 * parseList stores the next lastDt and turns the response into PersonalAttention entries. bindItem
 * and bindClickListener map each entry to a follow-button state and the matching action. The first
 * page load starts in onCreate, after the title is set.
 */
package com.dradenix.moweather.sns.friend;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.dradenix.net.api.ApiClient;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.AttentionDataManager;
import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.util.DisplayUtil;
import com.dradenix.moweather.sns.PersonalTabActivity;
import com.dradenix.moweather.data.liveview.SnsUserInfo;
import com.dradenix.moweather.data.liveview.PersonalAttention;

import java.util.List;

public class OthersAttentionActivity extends BaseAttentionActivity {
    private final static String LOG_TAG = OthersAttentionActivity.class.getSimpleName();
    private SnsUserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = Gl.getUserInfo();
        String nickName = getIntent().getStringExtra("otherSnsNick");
        // The nickname is limited to half the screen width, measured at a text size of 18 times
        // the display density. Characters are dropped from the end one at a time, then "..." is
        // appended. Example: on a screen 1080 wide the limit is 540; a name measuring 600 loses
        // characters until it measures 540 or less, so the title can exceed the limit by the width
        // of the ellipsis.
        Paint paint = new Paint();
        paint.setTextSize(18 * DisplayUtil.getDensity());
        float textLength = paint.measureText(nickName);
        // The zero checks leave the name untouched when its measured width or the reported screen
        // width is zero.
        if (textLength != 0 && DeviceUtil.getScreenWidth() != 0 && textLength > DeviceUtil.getScreenWidth() / 2) {
            while (textLength > DeviceUtil.getScreenWidth() / 2) {
                nickName = nickName.substring(0, nickName.length() - 1);
                textLength = paint.measureText(nickName);
            }
            nickName += "...";
        }
        titleBar.setTitle(nickName + DisplayUtil.getStringById(R.string.attention));
        // Starts loading the first page once the title is in place.
        FriendsLoadTask task = new FriendsLoadTask(this);
        task.execute();
    }

    @Override
    protected void bindClickListener(final AttentionViewHolder holder, final int position) {
        holder.ll_attention_state.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The holder comes from the clicked view's tag, not from the captured parameters,
                // so the row index is whatever the tag holds at click time.
                AttentionViewHolder holder = (AttentionViewHolder) view.getTag();
                PersonalAttention user = attentionList.get(holder.position);
                // Tapping your own row opens your personal page for a result under
                // PERSON_ACTIVITY. Any other row is followed or unfollowed, and the running flags
                // stop a second task of the same kind from starting while one is in progress.
                if (Gl.getUserInfo().snsId.equals(user.snsId)) {
                    Intent intent = new Intent();
                    intent.putExtra("from_camera", false);
                    intent.setClass(OthersAttentionActivity.this, PersonalTabActivity.class);
                    startActivityForResult(intent,PERSON_ACTIVITY);
                } else if (!user.isAttention) {  // 添加关注
                    if (!followRunning) {
                        FollowTask task = new FollowTask(OthersAttentionActivity.this, holder.position);
                        task.execute();
                    }
                } else { // 取消关注
                    if (!unfollowRunning) {
                        UnfollowTask task = new UnfollowTask(OthersAttentionActivity.this, holder.position);
                        task.execute();
                    }
                }
            }
        });
    }

    @Override
    protected void bindItem(AttentionViewHolder holder, PersonalAttention item) {

        // Row state: your own entry shows MySelf, an unfollowed user shows AddAttention, a
        // followed user who is also a fan shows EachotherAttention, and any other followed user
        // shows CancleAttention.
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
        // Only the viewed user's snsId and the session id are sent; userName is not used. Any
        // exception is logged and null is returned, so a failed request yields a null response.
        String response = null;
        try {
            response = ApiClient.getInstance().getOthersAttentionList(snsId,sessionId,pageIndex,pageSize,lastDt);
        } catch (Exception e) {
            Logger.e(LOG_TAG, e.toString());
        }
        return response;
    }

    @Override
    protected List<PersonalAttention> parseList(String result) {
        // lastDt is read from the "attention" part of the response before the entries are parsed,
        // and it is passed into the next requestList call.
        lastDt = AttentionDataManager.getInstance().parseAttentionLastdt("attention", result);
        return AttentionDataManager.getInstance().parseAttention(result);
    }

    @Override
    protected void initHeader() {
        // This list shows the header text but hides the description line.
        headerText.setText(R.string.other_person_attention);
        descriptionText.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session opens in onStart and closes in onStop, so it spans the activity's
        // visible period.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
