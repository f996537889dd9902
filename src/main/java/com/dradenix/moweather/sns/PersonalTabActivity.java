/*
 * Builds a personal page in onCreate. Intent extras decide between the own page and another user's
 * and fill the header, then the layout's PersonalPhotosFragment is told to load its list. Count
 * clicks open the matching own or others' lists with the page's snsId and nick. The follow button
 * runs PageFollowTask, guarded by mFollowRunning so one request runs at a time. On success the
 * task updates isAttention, the fan count, the button text and, when opened from the photographer
 * screen, PhotoGrapherActivity.isPersonalAttention.
 */
package com.dradenix.moweather.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.sns.friend.MyAttentionActivity;
import com.dradenix.moweather.sns.friend.MyFansActivity;
import com.dradenix.moweather.sns.friend.OthersAttentionActivity;
import com.dradenix.moweather.sns.friend.OthersFansActivity;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.util.image.ImageLoader;

/**
 * 个人主页: a user's face, name, follow and fan counts over their photos by date
 * (PersonalPhotosFragment, declared in the layout). Without "otherSnsId" it is the user's own page;
 * with it (redirect) another user's, whom the follow button follows or unfollows.
 */
public class PersonalTabActivity extends FragmentActivity implements View.OnClickListener {

    boolean isFromCamera;
    boolean isOtherPerson;
    boolean isFromPhotographer;
    /**
     * Filled from the extras for another user's page. On the own page only the nick and face URL
     * are set, from the logged-in user, and the ids stay null.
     */
    String mOtherUserId, mOtherSnsId, mOtherFaceUrl, mOtherNick;
    TextView mAttentionsTv, mFansTv;
    /**
     * Changes by one per successful follow or unfollow and is shown through DeviceUtil.convertNum.
     */
    int mOtherPeopleFansCount;
    /** "true"/"false" as the server answers them */
    String isAttention, isFans;
    TextView follow_or_findfriend;
    PopupWindow mPopupWindow;
    /**
     * True from onPreExecute to onPostExecute. Both run on the main thread, so clicks see it
     * without locking.
     */
    private boolean mFollowRunning;

    /** Opens another user's page. */
    public static void redirect(Activity activity, String snsId, String userId, String faceUrl, String nick) {
        // These extra names must match what onCreate reads; "otherSnsId" alone makes the page
        // another user's.
        Intent intent = new Intent(activity, PersonalTabActivity.class);
        intent.putExtra("otherSnsId", snsId);
        intent.putExtra("otherUserId", userId);
        intent.putExtra("otherFaceUrl", faceUrl);
        intent.putExtra("otherSnsNick", nick);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // read before the layout: the fragment it declares reads them in its onCreate
        Intent intent = getIntent();
        isFromCamera = intent.getBooleanExtra("from_camera", false);
        isFromPhotographer = intent.getBooleanExtra("from_photographer", false);
        mOtherSnsId = intent.getStringExtra("otherSnsId");
        mOtherUserId = intent.getStringExtra("otherUserId");
        mOtherFaceUrl = intent.getStringExtra("otherFaceUrl");
        mOtherNick = intent.getStringExtra("otherSnsNick");
        // A null snsId means the own page, even when other extras are present.
        isOtherPerson = mOtherSnsId != null;
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sns_personal_tab);

        mAttentionsTv = (TextView) findViewById(R.id.personal_attention_count);
        mFansTv = (TextView) findViewById(R.id.personal_fans_count);
        follow_or_findfriend = (TextView) findViewById(R.id.follow_or_findfriend);
        mAttentionsTv.setOnClickListener(this);
        mFansTv.setOnClickListener(this);
        follow_or_findfriend.setOnClickListener(this);
        findViewById(R.id.personal_msg_hint).setVisibility(
                intent.getBooleanExtra("has_msg", false) ? View.VISIBLE : View.GONE);
        if (isOtherPerson) {
            TextView hint = new TextView(this);
            hint.setText(R.string.personal_add_attention);
            hint.setOnClickListener(this);
            // The popup's text takes the follow button's id, so a tap on it goes through the same
            // follow case in onClick.
            hint.setId(R.id.follow_or_findfriend);
            mPopupWindow = new PopupWindow(hint, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // On the own page the header comes from the logged-in user and overrides any nick or
            // face extras.
            mOtherNick = Gl.getUserInfo().nickName;
            mOtherFaceUrl = Gl.getUserInfo().faceImageUrl;
        }
        ((TextView) findViewById(R.id.personal_nick)).setText(mOtherNick);
        ImageLoader.getInstance().loadImage((ImageView) findViewById(R.id.personal_face), mOtherFaceUrl,
                R.drawable.sns_face_default);
        ((PersonalPhotosFragment) getSupportFragmentManager().findFragmentById(R.id.personal_photos)).initListView();
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed so it does not outlive the window it belongs to.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the two count clicks reach startActivity at the end; the follow case and other ids
        // return early.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.personal_attention_count:
                intent.setClass(this, isOtherPerson ? OthersAttentionActivity.class : MyAttentionActivity.class);
                break;
            case R.id.personal_fans_count:
                intent.setClass(this, isOtherPerson ? OthersFansActivity.class : MyFansActivity.class);
                break;
            case R.id.follow_or_findfriend:
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                // execute() runs onPreExecute at once on the main thread, so a second tap while a
                // request runs is ignored.
                if (!mFollowRunning) {
                    // isAttention "true" means already followed, so the task gets true and
                    // unfollows; any other value, null included, follows.
                    new PageFollowTask().execute("true".equals(isAttention));
                }
                return;
            default:
                return;
        }
        // Both list screens get the same snsId and nick; on the own page the snsId is null.
        intent.putExtra("otherSnsId", mOtherSnsId);
        intent.putExtra("otherSnsNick", mOtherNick);
        startActivity(intent);
    }

    /** Follows (false) or unfollows (true) the user of the page. */
    private class PageFollowTask extends AsyncTask<Boolean, Void, Integer> {
        private boolean unfollow;

        @Override
        protected void onPreExecute() {
            mFollowRunning = true;
        }

        @Override
        protected Integer doInBackground(Boolean... params) {
            unfollow = params[0];
            // FollowTask.code takes follow, hence the negation.
            return FollowTask.code(!unfollow, mOtherSnsId, mOtherUserId);
        }

        @Override
        protected void onPostExecute(Integer code) {
            // Cleared before the result check, so the button works again even after a failure.
            mFollowRunning = false;
            FollowTask.toast(PersonalTabActivity.this, code, !unfollow);
            if (code != 0) {
                return;
            }
            // Example: after an unfollow isAttention becomes "false" and the fan count drops by
            // one; after a follow it becomes "true" and rises by one.
            isAttention = String.valueOf(!unfollow);
            mOtherPeopleFansCount += unfollow ? -1 : 1;
            mFansTv.setText(DeviceUtil.convertNum(mOtherPeopleFansCount));
            follow_or_findfriend.setText(unfollow ? R.string.follow : R.string.attentioned);
            // The new state is written to PhotoGrapherActivity's static field only when this page
            // was opened from there.
            if (isFromPhotographer) {
                PhotoGrapherActivity.isPersonalAttention = isAttention;
            }
        }
    }
}
