/*
 * Shows another user's fans, titled with that user's nickname from the "otherSnsNick" intent
 * extra. Through BaseAttentionActivity overrides, requestList fetches one page of the fan list for
 * the current pageIndex, pageSize and lastDt, and parseList reads the next lastDt from the "fans"
 * part of the response and converts the entries. bindItem picks each row's follow-button state.
 * bindClickListener opens your own page, follows, or unfollows, with the base class's running
 * flags keeping one task of each kind at a time. The first load starts in onCreate once the title
 * is set.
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

public class OthersFansActivity extends BaseAttentionActivity {
    private final static String LOG_TAG = OthersFansActivity.class.getSimpleName();
    private SnsUserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = Gl.getUserInfo();
        String nickName = getIntent().getStringExtra("otherSnsNick");
        // The nickname is cut to half the screen width at a text size of 18 times the display
        // density. One character is dropped per pass until it fits, then "..." is added. Example:
        // with a 720-wide screen the limit is 360; a name measuring 420 is trimmed until it
        // measures 360 or less before the ellipsis is appended.
        Paint paint = new Paint();
        paint.setTextSize(18 * DisplayUtil.getDensity());
        float textLength = paint.measureText(nickName);
        // If the measured name or the screen width is zero, the name is used unchanged.
        if (textLength != 0 && DeviceUtil.getScreenWidth() != 0 && textLength > DeviceUtil.getScreenWidth() / 2) {
            while (textLength > DeviceUtil.getScreenWidth() / 2) {
                nickName = nickName.substring(0, nickName.length() - 1);
                textLength = paint.measureText(nickName);
            }
            nickName += "...";
        }
        titleBar.setTitle(nickName + DisplayUtil.getStringById(R.string.fans));
        // The first page is requested only after the title has been built.
        FriendsLoadTask task = new FriendsLoadTask(this);
        task.execute();
    }

    @Override
    protected void bindClickListener(final AttentionViewHolder holder, final int position) {
        holder.ll_attention_state.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The row index comes from the tag holder set on the clicked view, not from the
                // position captured when the listener was bound.
                AttentionViewHolder holder = (AttentionViewHolder) view.getTag();
                PersonalAttention user = attentionList.get(holder.position);
                // Your own row opens the personal page for a result. Unfollowed rows start a
                // FollowTask unless one is already running.
                if (Gl.getUserInfo().snsId.equals(user.snsId)) {
                    Intent intent = new Intent();
                    intent.putExtra("from_camera", false);
                    intent.setClass(OthersFansActivity.this, PersonalTabActivity.class);
                    startActivityForResult(intent,PERSON_ACTIVITY);
                } else if (!user.isAttention) {  // 添加关注
                    if (!followRunning) {
                        FollowTask task = new FollowTask(OthersFansActivity.this, holder.position);
                        task.execute();
                    }
                } else {
                    // Any followed row, whether or not it is mutual, goes through UnfollowTask,
                    // guarded by unfollowRunning.
                    if (user.isfans) { //互相关注
                        if (!unfollowRunning) {
                            UnfollowTask task = new UnfollowTask(OthersFansActivity.this, holder.position);
                            task.execute();
                        }
                    } else { // 取消关注
                        if (!unfollowRunning) {
                            UnfollowTask task = new UnfollowTask(OthersFansActivity.this, holder.position);
                            task.execute();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void bindItem(AttentionViewHolder holder, PersonalAttention item) {

        // Your own entry shows MySelf, an unfollowed user shows AddAttention, a followed fan shows
        // EachotherAttention, and any other followed user shows CancleAttention.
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
    protected List<PersonalAttention> parseList(String result) {
        // The cursor is read from the "fans" section before the list is parsed, and lastDt carries
        // it into the next page request.
        lastDt = AttentionDataManager.getInstance().parseAttentionLastdt("fans", result);
        return AttentionDataManager.getInstance().parseAttention(result);
    }

    @Override
    protected String requestList(String userName, String sessionId, String snsId) {
        String response = null;
        try {
            // Sends the viewed user's snsId, the session id and the paging values; userName is
            // unused.
            response = ApiClient.getInstance().getOthersFansList(snsId,sessionId,pageIndex,pageSize,lastDt);
            // The raw response is logged at debug level.
            Logger.d(LOG_TAG, "asynctaskAddMission-----" + response);
        } catch (Exception e) {
            // On any exception the error is logged and the method returns null.
            Logger.e(LOG_TAG, e.toString());
        }
        return response;
    }

    @Override
    protected void initHeader() {
        headerText.setText(R.string.other_person_fans);
        // Unlike the follow list, this header keeps a description line and fills it with the
        // fan-list text.
        descriptionText.setText(R.string.other_person_fans_description);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session opens in onStart and ends in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
