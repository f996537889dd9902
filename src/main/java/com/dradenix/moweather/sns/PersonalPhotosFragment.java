/*
 * Shows a user's photos, their own or another user's, as one list row per day, each row holding a
 * three-column grid of thumbnails. PhotoLoadTask asks the API for the inclusive range
 * mStartIndex..mEndIndex, appends the parsed pictures to mPhotos and mPhotoIds, and passes a copy
 * to groupPhotosByDate, which merges them into mPhotoGroups. PhotoListAdapter renders those groups
 * and keeps one PhotoGroupAdapter per row in mGroupAdapters. Scrolling to the end or tapping the
 * failure footer loads the next page, while refresh clears everything and reloads from index 0.
 * PhotoChangeReceiver lives from onCreate to onDestroy; mPhotoAdapter exists only after
 * initListView, so that call has to come before any refresh or finished load.
 */
package com.dradenix.moweather.sns;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.moweather.R;
import com.dradenix.moweather.data.Constants;
import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.common.StatusBarUtil;
import com.dradenix.moweather.data.liveview.PictureFlow;
import com.dradenix.moweather.data.liveview.Picture;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.util.db.DraftDbHelper;
import com.dradenix.moweather.util.image.ImageLoader;
import com.dradenix.moweather.parser.PictureFlowParser;
import com.dradenix.net.api.ApiClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Every lifecycle step, loader and updateUserInfo casts getActivity() to PersonalTabActivity, so
 * any other host fails with a ClassCastException.
 */
public class PersonalPhotosFragment extends Fragment {
    public ListView mPhotoListView;
    static final String TAG = PersonalPhotosFragment.class.getSimpleName();
    /**
     * mLastDraftCount and mLastUserId are snapshots that onResume compares against current values
     * to decide whether to reload.
     */
    private int mLastDraftCount;
    private String mLastUserId;
    private PhotoChangeReceiver mChangeReceiver;
    /**
     * Day groups shown as list rows; groupPhotosByDate appends to it, doPicDelete shrinks it and
     * refresh empties it.
     */
    List<PhotoGroup> mPhotoGroups = new ArrayList<PhotoGroup>();
    /**
     * Holds grid adapters by row index, grown lazily in PhotoListAdapter.getView; doPicDelete
     * removes the entry at the same index as the group it drops.
     */
    List<PhotoGroupAdapter> mGroupAdapters = new ArrayList<PhotoGroupAdapter>();
    PhotoListAdapter mPhotoAdapter;

    /**
     * Flat list of every loaded picture. Its size is where the next page starts: with 20 loaded,
     * the next range is 20..39.
     */
    ArrayList<Picture> mPhotos = new ArrayList<Picture>();
    // 开始下标
    int mStartIndex = 0;
    // 结束下标
    int mEndIndex = 19;
    // 每页的条数
    int mPageSize = 20;
    // 数据的页码
    int mPageIndex = 0;
    // 是否正在请求
    boolean mIsLoading = false;
    // 是否正在下拉刷新中
    boolean mIsRefreshing = false;
    // 是否加载更多图片
    boolean mHasMore = true;

    /**
     * Ids in load order. onResume hands this same list object to PhotoShareManager.photosIDs, so
     * later pages added here are visible there without reassigning.
     */
    ArrayList<String> mPhotoIds = new ArrayList<String>();

    // footer
    LinearLayout mFooterLoadingLayout;

    // draft list
    DraftDbHelper mDraftDb;

    // 外部浏览时刷新按钮
    public RelativeLayout mRefreshLayoutOther;

    // "正在加载中" 布局
    LinearLayout mLoadingLayout;

    // 加载图片失败，布局
    RelativeLayout mFooterLayout;
    // 头布局
    RelativeLayout mHeaderLayout;
    // 空白布局
    LinearLayout mEmptyLayout;

    TextView mHeaderDateText, mHeaderCountText, mHeaderTimeText, mHeaderHintText;

    // 加载失败时显示重试图标
    private ImageView mRetryImage;

    int mUnusedCount;

    /**
     * Recreated as a fresh yyyy-MM-dd formatter before each use, so no earlier pattern carries
     * over.
     */
    SimpleDateFormat mDateFormat;

