/*
 * Shows a grid of photographers with face, nickname and follow state, lets the user follow one or
 * all of them, and opens a photographer's personal page. onCreate builds the views and starts
 * PhotographerLoadTask, which replaces mPhotos with the parsed list and refreshes the grid
 * adapter. The static fields mCurrPosition and isPersonalAttention carry state across a trip to
 * the personal page: a face tap records the position, and onResume applies any "true" or "false"
 * left in isPersonalAttention to that entry, then resets it to "". FollowAllTask sends the ids
 * from getUnattentedIds and, on code 0, marks every entry as followed.
 */
package com.dradenix.moweather.sns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dradenix.moweather.R;
import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.data.AttentionDataManager;
import com.dradenix.moweather.common.SnsType;
import com.dradenix.moweather.data.liveview.SnsUserInfo;
import com.dradenix.moweather.data.liveview.PersonalAttention;
import com.dradenix.moweather.view.liveview.RemoteImageView;
import com.dradenix.moweather.util.db.SnsDbHelper;
import com.dradenix.moweather.util.image.ImageLoader;
import com.dradenix.net.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class PhotoGrapherActivity extends Activity implements View.OnClickListener {
    private GridView mGridView;
    PhotoGridAdapter mGridAdapter;
    private RemoteImageView mFaceImage;
    private TextView mNickNameText;
    private TextView mLoginTypeText;
    TextView mFollowButtonText;
    FrameLayout mContentFrame;
    RelativeLayout mFollowAllLayout;
    private RelativeLayout mBackLayout;
    private ImageView mBackButton;
    SnsDbHelper mSnsDb;
    /**
     * Entries in grid order; a grid position indexes straight into this list.
     */
    List<PersonalAttention> mPhotos = new ArrayList<PersonalAttention>();
    /**
     * Static so the value survives while PersonalTabActivity is in front; set on a face tap and
     * read in onResume.
     */
    public static int mCurrPosition;
    static final String TAG = PhotoGrapherActivity.class.getSimpleName();
    /**
     * "" means no pending change; only "true" and "false" are acted on.
     */
    public static String isPersonalAttention = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        findViews();
        initGrid();
        setListeners();
        loadUserInfo();
        mSnsDb = new SnsDbHelper(this);
        // Started after initGrid because onPostExecute notifies mGridAdapter.
        new PhotographerLoadTask(this).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped until the list has loaded, which also keeps mCurrPosition from indexing an empty
        // list.
        if (mPhotos != null && mPhotos.size() > 0) {
            if ("true".equals(isPersonalAttention)) {
                mPhotos.get(mCurrPosition).isAttention = true;
                mGridAdapter.notifyDataSetChanged();
            } else if ("false".equals(isPersonalAttention)) {
                mPhotos.get(mCurrPosition).isAttention = false;
                mGridAdapter.notifyDataSetChanged();
            }
            isPersonalAttention = "";
            updateFollowButton();
        }
    }

    private void initWindow() {
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.moji_sns_photo_grapher);
    }

    private void findViews() {
        mFollowAllLayout = (RelativeLayout) findViewById(R.id.id_follow_all_layout);
        mBackLayout = (RelativeLayout) findViewById(R.id.id_header_left_layout);
        mContentFrame = (FrameLayout) findViewById(R.id.id_content_frame);
        mGridView = (GridView) findViewById(R.id.id_grid_view);
        mFaceImage = (RemoteImageView) findViewById(R.id.id_face_image);
        mFaceImage.setBorder(true);
        mNickNameText = (TextView) findViewById(R.id.id_nick_name);
        mLoginTypeText = (TextView) findViewById(R.id.id_login_type_text);
        mFollowButtonText = (TextView) findViewById(R.id.id_follow_button_text);
        mBackButton = (ImageView) findViewById(R.id.id_back_button);
    }

    private void initGrid() {
        mGridAdapter = new PhotoGridAdapter(this);
        mGridView.setAdapter(mGridAdapter);
        // A transparent selector, so tapped cells are not highlighted.
        mGridView.setSelector(new ColorDrawable(0));
    }

    private void setListeners() {
        mFollowAllLayout.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
    }

    private void loadUserInfo() {
        // Needs logged-in user info. loginType must be an integer string; it is matched against
        // the SnsType ordinals, and any other value is shown as anonymous.
        SnsUserInfo uf = Gl.getUserInfo();
        ImageLoader.getInstance().loadImage(mFaceImage, uf.faceImageUrl, R.drawable.sns_face_default);
        mNickNameText.setText(uf.nickName);
        if (Integer.parseInt(uf.loginType) == SnsType.Sina.ordinal()) {
            mLoginTypeText.setText(R.string.sina_login);
        } else if (Integer.parseInt(uf.loginType) == SnsType.Tencent.ordinal()) {
            mLoginTypeText.setText(R.string.tencent_login);
        } else {
            mLoginTypeText.setText(R.string.anonymous);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the header's left area and the back button close the screen.
        switch (v.getId()) {
            case R.id.id_header_left_layout:
                this.finish();
                break;
            case R.id.id_follow_all_layout:
                new FollowAllTask(this).execute();
                break;
            case R.id.id_back_button:
                finish();
                break;
        }
    }

    final void bindItem(View result) {
        // Called from getView on each bind. The follow listener reads holder.position when tapped,
        // and the holder's position is updated on every bind, so a recycled view acts on its
        // current row.
        final ItemViewHolder holder = (ItemViewHolder) result.getTag();
        final PersonalAttention user = mPhotos.get(holder.position);
        holder.attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FollowTask(PhotoGrapherActivity.this).execute(holder.position);
            }
        });

        holder.faceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recorded so onResume knows which entry to update when this screen returns.
                mCurrPosition = holder.position;
                Intent intent = new Intent();
                intent.putExtra("from_photographer", true);
                intent.putExtra("otherSnsId", user.snsId);
                intent.putExtra("otherUserId", user.userId);
                intent.putExtra("otherFaceUrl", user.faceurl);
                intent.putExtra("otherSnsNick", user.nickname);
                intent.setClass(PhotoGrapherActivity.this, PersonalTabActivity.class);
                startActivity(intent);
            }
        });
    }

    final void markAllAttention() {
        for (int i = 0; i < mPhotos.size(); i++) {
            mPhotos.get(i).isAttention = true;
        }
    }

    final String[] getUnattentedIds() {
        // Returns the sns ids and the user ids of entries not yet followed as comma-joined strings
        // at indexes 0 and 1; both are empty when everyone is followed.
        String[] ret = new String[2];
        StringBuilder userSnsids = new StringBuilder();
        StringBuilder userIds = new StringBuilder();

        for (int i = 0; i < mPhotos.size(); i++) {
            if (!mPhotos.get(i).isAttention) {
                userIds.append(mPhotos.get(i).userId);
                userSnsids.append(mPhotos.get(i).snsId);
                if (i != mPhotos.size() - 1) {
                    userIds.append(",");
                    userSnsids.append(",");
                }
            }
        }
        ret[0] = userSnsids.toString();
        ret[1] = userIds.toString();
        return ret;
    }

    private void updateFollowButton() {
        // Only acts when no entry is followed: the button becomes a clickable follow-all.
        // Otherwise it keeps its current state.
        if (isNoneAttention()) {
            mFollowAllLayout.setBackgroundResource(R.drawable.title_gray_button_selector);
            mFollowButtonText.setText(getString(R.string.follow_all));
            mFollowAllLayout.setClickable(true);
        }
    }

    // 列表中没有任何已关注的用户时返回 true
    private boolean isNoneAttention() {
        // An empty list counts as none followed.
        if (null != mPhotos && mPhotos.size() > 0) {
            for (int i = 0; i < mPhotos.size(); i++) {
                if (mPhotos.get(i).isAttention) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onEndSession in onStop so each visible period is one analytics session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /** What a tap on a face or follow button needs of a grid cell. */
    static class ItemViewHolder {
        /**
         * Rewritten on every getView so the click listeners see the row the view now shows.
         */
        int position;
        View attention, faceImg;
    }

    /** The photographers: face, nickname and follow button. */
    static class PhotoGridAdapter extends BaseAdapter {
        private final PhotoGrapherActivity a;

        PhotoGridAdapter(PhotoGrapherActivity activity) {
            a = activity;
        }

        @Override
        public int getCount() {
            return a.mPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return a.mPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The holder is built once per new view; recycled views reuse it through the tag.
                convertView = LayoutInflater.from(a).inflate(R.layout.sns_photographer_item, parent, false);
                ItemViewHolder holder = new ItemViewHolder();
                holder.attention = convertView.findViewById(R.id.photographer_follow);
                holder.faceImg = convertView.findViewById(R.id.photographer_face);
                convertView.setTag(holder);
            }
            ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
            holder.position = position;
            PersonalAttention user = a.mPhotos.get(position);
            ((TextView) convertView.findViewById(R.id.photographer_nick)).setText(user.nickname);
            ((TextView) holder.attention).setText(user.isAttention ? R.string.attentioned : R.string.follow);
            ImageLoader.getInstance().loadImage((ImageView) holder.faceImg, user.faceurl, R.drawable.sns_face_default);
            // Rebinds the listeners for the current position on every bind.
            a.bindItem(convertView);
            return convertView;
        }
    }

    /** Loads the photographers into the grid. */
    static class PhotographerLoadTask extends AsyncTask<Void, Void, String> {
        private final PhotoGrapherActivity a;

        PhotographerLoadTask(PhotoGrapherActivity activity) {
            a = activity;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // A null result marks any failure; onPostExecute then shows a toast and keeps the
                // current list.
                return ApiClient.getInstance().getPhotographers(30);
            } catch (Exception e) {
                Logger.e(TAG, "photographers", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Toast.makeText(a, R.string.network_not_connect, Toast.LENGTH_SHORT).show();
                return;
            }
            // Cleared and refilled in place because the adapter reads the same list object.
            a.mPhotos.clear();
            a.mPhotos.addAll(AttentionDataManager.getInstance().parseAttention(result));
            a.mGridAdapter.notifyDataSetChanged();
            a.updateFollowButton();
        }
    }

    /** Follows every photographer not yet followed. */
    static class FollowAllTask extends AsyncTask<Void, Void, Integer> {
        private final PhotoGrapherActivity a;
        private final String[] ids;

        FollowAllTask(PhotoGrapherActivity activity) {
            a = activity;
            // The ids are collected on the UI thread at tap time, before the background call.
            ids = a.getUnattentedIds();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // When nobody is left to follow, 0 is returned without a request, so the success path
            // still runs.
            return ids[0].length() == 0 ? 0 : FollowTask.code(true, ids[0], ids[1]);
        }

        @Override
        protected void onPostExecute(Integer code) {
            FollowTask.toast(a, code, true);
            // On code 0 every entry shows as followed and the button is made unclickable, so a
            // second tap sends nothing.
            if (code == 0) {
                a.markAllAttention();
                a.mGridAdapter.notifyDataSetChanged();
                a.mFollowButtonText.setText(R.string.attentioned);
                a.mFollowAllLayout.setClickable(false);
            }
        }
    }
}