    /**
     * Cached in onCreate because getMonthName and getWeekOfDate read string arrays from it on
     * every row bind.
     */
    private Resources mResources;
    String mCurrentTag;
    PhotoGroupAdapter mItemAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On one's own page (no mOtherUserId) opened from the camera, either the photograph flow
        // starts, or EmptyActivity opens and Constants.CAMERA_CODE is reset to 0, depending on
        // DeviceUtil.judeCameraReturn().
        Logger.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        boolean isFromCamera = ((PersonalTabActivity) getActivity()).isFromCamera;
        if (((PersonalTabActivity) getActivity()).mOtherUserId == null) {
            if (isFromCamera) {
                if (!DeviceUtil.judeCameraReturn()) {
                    PhotoShareManager.getInstance().startPhotographActivity(getActivity(), 0);
                } else {
                    Intent intent = new Intent(getActivity(), EmptyActivity.class);
                    startActivity(intent);
                    Constants.CAMERA_CODE = 0;
                }
            }
        }
        // 注册图片上传成功、删除成功的监听广播
        registerUploadReceiver();
        mResources = getResources();
        mDraftDb = new DraftDbHelper(getActivity());
        // Baseline draft count; a different count seen in onResume triggers a reload.
        mLastDraftCount = mDraftDb.getSnsDraftCount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host declares this fragment in its layout, so container is null and the inflated
        // layout itself is returned.
        View root = inflater.inflate(R.layout.tab_personal_photo, container, true);
        // initViews has to run first because bindListeners attaches listeners to the views it
        // finds.
        initViews(root);
        bindListeners();
        return root;
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy()");
        // Pairs with registerUploadReceiver in onCreate; a receiver left registered on the
        // activity would keep calling into this fragment after it is destroyed.
        getActivity().unregisterReceiver(mChangeReceiver);
        mChangeReceiver = null;
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initViews(View root) {
        // Footers and the header are inflated with no parent so they can be attached to and
        // detached from the list as footers later.
        mFooterLoadingLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.photo_footview_layout,
                null);
        mLoadingLayout = (LinearLayout) root.findViewById(R.id.id_personl_loading_layout);
        mRefreshLayoutOther = (RelativeLayout) root.findViewById(R.id.id_refresh_layout_other);
        mEmptyLayout = (LinearLayout) root.findViewById(R.id.id_empty_layout);
        mHeaderLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.moji_sns_list_header,
                null);
        mHeaderDateText = (TextView) mHeaderLayout.findViewById(R.id.id_header_date);
        mHeaderCountText = (TextView) mHeaderLayout.findViewById(R.id.id_count_text);
        mHeaderTimeText = (TextView) mHeaderLayout.findViewById(R.id.id_header_time);
        mHeaderHintText = (TextView) mHeaderLayout.findViewById(R.id.id_header_hint);
        mFooterLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.moji_sns_list_footer, null);
        mRetryImage = (ImageView) root.findViewById(R.id.id_refresh_image);
        mPhotoListView = (ListView) root.findViewById(R.id.id_photo_listview);
        // setOverScrollMode exists from API 9 on, which is why the method carries the TargetApi
        // annotation.
        if (Build.VERSION.SDK_INT >= 9) {
            mPhotoListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    public void initListView() {
        mPhotoAdapter = new PhotoListAdapter(this);
        // The loading footer is added before setAdapter, since older ListView versions accept
        // footers only before an adapter is set. INVISIBLE keeps the footer's height so the list
        // does not jump when it appears.
        mPhotoListView.addFooterView(mFooterLoadingLayout);
        mFooterLoadingLayout.setVisibility(View.INVISIBLE);
        mPhotoListView.setAdapter(mPhotoAdapter);
        mPhotoListView.setCacheColorHint(Color.TRANSPARENT);
        mPhotoListView.setSelector(android.R.color.transparent);
        mPhotoListView.setDividerHeight(0);
        mPhotoListView.setFastScrollEnabled(false);
        mPhotoListView.setScrollingCacheEnabled(true);
    }

    private void bindListeners() {
        mRetryImage.setOnClickListener(new View.OnClickListener() {
            // 重试
            @Override
            public void onClick(View v) {
                // Paging is re-enabled only when a connection is present; either way a full reload
                // from index 0 starts.
                if (DeviceUtil.isConnectInternet(Gl.Ct())) {
                    mHasMore = true;
                }
                mEmptyLayout.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                refresh(true);
            }
        });

        mPhotoListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer. A load starts only once the first page has
                // produced groups, no load or refresh is running, and more pictures remain.
                // mIsLoading is set synchronously in the PhotoLoadTask constructor, so the burst
                // of onScroll calls that follows cannot start a second task.
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount && !mPhotoGroups.isEmpty() && !mIsLoading
                        && !mIsRefreshing && mHasMore) {
                    mStartIndex = mPhotos.size();
                    mEndIndex = mPhotos.size() + mPageSize - 1;
                    mFooterLoadingLayout.setVisibility(View.VISIBLE);
                    Logger.d(TAG, "AsyncGetPictureFlow   scroll");
                    new PhotoLoadTask(PersonalPhotosFragment.this).execute();
                }
            }
        });
        mFooterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the tap-to-retry footer back for the loading footer, then requests the
                // next page from the current end of mPhotos.
                if (DeviceUtil.isConnectInternet(Gl.Ct())) {
                    mHasMore = true;
                }
                if (!mPhotoGroups.isEmpty() && !mIsLoading && !mIsRefreshing) {
                    mPhotoListView.addFooterView(mFooterLoadingLayout);
                    mPhotoListView.removeFooterView(mFooterLayout);
                    mStartIndex = mPhotos.size();
                    mEndIndex = mPhotos.size() + mPageSize - 1;
                    mFooterLoadingLayout.setVisibility(View.VISIBLE);
                    Logger.d(TAG, "AsyncGetPictureFlow   scroll");
                    new PhotoLoadTask(PersonalPhotosFragment.this).execute();
                }
            }
        });
    }

    // 注册图片上传成功、删除成功的监听广播
    private void registerUploadReceiver() {
        // The receiver is registered on the host activity with the upload and delete actions, and
        // onDestroy unregisters it from the same activity.
        mChangeReceiver = new PhotoChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dradenix.moweather.sns.upload_success");
        intentFilter.addAction("com.dradenix.moweather.sns.delete_success");
        getActivity().registerReceiver(mChangeReceiver, intentFilter);
    }

    public ListView getListView() {
        return mPhotoListView;
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume()");
        super.onResume();
        // Republished on every resume so the picture screen pages through this list.
        PhotoShareManager.getInstance().photosIDs = mPhotoIds;

        int sDraftCount = mDraftDb.getSnsDraftCount();
        // Since && binds tighter than ||, this reloads when a user with an sns id differs from
        // mLastUserId, or when the draft count changed. On the first resume mLastUserId is null,
        // so a logged-in user triggers the initial load.
        if (Gl.getUserInfo() != null && Gl.getUserInfo().getSnsUserSnsId() != null
                && !Gl.getUserInfo().getSnsUserSnsId().equals(mLastUserId) || sDraftCount != mLastDraftCount) {
            Logger.d(TAG, "refresh 2");
            refresh(true);
            mLastUserId = Gl.getUserInfo().getSnsUserSnsId();
            mLastDraftCount = sDraftCount;
            Logger.d(TAG, "lastUserID:" + mLastUserId);
        }
    }

    public void refresh(boolean isNotify) {
        Logger.d(TAG, "清除数据");
        // Groups, adapters and photos are all emptied, so the range becomes 0..mPageSize-1
        // (0..19). A task with start 0 also makes onPostExecute clear mPhotoIds.
        mPhotoGroups.clear();
        mGroupAdapters.clear();
        mPhotos.clear();
        mStartIndex = mPhotos.size();
        mEndIndex = mPhotos.size() + mPageSize - 1;
        mIsRefreshing = false;
        Logger.d(TAG, "AsyncGetPictureFlow refresh");
        new PhotoLoadTask(PersonalPhotosFragment.this).execute();
        // Notifying right away empties the list on screen before the new results arrive.
        if (isNotify) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPhotoAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    // 更新粉丝，关注数
    private void updateUserInfo(PictureFlow pictureFlow) {
        // 他人
        if ((PersonalTabActivity) getActivity() != null && ((PersonalTabActivity) getActivity()).isOtherPerson
                && ((PersonalTabActivity) getActivity()).mOtherSnsId != null) {
            // Another user's page: both counts must be present before they are parsed and shown,
            // and the host keeps the fan count and the follow flags.
            if (!TextUtils.isEmpty(pictureFlow.personalAttentionCount)
                    && !TextUtils.isEmpty(pictureFlow.personalFansCount)) {
                ((PersonalTabActivity) getActivity()).mAttentionsTv.setText(DeviceUtil.convertNum(Integer
                        .parseInt(pictureFlow.personalAttentionCount)));
                ((PersonalTabActivity) getActivity()).mFansTv.setText(DeviceUtil.convertNum(Integer
                        .parseInt(pictureFlow.personalFansCount)));
                ((PersonalTabActivity) getActivity()).mOtherPeopleFansCount = Integer
                        .parseInt(pictureFlow.personalFansCount);
                ((PersonalTabActivity) getActivity()).isAttention = pictureFlow.isAttention;
                ((PersonalTabActivity) getActivity()).isFans = pictureFlow.isFans;
            }
            ((PersonalTabActivity) getActivity()).follow_or_findfriend.setVisibility(View.VISIBLE);
            // An isAttention of "false" or "" both mean not followed: the button offers follow and
            // the host's popup, if any, drops down under it when not already showing.
            if (("false".equals(pictureFlow.isAttention)) || ("".equals(pictureFlow.isAttention))) {
                ((PersonalTabActivity) getActivity()).follow_or_findfriend.setText(getString(R.string.follow));
                if ((((PersonalTabActivity) getActivity()).mPopupWindow != null)
                        && (!((PersonalTabActivity) getActivity()).mPopupWindow.isShowing())) {
                    ((PersonalTabActivity) getActivity()).mPopupWindow.showAsDropDown(
                            ((PersonalTabActivity) getActivity()).follow_or_findfriend, 0, 0);
                }
            } else {
                ((PersonalTabActivity) getActivity()).follow_or_findfriend.setText(getString(R.string.attentioned));
            }
        } else if ((PersonalTabActivity) getActivity() != null && StatusBarUtil.isSnsLogin()
                && !((PersonalTabActivity) getActivity()).isOtherPerson
                && !TextUtils.isEmpty(pictureFlow.personalAttentionCount)
                && !TextUtils.isEmpty(pictureFlow.personalFansCount)) {
            // One's own page: parse failures are logged and leave the previous PhotoShareManager
            // values, which are then what the header shows.
            try {
                PhotoShareManager.getInstance().selfAttentionCount = Integer
                        .parseInt(pictureFlow.personalAttentionCount);
                PhotoShareManager.getInstance().selfFansCount = Integer.parseInt(pictureFlow.personalFansCount);
                PhotoShareManager.getInstance().selfPhotoCount = pictureFlow.personalcount;
            } catch (Exception e) {
                Logger.e(TAG, "", e);
            }
            ((PersonalTabActivity) getActivity()).follow_or_findfriend.setVisibility(View.INVISIBLE);
            ((PersonalTabActivity) getActivity()).mAttentionsTv.setText(DeviceUtil
                    .convertNum(PhotoShareManager.getInstance().selfAttentionCount));
            ((PersonalTabActivity) getActivity()).mFansTv.setText(DeviceUtil
                    .convertNum(PhotoShareManager.getInstance().selfFansCount));
        }
    }

    /**
     * Consumes its argument. The first remaining picture's dt is converted to local time, reduced
     * to yyyy-MM-dd, and every later picture from the same day joins its group before all of them
     * are removed. Groups follow each day's first appearance and keep input order inside; days
     * A,A,B,A give A(3) then B(1).
     */
    private void groupPhotosByDate(List<Picture> photoInfos) {
        Logger.i(TAG, "list 数量是 = " + photoInfos.size());
        List<PhotoGroup> groups = new ArrayList<PhotoGroup>();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        while (photoInfos.size() > 0) {
            Picture first = photoInfos.get(0);
            String time = DeviceUtil.convertTimeToMyTimeZone(first.dt, "yyyy/MM/dd HH:mm");
            // The deprecated Date(String) constructor parses the yyyy/MM/dd HH:mm text in the
            // default time zone.
            Date dtDate = new Date(time);
            String date = mDateFormat.format(dtDate);
            PhotoGroup g = new PhotoGroup(this);
            g.date = date;
            List<Picture> pics = new ArrayList<Picture>();
            pics.add(first);
            photoInfos.remove(first);
            g.itemPictures = pics;
            for (int i = 0; i < photoInfos.size(); i++) {
                Picture p = photoInfos.get(i);
                String t = DeviceUtil.convertTimeToMyTimeZone(p.dt, "yyyy/MM/dd HH:mm");
                Date d = new Date(t);
                String h = mDateFormat.format(d);
                if (h.equals(date)) {
                    pics.add(p);
                }
            }
            // removeAll matches by equals, so it also drops the already removed first picture
            // harmlessly.
            photoInfos.removeAll(pics);
            groups.add(g);
            Logger.d(TAG, g.date + "有图片：" + g.itemPictures.size());
        }
        // A day split across two pages joins the existing last row instead of adding a second row
        // with the same date. onPostExecute passes an empty list only when mPhotoGroups is empty,
        // so the short circuit keeps groups.get(0) from running on an empty list.
        if (mPhotoGroups.size() > 0
                && mPhotoGroups.get(mPhotoGroups.size() - 1).date.equals(groups.get(0).date)) {
            mPhotoGroups.get(mPhotoGroups.size() - 1).itemPictures.addAll(groups.get(0).itemPictures);
            groups.remove(0);
        }
        Logger.i(TAG, "添加之前 = " + mPhotoGroups.size());
        mPhotoGroups.addAll(groups);
        Logger.i(TAG, "添加之后 = " + mPhotoGroups.size());
        // 自己的动态中没有今日的分组时，手动在最前面添加一条今日的空分组
        if (((PersonalTabActivity) getActivity()) != null && !((PersonalTabActivity) getActivity()).isOtherPerson) {
            // Only one's own page does this: if no group's date is today, an empty today group is
            // put at index 0, so the top row is always today.
            boolean isToday = false;
            if (mPhotoGroups.size() != 0) {
                for (int i = 0; i < mPhotoGroups.size(); i++) {
                    try {
                        mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = mDateFormat.parse(mPhotoGroups.get(i).date);
                        if (isToday(date)) {
                            isToday = true;
                            break;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!isToday) {
                PhotoGroup g = new PhotoGroup(this);
                mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                date.setTime(System.currentTimeMillis());
                String today = mDateFormat.format(date);
                g.date = today;
                List<Picture> pics = new ArrayList<Picture>();
                g.itemPictures = pics;
                mPhotoGroups.add(0, g);
            }
        }
        Logger.i(TAG, "出口数量 = " + mPhotoGroups.size());
    }

    /**
     * Months 1..12 map to month_list indexes 0..11; anything else yields "".
     */
    private String getMonthName(int month) {
        if (month >= 1 && month <= 12) {
            return mResources.getStringArray(R.array.month_list)[month - 1];
        }
        return "";
    }

    public String getWeekOfDate(Date date) {
        String[] weekDays = mResources.getStringArray(R.array.week_list);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // DAY_OF_WEEK runs 1 (Sunday)..7, so Sunday takes index 0 of week_list and Saturday index
        // 6.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    /**
     * Compares yyyy-MM-dd strings, so any time on the current local day counts as today.
     */
    private boolean isToday(Date date) {
        boolean isToday = false;
        Date today = new Date();

        today.setTime(System.currentTimeMillis());

        mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = mDateFormat.format(today);
        String tempString = mDateFormat.format(date);
        if (dateString.equals(tempString)) {
            isToday = true;
        }

        return isToday;
    }

    // 刷新条根据界面的类型决定是否显示
    final void updateOtherRefreshVisibility() {
        // The refresh bar shows only on another user's page and also hides when the host is gone.
        if ((PersonalTabActivity) getActivity() != null && ((PersonalTabActivity) getActivity()).isOtherPerson) {
            mRefreshLayoutOther.setVisibility(View.VISIBLE);
        } else {
            mRefreshLayoutOther.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.v(TAG, "onActivityResult");
    }

    /**
     * Reads the picID extra and removes the first match from each group, with groupPos ending at
     * the last group that held it. An emptied group is dropped with its grid adapter at the same
     * index; otherwise only that row's grid is notified, since it shares the group's list.
     */
    public void doPicDelete(Intent intent) {
        String id = intent.getStringExtra("picID");
        if (id != null) {
            int groupPos = -1;
            for (int i = 0; i < mPhotoGroups.size(); i++) {
                List<Picture> pics = mPhotoGroups.get(i).itemPictures;

                for (int j = 0; j < pics.size(); j++) {
                    if (pics.get(j).id.equals(id)) {
                        pics.remove(j);
                        groupPos = i;
                        break;
                    }
                }
            }

            if (groupPos != -1) {
                if (mPhotoGroups.get(groupPos).itemPictures.size() == 0) {
                    mPhotoGroups.remove(groupPos);
                    mGroupAdapters.remove(groupPos);
                    mPhotoAdapter.notifyDataSetChanged();
                    if (mPhotoGroups.size() == 0) {
                        mLoadingLayout.setVisibility(View.GONE);
                    }
                } else {
                    mGroupAdapters.get(groupPos).notifyDataSetChanged();
                }
            }
        }
    }


    /** The photos of one day, in the order the server gave them. */
    static class PhotoGroup {
        /**
         * Local-time yyyy-MM-dd text; PhotoListAdapter parses it back to build the row label.
         */
        String date;
        List<Picture> itemPictures;

        PhotoGroup(PersonalPhotosFragment fragment) {
        }
    }

    /** One row a day: the date over a grid of that day's photos. */
    static class PhotoListAdapter extends BaseAdapter {
        private final PersonalPhotosFragment f;

        PhotoListAdapter(PersonalPhotosFragment fragment) {
            f = fragment;
        }

        @Override
        public int getCount() {
            // Counts only groups; the footer views are added by ListView around this adapter.
            return f.mPhotoGroups.size();
        }

        @Override
        public Object getItem(int position) {
            return f.mPhotoGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(f.getActivity()).inflate(R.layout.sns_photo_group, parent, false);
            }
            PhotoGroup group = f.mPhotoGroups.get(position);
            // Makes sure an adapter exists for every index up to this row. The adapter is pointed
            // at the group's current list on each bind, so shifts in mPhotoGroups, such as today's
            // group inserted at index 0, do not leave stale pictures.
            while (f.mGroupAdapters.size() <= position) {
                f.mGroupAdapters.add(new PhotoGroupAdapter(f));
            }
            PhotoGroupAdapter adapter = f.mGroupAdapters.get(position);
            adapter.pictures = group.itemPictures;
            String date = group.date;
            try {
                // Builds the label from month_list, the day of month and week_list; if the date
                // cannot be parsed, the raw string is shown.
                Date d = new SimpleDateFormat("yyyy-MM-dd").parse(group.date);
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                date = f.getMonthName(cal.get(Calendar.MONTH) + 1) + " " + cal.get(Calendar.DAY_OF_MONTH) + ", "
                        + f.getWeekOfDate(d);
            } catch (ParseException e) {
                Logger.e(TAG, "", e);
            }
            ((TextView) convertView.findViewById(R.id.photo_group_date)).setText(date);
            GridView grid = (GridView) convertView.findViewById(R.id.photo_group_grid);
            // inside a list the grid cannot scroll: it is as tall as its rows
            int cell = parent.getWidth() > 0 ? parent.getWidth() / 3 : DeviceUtil.getScreenWidth() / 3;
            // The row count is (count + 2) / 3, the ceiling of count/3: 7 pictures give 3 rows of
            // cell height, and an empty today group gives height 0, leaving only the date.
            grid.getLayoutParams().height = (adapter.getCount() + 2) / 3 * cell;
            grid.setAdapter(adapter);
            return convertView;
        }
    }

    /** A day's photos as square thumbnails. */
    static class PhotoGroupAdapter extends BaseAdapter {
        private final PersonalPhotosFragment f;
        /**
         * Replaced on each bind by the group's own list, so removals in doPicDelete show after
         * notifyDataSetChanged.
         */
        List<Picture> pictures = new ArrayList<Picture>();

        PhotoGroupAdapter(PersonalPhotosFragment fragment) {
            f = fragment;
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells keep the size computed when they were created from the grid's width,
            // or from a third of the screen width before layout.
            ImageView image = (ImageView) convertView;
            if (image == null) {
                int cell = parent.getWidth() > 0 ? parent.getWidth() / 3 : DeviceUtil.getScreenWidth() / 3;
                image = new ImageView(f.getActivity());
                image.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            final Picture picture = pictures.get(position);
            image.setContentDescription(picture.message);
            ImageLoader.getInstance().loadImage(image, picture.url, R.drawable.default_preview);
            // a photo opens the picture screen, which pages through this page's photos (photosIDs)
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the picture id, its praised flag and this class's TAG are sent as
                    // extras.
                    Intent it = new Intent(f.getActivity(), PictureActivity.class);
                    it.putExtra("picFrom", TAG);
                    it.putExtra("picPraised", picture.isPraised);
                    it.putExtra("picID", picture.id);
                    f.startActivity(it);
                }
            });
            return image;
        }
    }

    /** Reloads after an upload, drops a deleted picture. */
    static class PhotoChangeReceiver extends BroadcastReceiver {
        private final PersonalPhotosFragment f;

        PhotoChangeReceiver(PersonalPhotosFragment fragment) {
            f = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than PhotoShareManager.ACTION_UPLOAD_SUCCESS is handled as a
            // delete, which needs the picID extra.
            if (PhotoShareManager.ACTION_UPLOAD_SUCCESS.equals(intent.getAction())) {
                f.refresh(true);
            } else {
                f.doPicDelete(intent);
            }
        }
    }

    /**
     * Loads the photos mStartIndex..mEndIndex of the page's user (the other user's, or one's own)
     * with the follow and fan counts, and groups them by day.
     */
    static class PhotoLoadTask extends AsyncTask<Void, Void, PictureFlow> {
        private final PersonalPhotosFragment f;
        private final String snsId;
        private final int start, end;

        /**
         * Runs on the calling thread and captures the range and target now, so later changes to
         * mStartIndex or mEndIndex do not affect this request; setting mIsLoading here blocks
         * overlapping loads.
         */
        PhotoLoadTask(PersonalPhotosFragment fragment) {
            f = fragment;
            PersonalTabActivity host = (PersonalTabActivity) f.getActivity();
            // An empty sns id requests one's own pictures.
            snsId = host.isOtherPerson ? host.mOtherSnsId : "";
            start = f.mStartIndex;
            end = f.mEndIndex;
            f.mIsLoading = true;
        }

        @Override
        protected PictureFlow doInBackground(Void... params) {
            // Network and parsing run off the main thread; a null body or any exception yields
            // null, which onPostExecute treats as a connection failure.
            try {
                String body = ApiClient.getInstance().getPersonalPictures(snsId, start, end);
                return body == null ? null : PictureFlowParser.getInstance().parsePictureFlow(body);
            } catch (Exception e) {
                Logger.e(TAG, "load photos", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(PictureFlow flow) {
            // Cleared before the detach check so paging is not left blocked if the fragment comes
            // back.
            f.mIsLoading = false;
            if (f.getActivity() == null) {
                return;
            }
            f.mLoadingLayout.setVisibility(View.GONE);
            f.mFooterLoadingLayout.setVisibility(View.INVISIBLE);
            f.updateOtherRefreshVisibility();
            // A null flow or a respCode other than "0" stops paging. With nothing loaded the empty
            // layout shows; otherwise the loading footer, if present, is replaced by the
            // tap-to-retry footer. The toast tells a failed connection apart from a non-login
            // response.
            if (flow == null || !"0".equals(flow.respCode)) {
                f.mHasMore = false;
                if (f.mPhotos.isEmpty()) {
                    f.mEmptyLayout.setVisibility(View.VISIBLE);
                } else if (f.mPhotoListView.removeFooterView(f.mFooterLoadingLayout)) {
                    f.mPhotoListView.addFooterView(f.mFooterLayout);
                }
                Toast.makeText(f.getActivity(), flow == null ? R.string.network_not_connect : R.string.non_login,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (start == 0) {
                f.mPhotoIds.clear();
            }
            f.updateUserInfo(flow);
            // The request covers end - start + 1 items (20 for 0..19), so more remain only when a
            // full page came back: 20 gives true, 15 gives false.
            f.mHasMore = flow.pictures.size() > end - start;
            for (Picture p : flow.pictures) {
                f.mPhotos.add(p);
                f.mPhotoIds.add(p.id);
            }
            // An empty page still runs grouping when nothing is shown yet, so one's own page gets
            // its empty today row. A copy is passed because grouping empties its argument.
            if (!flow.pictures.isEmpty() || f.mPhotoGroups.isEmpty()) {
                f.groupPhotosByDate(new ArrayList<Picture>(flow.pictures));
            }
            f.mEmptyLayout.setVisibility(f.mPhotoGroups.isEmpty() ? View.VISIBLE : View.GONE);
            f.mPhotoAdapter.notifyDataSetChanged();
        }
    }
}
