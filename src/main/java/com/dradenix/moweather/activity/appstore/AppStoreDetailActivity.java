/*
 * Shows one app-store entry: its header details, screenshots, related apps and a paged comment
 * list, plus a bottom bar for rating and commenting. onCreate reads the app id from the launching
 * intent and starts three background tasks. GetDetailTask fills the header and sets detailInfo and
 * softState, GetRelativeAppTask fills up to three related-app slots, and GetCommentsTask loads one
 * page of comments at a time. The page is keyed by commentToken, and scrolling to the bottom while
 * idle triggers the next page. Download, install and comment controls are refreshed from the
 * detail's install state on resume and whenever the package-receiver callbacks fire.
 */
package com.dradenix.moweather.activity.appstore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.data.Constants;
import com.dradenix.moweather.data.appstore.AppDetailInfo;
import com.dradenix.moweather.data.appstore.AppInfo;
import com.dradenix.moweather.data.appstore.CommentInfo;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.receiver.AppStorePackageReceiver;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.appstore.AppUtil;
import com.dradenix.moweather.util.appstore.Downloader;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.liveview.EmotionFragment;
import com.dradenix.moweather.view.liveview.RemoteImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Listens to its own buttons, the comment text field and list scrolling, and is called back by
 * AppStorePackageReceiver when a package is installed, removed or downloading.
 */
public class AppStoreDetailActivity extends BaseFragmentActivity implements TextWatcher, View.OnClickListener,
        AbsListView.OnScrollListener, AppStorePackageReceiver.IPackageInfoAction {
    /**
     * Wraps setScrollbarFadingEnabled, which needs API level 5; callers invoke it only behind an
     * SDK_INT > 4 check.
     */
    class ScrollbarHelper {
        public void setFadingScrollbar(ListView listView, Boolean fading) {
            listView.setScrollbarFadingEnabled(fading);
        }
    }

    /**
     * Adapter for the horizontal screenshot strip, with up to three images taken from the detail,
     * each scaled to a fixed height of 331 dp while keeping its aspect ratio.
     */
    private class ImageGalleryAdapter extends BaseAdapter {
        private AppDetailInfo detail;
        private String img1Height;
        private String imageUrl1;
        private String img1Width;
        private Float scaledHeight;
        private Float scaledWidth1;
        private Float scaledWidth2;
        private Float scaledWidth3;
        private String imageUrl2;
        private String img2Width;
        private String img2Height;
        private String imageUrl3;
        private String img3Width;
        private String img3Height;
        private float density;

        public ImageGalleryAdapter(AppDetailInfo detail) {
            this.detail = detail;
            loadImageSizes();
        }

        /**
         * Copies the three URLs and size strings once, then derives pixel sizes; does nothing when
         * detail is null, leaving every size field null.
         */
        private void loadImageSizes() {
            if (detail != null) {
                imageUrl1 = detail.getImgUrl1();
                img1Width = detail.getImg1Width();
                img1Height = detail.getImg1Height();
                imageUrl2 = detail.getImgUrl2();
                img2Width = detail.getImg2Width();
                img2Height = detail.getImg2Height();
                imageUrl3 = detail.getImgUrl3();
                img3Width = detail.getImg3Width();
                img3Height = detail.getImg3Height();
                density = ResUtil.getDensity();
                scaledWidth1 = 0F;
                scaledWidth2 = 0F;
                scaledWidth3 = 0F;
                try {
                    // Width is scaled by 331 dp over the source height; a 480x800 image at density
                    // 2 gives 480*331*2/800 = 397.2 px, rounded up later to 398. If one parse
                    // throws, the widths already computed keep their values and the rest stay 0.
                    scaledWidth1 = Float.parseFloat(img1Width) * 331 * ResUtil.getDensity() / Integer.parseInt(img1Height);
                    scaledWidth2 = Float.parseFloat(img2Width) * 331 * ResUtil.getDensity() / Integer.parseInt(img2Height);
                    scaledWidth3 = Float.parseFloat(img3Width) * 331 * ResUtil.getDensity() / Integer.parseInt(img3Height);
                } catch (Exception e) {
                    // A missing or non-numeric size lands here; scaledHeight is still set below,
                    // so those images are laid out with zero width.
                    MojiLog.warn(logTag, "");
                }
                scaledHeight = 331 * ResUtil.getDensity();
            }
        }

        @Override
        public int getCount() {
            // The item count comes from the detail rather than from how many URLs are non-null.
            return detail.getImgSize();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view recycling: a new row stores its image view in a ViewHolder tag, and a
            // recycled row reuses it.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.appstore_detail_horizontalview_item, null);
                holder.image = (RemoteImageView) convertView.findViewById(R.id.riv_app_detail_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Positions 0 to 2 map to the three URL fields; any higher position sets no URL and
            // keeps whatever URL the recycled view had.
            if (position == 0) {
                holder.image.setUrl(imageUrl1);
            } else if (position == 1) {
                holder.image.setUrl(imageUrl2);
            } else if (position == 2) {
                holder.image.setUrl(imageUrl3);
            }

            LinearLayout.LayoutParams params = null;
            // Any position other than 0 or 1 takes the third width, so params is never null at the
            // margin call.
            if (position == 0) {
                params = new LinearLayout.LayoutParams((int) Math.ceil(scaledWidth1), (int) Math.ceil(scaledHeight));
            } else if (position == 1) {
                params = new LinearLayout.LayoutParams((int) Math.ceil(scaledWidth2), (int) Math.ceil(scaledHeight));
            } else {
                params = new LinearLayout.LayoutParams((int) Math.ceil(scaledWidth3), (int) Math.ceil(scaledHeight));
            }

            // Left margin of 10 dp between screenshots, e.g. 20 px at density 2.
            params.setMargins((int) (10 * density), 0, 0, 0);
            holder.image.setLayoutParams(params);
            holder.image.setBackgroundResource(R.drawable.moji_cloud_edging);
            holder.image.loadImage();

            return convertView;
        }
    }

    /**
     * Fetches one page of comments starting after commentToken, updates the total shown in the
     * header, and appends the page to the shared comments list.
     */
    protected class GetCommentsTask extends MojiAsyncTask<Void, Void, List<CommentInfo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request and cleared in onPostExecute; onScrollStateChanged checks it
            // so only one page request runs at a time.
            loadingComments = true;
        }

        @Override
        protected List<CommentInfo> doInBackground(Void... arg0) {
            List<CommentInfo> comments = null;
            try {
                // Requests at most 10 comments after the current token; the first page uses the
                // initial token value.
                String jsonString = MjServerApiImpl.getInstance().getComments(appId, "10", commentToken);

                if (!Util.isEmpty(jsonString)) {
                    // Runs on the worker thread and writes the field that onPostExecute reads; an
                    // empty response leaves the previous total in place.
                    commentTotal = parseTotal(jsonString);
                    comments = AppListParser.getInstance().parseComments(AppStoreDetailActivity.this, jsonString, 1);
                }
            } catch (Exception e) {
                MojiLog.error(logTag, "", e);
            }

            return comments;
        }

        @Override
        protected void onPostExecute(List<CommentInfo> result) {
            super.onPostExecute(result);

            // bind comment total;
            try {
                // parseTotal returns -1 only when the JSON fails to parse; a response without
                // "total" yields 0 through optInt and is still shown.
                if (commentTotal != -1) {
                    commentCountView.setVisibility(View.VISIBLE);
                    commentCountView.setText(" (" + commentTotal + "评论)");
                    commentListWrap.setCommentCount(String.valueOf(commentTotal));
                }

                if (listView != null) {
                    // Footer count 2 means the loading footer and the blank footer are both
                    // attached, so the loading footer is removed only once when all comments are
                    // already loaded.
                    if (comments != null && comments.size() >= commentTotal) {
                        if (loadingFooter != null) {
                            if (listView.getFooterViewsCount() == 2) {
                                listView.removeFooterView(loadingFooter);
                                adjustCommentFooter();
                                commentsEnd = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                MojiLog.warn(logTag, e.getMessage());
            }

            loadingComments = false;

            // bind comments
            if (result != null && !result.isEmpty()) {
                // The initial token means a fresh load after a reload or a successful post, so
                // earlier comments are discarded before the new first page is added.
                if ("0000-00-00".equals(commentToken)) {
                    comments.clear();
                }
                comments.addAll(result);

                if (listView != null) {
                    // Checked again after appending, since this page may bring the count up to the
                    // total; commentsEnd then stops further scroll-triggered loads.
                    if (comments != null && comments.size() >= commentTotal) {
                        if (loadingFooter != null) {
                            listView.removeFooterView(loadingFooter);
                            adjustCommentFooter();
                            commentsEnd = true;
                        }
                    }
                }

                commentsAdapter.notifyDataSetChanged();
                // The last comment's token becomes the cursor for the next page request.
                commentToken = result.get(result.size() - 1).getToken();
            }
        }

        /**
         * Reads the top-level "total" count from the comment response, falling back to -1 when the
         * text is not valid JSON.
         */
        private int parseTotal(String jsonString) {
            int total = -1;

            try {
                JSONObject json = new JSONObject(jsonString);
                total = json.optInt("total");
            } catch (Exception e) {
                MojiLog.warn(logTag, e.getMessage());
            }

            return total;
        }
    }

    /**
     * Loads and parses the app detail. On success it binds the header and sets up the list
     * footers; on failure it shows the refresh panel.
     */
    protected class GetDetailTask extends MojiAsyncTask<Void, Void, AppDetailInfo> {
        @Override
        protected AppDetailInfo doInBackground(Void... arg0) {
            try {
                String jsonString = MjServerApiImpl.getInstance().getAppDetail(appId);

                AppDetailInfo detail = Util.isEmpty(jsonString) ? null : AppListParser.getInstance().parseAppDetail(
                        AppStoreDetailActivity.this, jsonString, 1);

                return detail;
            } catch (Exception e) {
                MojiLog.error(logTag, "", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(AppDetailInfo result) {
            super.onPostExecute(result);

            // Both the full-screen spinner and the refresh panel are hidden first; the failure
            // branch shows the refresh panel again.
            loadLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);

            loadingDetail = false;

            if (result != null) {
                // Header views are filled first. detailInfo must be assigned before
                // updateDownloadButton, which resolves the state from that field.
                bindDetail(result);

                result.refreshState(AppStoreDetailActivity.this);
                detailInfo = result;
                updateDownloadButton();

                commentListWrap.setCommentCount(detailInfo.getCommentCount());

                // The loading footer is added only when the detail reports comments; together with
                // the blank footer this gives the footer count of 2 that GetCommentsTask checks
                // before removing it.
                loadingFooter = (RelativeLayout) inflater.inflate(R.layout.skin_loading_view, null);

                if (!"0".equals(detailInfo.getCommentCount())) {
                    listView.addFooterView(loadingFooter);
                }

                // The blank footer is always added last. Its height is later set by
                // adjustCommentFooter so the bottom bar does not cover the last comment.
                listView.addFooterView(footerLayout);
                result.refreshState(AppStoreDetailActivity.this);
                // softState stays 0 until this point, so the rating row and the send action stay
                // unavailable until a detail has loaded.
                softState = result.getSoftstate();
                updateCommentState();

            } else {
                // On failure the header is removed so only the refresh panel shows; a refresh
                // click re-adds it through resetListView.
                refreshLayout.setVisibility(View.VISIBLE);
                listView.removeHeaderView(headerView);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDetail = true;
        }
    }

    /**
     * Loads related apps and, if any come back, shows up to three of them in the header.
     */
    protected class GetRelativeAppTask extends MojiAsyncTask<Void, Void, List<AppInfo>> {
        @Override
        protected List<AppInfo> doInBackground(Void... arg0) {
            List<AppInfo> apps = null;
            try {
                String jsonString = MjServerApiImpl.getInstance().getRevApps(appId);

                if (!Util.isEmpty(jsonString)) {
                    apps = AppListParser.getInstance().parseApps(AppStoreDetailActivity.this, jsonString, 1);
                }

            } catch (Exception e) {
                MojiLog.error(logTag, "", e);
            }

            return apps;
        }

        @Override
        protected void onPostExecute(List<AppInfo> result) {
            super.onPostExecute(result);
            // The header spinner is hidden whatever the result, including on failure.
            headerLoadLayout.setVisibility(View.GONE);
            hasRelatedApps = false;
            if (result != null && !result.isEmpty()) {
                hasRelatedApps = true;
                relatedAppsLayout.setVisibility(View.VISIBLE);
                bindRelatedApps(result);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hasRelatedApps = false;
        }
    }

    /**
     * Posts the comment text and rating saved by sendComment, along with the detail's version, and
     * reports the server's result code.
     */
    protected class SendCmtTask extends MojiAsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            String result = null;
            try {
                // Reads commentContent, commentRating and detailInfo. sendComment sets the first
                // two right before execute, and the send path requires softState 1 or 3, which is
                // only set once detailInfo exists.
                String jsonString = MjServerApiImpl.getInstance().commentApp(appId, commentContent, commentRating,
                        detailInfo.getVersion());
                if (!Util.isEmpty(jsonString)) {
                    result = jsonString;
                }
            } catch (Exception e) {
                MojiLog.error(logTag, e.getMessage(), e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            MojiLog.debug(logTag, "result: " + result);
            try {
                if (!Util.isEmpty(result)) {
                    JSONObject jobj = new JSONObject(result);
                    // The outcome code is nested under a "result" object; a response without it
                    // throws and is only logged, with no toast.
                    int code = jobj.getJSONObject("result").optInt("code");
                    showSendResult(code);
                } else {
                    // Null or empty response, including a failed request, shows the generic
                    // failure toast.
                    Toast.makeText(AppStoreDetailActivity.this, R.string.toast_send_comment_fail, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                MojiLog.warn(logTag, e.getMessage());
            }
        }
    }

    /**
     * Per-row holder for the screenshot adapter, stored as the row view's tag.
     */
    public static class ViewHolder {
        public RemoteImageView image;
    }

    /**
     * Set to the latest created instance in onCreate.
     */
    public static AppStoreDetailActivity instance;
    private static String logTag = AppStoreDetailActivity.class.getSimpleName();
    private String appId;
    private AppDetailInfo detailInfo;
    private RemoteImageView titleIcon;
    private TextView appNameView;
    private RatingBar ratingBar;
    private TextView commentCountView;
    private Button downloadButton;
    private AppStoreHorizontalListView imageListView;
    private TextView versionView;
    private TextView sizeView;
    private TextView downloadNumView;
    private TextView describeView;
    private LinearLayout headerView;
    private LinearLayout headerLoadLayout;
    public ListView listView;
    private LinearLayout loadLayout;
    private LinearLayout refreshLayout;
    private LinearLayout bottomLayout;
    private EditText commentEdit;
    private Button sendButton;
    private EmotionFragment emoticonFragment;
    private ImageButton emoticonButton;
    private FrameLayout loginLayout;
    private ImageView loginButton;
    /**
     * Install state copied from the detail: the code treats 1 and 3 as installed (open or update),
     * which is required to rate and comment.
     */
    private int softState;
    private RelativeLayout ratingLayout;
    private RelativeLayout replyBarLayout;
    private RemoteImageView firstIcon;
    private TextView firstNameView;
    private RemoteImageView secondIcon;
    private TextView secondNameView;
    private RemoteImageView thirdIcon;
    private TextView thirdNameView;
    private ArrayList<CommentInfo> comments;
    private LayoutInflater inflater;
    private AppCommentListWrap.CommentsAdapter commentsAdapter;
    private ImageButton replyCancelButton;
    private TextView replyTextView;
    private RatingBar commentRatingBar;
    private ImageButton ratingCancelButton;
    /**
     * Spinner footer, inflated after the detail loads and removed once every comment has been
     * loaded.
     */
    private RelativeLayout loadingFooter;
    private LinearLayout footerLayout;
    /**
     * Flags for in-flight detail and comment requests; loadingComments guards against starting a
     * second comment page concurrently.
     */
    private boolean loadingDetail;
    private boolean loadingComments;
    private int downloadCategory;
    private String fromAppId;
    private RelativeLayout relatedAppsLayout;
    private boolean emoticonShown = false;
    private boolean hasRelatedApps = false;
    /**
     * True once loaded comments reach commentTotal; showSendResult resets it before reloading.
     */
    private boolean commentsEnd = false;
    private int commentTotal;
    /**
     * Pagination cursor; this initial value asks for the first page and also tells GetCommentsTask
     * to clear the list before appending.
     */
    protected String commentToken = "0000-00-00";

    /**
     * Set by onScroll when the last row becomes visible and read by onScrollStateChanged to decide
     * whether to fetch more.
     */
    private boolean scrolledToEnd = false;

    private AppCommentListWrap commentListWrap;
    private String appNameExtra;
    private InputMethodManager inputMethodManager;
    /**
     * Comment text and rating captured on the UI thread by sendComment for SendCmtTask to read in
     * the background.
     */
    private String commentContent;

    private int commentRating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent extras are read before anything else, so appId is set before the tasks below
        // request data with it.
        onPreInit();
        super.onCreate(savedInstanceState);
        // The three requests run in parallel, and each task's onPostExecute touches the views and
        // list set up in initViews.
        new GetDetailTask().execute();
        new GetRelativeAppTask().execute();
        new GetCommentsTask().execute();
        // Input method service used to hide or show the keyboard when switching between the emoji
        // panel and the text field.
        instance = this;
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.appstore_detail_layout);
    }

    @Override
    protected void onPostInit() {
        initTitleBar();
        titleNameView.setText(R.string.appstore_app_detail_title);
    }

    @Override
    protected void initListeners() {
        listView.setOnScrollListener(this);
        sendButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        commentEdit.setOnClickListener(this);
        commentEdit.addTextChangedListener(this);
        emoticonButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        replyCancelButton.setOnClickListener(this);
        ratingCancelButton.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);

    }

    @Override
    protected void onPreInit() {
        // Extras read here: "appid", "appName", "downLoadCategory" (default -1) and "fromAppId",
        // which the related-app click in onClick also supplies.
        appId = getIntent().getStringExtra("appid");
        appNameExtra = getIntent().getStringExtra("appName");
        downloadCategory = getIntent().getIntExtra("downLoadCategory", -1);
        fromAppId = getIntent().getStringExtra("fromAppId");
    }

    @Override
    protected void initData() {

    }

    private void initHeaderView() {
        headerView = (LinearLayout) inflater.inflate(R.layout.appstore_item_listview_head, null);

        // app base info part 1
        titleIcon = (RemoteImageView) headerView.findViewById(R.id.riv_appstore_title_icon);
        appNameView = (TextView) headerView.findViewById(R.id.appName);
        ratingBar = (RatingBar) headerView.findViewById(R.id.appRating);
        commentCountView = (TextView) headerView.findViewById(R.id.appCommentsNum);
        downloadButton = (Button) headerView.findViewById(R.id.app_detail_download);

        // app base info part 2
        imageListView = (AppStoreHorizontalListView) headerView.findViewById(R.id.image_hsv);
        versionView = (TextView) headerView.findViewById(R.id.tv_version);
        sizeView = (TextView) headerView.findViewById(R.id.tv_size);
        downloadNumView = (TextView) headerView.findViewById(R.id.tv_down_num);

        // app base info part 3
        firstIcon = (RemoteImageView) headerView.findViewById(R.id.riv_appstore_first_icon);
        firstNameView = (TextView) headerView.findViewById(R.id.tv_appstore_first_name);
        secondIcon = (RemoteImageView) headerView.findViewById(R.id.riv_appstore_second_icon);
        secondNameView = (TextView) headerView.findViewById(R.id.tv_appstore_second_name);
        thirdIcon = (RemoteImageView) headerView.findViewById(R.id.riv_appstore_third_icon);
        thirdNameView = (TextView) headerView.findViewById(R.id.tv_appstore_third_name);

        // app detail info
        describeView = (TextView) headerView.findViewById(R.id.tv_describe);
        relatedAppsLayout = (RelativeLayout) headerView.findViewById(R.id.appBaseInfoPart3);
        relatedAppsLayout.setVisibility(View.GONE);

        headerLoadLayout = (LinearLayout) headerView.findViewById(R.id.layout_load);
        headerLoadLayout.setVisibility(View.VISIBLE);
    }

    private void initListView() {
        listView.addHeaderView(headerView);
        footerLayout = (LinearLayout) inflater.inflate(R.layout.skin_detail_blank_footerview, null);
        // setScrollbarFadingEnabled exists from API level 5, hence the SDK check before calling
        // through the helper.
        if (android.os.Build.VERSION.SDK_INT > 4) {
            new ScrollbarHelper().setFadingScrollbar(listView, true);
        }
        commentListWrap = new AppCommentListWrap(listView, this);
        commentsAdapter = commentListWrap.getAdapter();
        comments = commentListWrap.getComments();
    }

    /**
     * Used by the refresh action: the adapter is detached before the header is added again, then a
     * new comment wrapper, adapter and list replace the old ones.
     */
    private void resetListView() {
        listView.setAdapter(null);
        listView.addHeaderView(headerView);
        footerLayout = (LinearLayout) inflater.inflate(R.layout.skin_detail_blank_footerview, null);
        if (android.os.Build.VERSION.SDK_INT > 4) {
            new ScrollbarHelper().setFadingScrollbar(listView, true);
        }
        commentListWrap = new AppCommentListWrap(listView, this);
        commentsAdapter = commentListWrap.getAdapter();
        comments = commentListWrap.getComments();
    }

    @Override
    protected void initViews() {
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        bottomLayout = (LinearLayout) findViewById(R.id.buttomLayout);
        bottomLayout.setVisibility(View.VISIBLE);
        replyBarLayout = (RelativeLayout) findViewById(R.id.replyBar);
        replyTextView = (TextView) findViewById(R.id.tv_reply_text);
        replyCancelButton = (ImageButton) findViewById(R.id.btn_reply_cancle);
        ratingLayout = (RelativeLayout) findViewById(R.id.ratingBar);
        commentRatingBar = (RatingBar) findViewById(R.id.appstore_icomment_ratingBar);
        ratingCancelButton = (ImageButton) findViewById(R.id.btn_rating_cancle);
        emoticonButton = (ImageButton) findViewById(R.id.emoticonBtn);
        commentEdit = (EditText) findViewById(R.id.appstore_detail_edit_comment);
        sendButton = (Button) findViewById(R.id.appstore_detail_send_comment_btn);
        // Send starts disabled and gray; onTextChanged enables it once the field has text.
        sendButton.setClickable(false);
        sendButton.setEnabled(false);
        sendButton.setBackgroundResource(R.drawable.liveview_comment_gray_btn);
        loginLayout = (FrameLayout) findViewById(R.id.fl_loginbtn);
        loginButton = (ImageView) findViewById(R.id.appstore_detail_loginbtn);
        // The emoji panel writes into the comment field.
        emoticonFragment = (EmotionFragment) getSupportFragmentManager().findFragmentById(R.id.emoticonFragment);
        emoticonFragment.setInputView(commentEdit);
        loadLayout = (LinearLayout) findViewById(R.id.layout_load);
        refreshLayout = (LinearLayout) findViewById(R.id.layout_appstore_refresh);
        loadLayout.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.app_listview);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(Color.WHITE);
        listView.setSelector(R.color.transparent);

        initHeaderView();
        initListView();
    }

    // 处理按钮的点击效果
    private void handleDownloadClick() {
        // Dispatches on the detail's stored softstate: 2 and 3 start a download, 1 launches the
        // installed app, 4 only shows a toast, and 5 opens the downloaded package for
        // installation.
        int softstate = detailInfo.getSoftstate();

        if (0x2 == softstate) { // 点击下载
            // Skips starting a download when the app id already has an entry in
            // AppUtil.statusByAppId, which prevents duplicate downloads of the same app.
            if (!AppUtil.statusByAppId.containsKey(detailInfo.getAppId())) {
                Downloader.getInstance(Gl.getAppContext()).startDownload(true, 0, 1, detailInfo.getLinkurl(), detailInfo.getPkgName(),
                        detailInfo.getAppId(), detailInfo.getName(), downloadCategory, detailInfo.getVersioncode(), fromAppId,
                        2);
            }
        } else if (0x1 == softstate) { // 点击打开
            // Launching is skipped when the detail has no package name.
            String pkgName = detailInfo.getPkgName();
            if (!Util.isEmpty(pkgName)) {
                AppUtil.launchApp(this, pkgName);
            }
        } else if (0x3 == softstate) { // 立即更新
            if (!AppUtil.statusByAppId.containsKey(detailInfo.getAppId())) {
                Downloader.getInstance(Gl.getAppContext()).startDownload(true, 0, 1, detailInfo.getLinkurl(), detailInfo.getPkgName(),
                        detailInfo.getAppId(), detailInfo.getName(), downloadCategory, detailInfo.getVersioncode(), fromAppId,
                        2);
            }
        } else if (0x4 == softstate) { // 正在下载
            Toast.makeText(AppStoreDetailActivity.this, R.string.rc_downloading, Toast.LENGTH_SHORT).show();
        } else if (0x5 == softstate) {
            // The file name is the package name followed by the app id, e.g. "pkg.name" and "42"
            // give "pkg.name42.apk", looked up in the download folder.
            String name = detailInfo.getPkgName() + detailInfo.getAppId() + ".apk";
            if ((name != null) && AppUtil.hasDownloadedApk(this, name)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The content URI comes from FileProvider with the "<package>.fileprovider"
                // authority, and the read-permission flag lets the installer open the file.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                        new File(Constants.PATH_SD_DOWNLOAD_FILE, name)), "application/vnd.android.package-archive");
                startActivity(intent);
            }
        }
    }

    /**
     * A state recorded in AppUtil.statusByAppId for this app id takes precedence over the
     * softstate stored in the detail.
     */
    private int resolveDetailState(AppDetailInfo detail) {
        if (AppUtil.statusByAppId.containsKey(detail.getAppId())) {
            return AppUtil.statusByAppId.get(detail.getAppId());
        } else {
            return detail.getSoftstate();
        }
    }

    /**
     * Same precedence as resolveDetailState, keyed by the list entry's app id.
     */
    private int resolveAppInfoState(AppInfo appInfo) {
        if (AppUtil.statusByAppId.containsKey(appInfo.getAppid())) {
            return AppUtil.statusByAppId.get(appInfo.getAppid());
        } else {
            return appInfo.getSoftstate();
        }
    }

    // 刷新界面显示的数据
    private void bindDetail(AppDetailInfo detail) {
        String iconUrl = detail.getIcon();
        titleIcon.setTag(iconUrl);
        titleIcon.setUrl(iconUrl);
        titleIcon.setShowFrame(true);
        titleIcon.setFrameResource(R.drawable.skin_icon_bg);
        titleIcon.loadImage();
        titleIcon.setFadeIn(true);
        appNameView.setText(detail.getName());
        ratingBar.setRating(detail.getStar());
        commentCountView.setText(" (" + detail.getCommentCount() + "评论)");
        versionView.setText(getResources().getString(R.string.appstore_detail_version) + detail.getVersion());
        sizeView.setText(getResources().getString(R.string.appstore_detail_size) + detail.getSize() + "M");
        bindDownloadNum(detail);
        ImageGalleryAdapter ga = new ImageGalleryAdapter(detail);
        imageListView.bindAdapter(ga);
        // 应用描述
        describeView.setText(detail.getDescription());
    }

    private void updateCommentState() {
        // The rating row is offered only to logged-in users whose app state is 1 or 3; otherwise
        // the hint in the field explains that commenting is unavailable.
        if (Gl.isLoggedIn() && (softState == 1 || softState == 3)) {
            ratingLayout.setVisibility(View.VISIBLE);
            commentEdit.setHint("");
        } else {
            ratingLayout.setVisibility(View.GONE);
            commentEdit.setHint(getString(R.string.skin_prompt_not_comment));
        }
    }

    private void bindRelatedApps(List<AppInfo> apps) {
        List<AppInfo> resolvedApps = new ArrayList<AppInfo>();

        // State is refreshed only for entries with an app id; every entry is then resolved, and
        // those in state 1 are dropped.
        for (int i = 0; i < apps.size(); ++i) {
            if (!Util.isEmpty(apps.get(i).getAppid())) {
                apps.get(i).refreshState(this);
            }

            // apps that are already installed are not shown
            if (resolveAppInfoState(apps.get(i)) != 1) {
                resolvedApps.add(apps.get(i));
            }
        }

        // Only the isEmpty check decides the branch; the size test repeats it.
        if (!resolvedApps.isEmpty() && resolvedApps.size() != 0) {
            relatedAppsLayout.setVisibility(View.VISIBLE);
        } else {
            relatedAppsLayout.setVisibility(View.GONE);
        }

        // The first three remaining apps fill the three fixed slots, and any further entries are
        // ignored. Each icon's tag holds its AppInfo, which onClick reads to open that app's page.
        for (int i = 0; i < resolvedApps.size(); ++i) {
            if (i == 0) {
                String url = resolvedApps.get(0).getIcon();
                firstIcon.setUrl(url);
                firstIcon.setShowFrame(true);
                firstIcon.setFrameResource(R.drawable.skin_icon_bg);
                firstIcon.loadImage();
                firstIcon.setFadeIn(true);
                firstNameView.setText(resolvedApps.get(0).getName());
                firstIcon.setOnClickListener(this);
                firstIcon.setTag(resolvedApps.get(0));
            } else if (i == 1) {
                String secondUrl = resolvedApps.get(1).getIcon();
                secondIcon.setUrl(secondUrl);
                secondIcon.setShowFrame(true);
                secondIcon.setFrameResource(R.drawable.skin_icon_bg);
                secondIcon.loadImage();
                secondIcon.setFadeIn(true);
                secondNameView.setText(resolvedApps.get(1).getName());
                secondIcon.setOnClickListener(this);
                secondIcon.setTag(resolvedApps.get(1));
            } else if (i == 2) {
                String thirdUrl = resolvedApps.get(2).getIcon();
                thirdIcon.setUrl(thirdUrl);
                thirdIcon.setShowFrame(true);
                thirdIcon.setFrameResource(R.drawable.skin_icon_bg);
                thirdIcon.loadImage();
                thirdIcon.setFadeIn(true);
                thirdNameView.setText(resolvedApps.get(2).getName());
                thirdIcon.setOnClickListener(this);
                thirdIcon.setTag(resolvedApps.get(2));
            }
        }
    }

    /**
     * Sizes the blank list footer to match the bottom bar: 75 dp when the rating row or reply bar
     * is showing, 45 dp otherwise, e.g. 150 or 90 px at density 2.
     */
    protected void adjustCommentFooter() {
        if (footerLayout != null && ratingLayout != null && replyBarLayout != null) {
            ViewGroup.LayoutParams params = footerLayout.getLayoutParams();

            if (ratingLayout.getVisibility() == View.VISIBLE || replyBarLayout.getVisibility() == View.VISIBLE) {
                // Layout params are only changed when the height differs, and the adapter is then
                // notified so the list lays out again.
                if (params != null && params.height != 75 * getResources().getDisplayMetrics().density) {
                    params.height = (int) (75 * getResources().getDisplayMetrics().density);
                    footerLayout.setLayoutParams(params);
                    if (commentsAdapter != null) {
                        commentsAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                if (params != null && params.height != 45 * getResources().getDisplayMetrics().density) {
                    params.height = (int) (45 * getResources().getDisplayMetrics().density);
                    footerLayout.setLayoutParams(params);
                    if (commentsAdapter != null) {
                        commentsAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Validates the typed comment, stores it with the rating, and starts SendCmtTask when a
     * network connection is available.
     */
    protected void sendComment() {
        String prefixon = commentEdit.getText().toString();
        String content = Util.trim(prefixon);
        // Whitespace-only text trims to empty and is rejected here even though onTextChanged
        // enabled the button.
        if (Util.isEmpty(content)) {
            Toast.makeText(this, R.string.skin_prompt_no_comment_content, Toast.LENGTH_SHORT).show();
            return;
        }
        // The 100-character limit is checked on the untrimmed field length, so 101 characters
        // including spaces are rejected.
        if (commentEdit.length() > 100) {
            MojiLog.verbose(logTag, "评论字数: " + commentEdit + "超过了100字符限制");
            Toast.makeText(this, getResources().getString(R.string.skin_prompt_commentStr_limit), Toast.LENGTH_SHORT).show();
            return;
        }
        if (Util.isNetworkConnected(this)) {
            commentContent = content;
            // The star rating is truncated to an int, e.g. 3.5 becomes 3.
            commentRating = (int) commentRatingBar.getRating();
            MojiLog.debug(logTag, "mSaveRating:" + commentRating);
            new SendCmtTask().execute();
        } else {
            Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT).show();
        }
    }

    private void reloadAll() {
        // Rebuilds the list and its header before the three tasks rerun; the comment list starts
        // empty again because the token is not reset here.
        resetListView();
        new GetDetailTask().execute();
        new GetRelativeAppTask().execute();
        MojiLog.debug("chao", "refreshALl");
        new GetCommentsTask().execute();
    }

    @Override
    public void onClick(View v) {
        // Only the three related-app icons carry an AppInfo tag, set in bindRelatedApps; the other
        // cases ignore appInfo.
        AppInfo appInfo = (AppInfo) v.getTag();

        switch (v.getId()) {
        case R.id.layout_appstore_refresh:
            refreshLayout.setVisibility(View.GONE);
            loadLayout.setVisibility(View.VISIBLE);
            reloadAll();
            break;

        case R.id.btn_reply_cancle:
            // Cancelling a reply brings back the rating row and clears the selected comment in the
            // wrapper.
            ratingLayout.setVisibility(View.VISIBLE);
            replyBarLayout.setVisibility(View.GONE);
            commentListWrap.clearSelection();
            break;

        case R.id.btn_rating_cancle:
            ratingLayout.setVisibility(View.GONE);
            adjustCommentFooter();
            break;

        case R.id.emoticonBtn:
            // The emoji panel toggles only when Gl allows commenting.
            if (Gl.isCommentAllowed()) {
                if (emoticonShown) {
                    toggleEmoticon(false);
                } else {
                    toggleEmoticon(true);
                }
            }
            break;

        case R.id.appstore_detail_edit_comment:
            if (Gl.isCommentAllowed()) {
                toggleEmoticon(false);
            }
            break;

        case R.id.appstore_detail_send_comment_btn:
            if (Gl.isLoggedIn()) {
                // Same condition as updateCommentState: the panel and keyboard are closed before
                // sending, and other states only show the not-allowed toast.
                if (softState == 1 || softState == 3) {
                    emoticonFragment.setPanelVisibility(View.GONE);
                    inputMethodManager.hideSoftInputFromWindow(commentEdit.getApplicationWindowToken(), 0);
                    emoticonButton.setBackgroundResource(R.drawable.add_emotion);
                    sendComment();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.skin_prompt_not_comment), Toast.LENGTH_SHORT).show();
                }
            }
            break;

        case R.id.app_detail_download:
            handleDownloadClick();
            break;

        case R.id.riv_appstore_first_icon:
        case R.id.riv_appstore_second_icon:
        case R.id.riv_appstore_third_icon:
            // Opens a new detail page for the tapped related app, with the current app id passed
            // as its fromAppId and a download category of -1.
            if (appInfo != null) {
                Intent intent = new Intent(AppStoreDetailActivity.this, AppStoreDetailActivity.class);
                intent.putExtra("appid", appInfo.getAppid());
                intent.putExtra("appName", appInfo.getName());
                intent.putExtra("fromAppId", appId);
                intent.putExtra("downLoadCategory", -1);
                intent.putExtra("formRelativeApp", true);
                startActivity(intent);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading indicators are hidden as the activity goes away.
        if (loadLayout.getVisibility() == View.VISIBLE) {
            loadLayout.setVisibility(View.GONE);
        }
        if (headerLoadLayout.getVisibility() == View.VISIBLE) {
            headerLoadLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean canHandled = false;
        MojiLog.verbose(logTag, " onKeyDown ");
        // With the emoji panel open, back closes the panel instead of being passed to the
        // superclass, and the method returns false.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && emoticonShown) {
            this.emoticonFragment.setPanelVisibility(View.GONE);
            emoticonButton.setBackgroundResource(R.drawable.add_emotion);
            emoticonShown = false;
        } else {
            canHandled = super.onKeyDown(keyCode, event);
        }

        return canHandled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MojiLog.debug(logTag, "OnResume");
        updateLoginState();
        // Install state may have changed while the activity was paused, so the state and softState
        // are re-read before the button, comment controls and footer are redrawn.
        if (detailInfo != null) {
            detailInfo.refreshState(this);
            softState = detailInfo.getSoftstate();
            updateDownloadButton();
        }

        updateCommentState();
        adjustCommentFooter();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last row is visible when first plus visible reaches total, e.g. 5 + 6 >= 11.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            // reach bottom;
            scrolledToEnd = true;
            MojiLog.debug("chao", "OnScroll");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!commentsEnd) {
            if (comments != null && !comments.isEmpty()) {
                // Loads the next page only after scrolling stops at the bottom, with at least one
                // page already loaded and no request in flight.
                if (scrolledToEnd && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loadingComments) {
                    new GetCommentsTask().execute();
                    MojiLog.debug("chao", "stateChange");
                }
            }
        }
    }

    @Override
    public void onPackageRemoved() {
        if (detailInfo != null) {
            detailInfo.refreshState(this);
            updateDownloadButton();
        }
    }

    @Override
    public void onDownloadFinish() {
        if (detailInfo != null) {
            detailInfo.refreshState(this);
            updateDownloadButton();
        }

        updateCommentState();
        adjustCommentFooter();
    }

    @Override
    public void onDownloading() {
        if (detailInfo != null) {
            detailInfo.refreshState(this);
            updateDownloadButton();
        }
    }

    @Override
    public void onPackageChanged() {
        if (detailInfo != null) {
            detailInfo.refreshState(this);
            updateDownloadButton();
        }
    }

    protected void updateDownloadButton() {
        // Maps the resolved state to the button: 5 install, 4 downloading and disabled, 3 update,
        // 1 open, 2 download; any other value leaves the button unchanged.
        int chState = resolveDetailState(detailInfo);

        if (chState == 5) {
            downloadButton.setText(ResUtil.getStringById(R.string.install));
            downloadButton.setClickable(true);
            downloadButton.setEnabled(true);
            downloadButton.setBackgroundResource(R.drawable.common_btn_blue_selector);
        } else if (chState == 4) {
            downloadButton.setText(ResUtil.getStringById(R.string.app_downloading));
            // The button is disabled during a download, so handleDownloadClick's toast for state 4
            // is reached only when stored and resolved states disagree.
            downloadButton.setClickable(false);
            downloadButton.setEnabled(false);
            downloadButton.setBackgroundResource(R.drawable.common_btn_gray);
        } else if (chState == 3) {
            downloadButton.setText(ResUtil.getStringById(R.string.updated_only));
            downloadButton.setClickable(true);
            downloadButton.setEnabled(true);
            downloadButton.setBackgroundResource(R.drawable.appstore_btn_red_selector);
        } else if (chState == 1) {
            downloadButton.setText(ResUtil.getStringById(R.string.open));
            downloadButton.setClickable(true);
            downloadButton.setEnabled(true);
            downloadButton.setBackgroundResource(R.drawable.common_btn_blue_selector);
        } else if (chState == 2) {
            downloadButton.setText(ResUtil.getStringById(R.string.download));
            downloadButton.setClickable(true);
            downloadButton.setEnabled(true);
            downloadButton.setBackgroundResource(R.drawable.common_btn_green_selector);
        }
    }

    protected void bindDownloadNum(AppDetailInfo detailInfo) {
        String downLoadNum = detailInfo.getDownload();
        try {
            if (downLoadNum != null) {
                int downNum = Integer.parseInt(downLoadNum);
                // Counts of 10000 or more are divided in integer arithmetic before widening, so
                // 25000 shows as 2.0 followed by the 万 suffix; 9999 shows as typed followed by 次.
                if (downNum >= 10000) {
                    float downNums = downNum / 10000;
                    if ((downloadNumView != null) && !"".equals(downloadNumView)) {
                        downloadNumView.setText(getResources().getString(R.string.skin_download_num) + downNums + "万");
                    }

                } else {
                    if ((downloadNumView != null) && !"".equals(downloadNumView)) {
                        downloadNumView.setText(getResources().getString(R.string.skin_download_num) + downLoadNum + "次");
                    }
                }

            }
            // A non-numeric count throws before this line, so the view keeps its previous
            // visibility.
            downloadNumView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            MojiLog.debug(logTag, e.getMessage());
        }
    }

    protected void updateLoginState() {
        // Logged-in users get the input controls; everyone else sees only the login button.
        if (Gl.isLoggedIn()) {
            emoticonButton.setVisibility(View.VISIBLE);
            commentEdit.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
        } else {
            emoticonButton.setVisibility(View.GONE);
            commentEdit.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        }
    }

    public void toggleEmoticon(boolean show) {
        // The panel and keyboard are mutually exclusive: showing the panel hides the keyboard, and
        // hiding it focuses the field and brings the keyboard back; emoticonShown records which is
        // up.
        if (show) {
            emoticonFragment.setPanelVisibility(View.VISIBLE);
            inputMethodManager.hideSoftInputFromWindow(commentEdit.getApplicationWindowToken(), 0);
            emoticonButton.setBackgroundResource(R.drawable.add_words);
            emoticonShown = true;
        } else {
            emoticonFragment.setPanelVisibility(View.GONE);
            commentEdit.requestFocus();
            inputMethodManager.showSoftInput(commentEdit, 0);
            emoticonButton.setBackgroundResource(R.drawable.add_emotion);
            emoticonShown = false;
        }
    }

    protected void showSendResult(int code) {
        String tip = null;

        switch (code) {
        // On success the rating row is closed, the field is cleared and pagination restarts from
        // the first page, which GetCommentsTask clears before appending.
        case 0:
            tip = ResUtil.getStringById(R.string.toast_send_comment_ok);
            ratingLayout.setVisibility(View.GONE);
            commentEdit.setText("");
            commentToken = "0000-00-00";
            commentsEnd = false;
            MojiLog.debug("chao", "setValid");
            // reload comments;
            new GetCommentsTask().execute();
            break;
        case 30:
            tip = ResUtil.getStringById(R.string.valid_toast_user_closed);
            break;
        case 40:
            tip = ResUtil.getStringById(R.string.valid_toast_user_forbid);
            break;
        case 5:
            tip = ResUtil.getStringById(R.string.appstore_detail_rating_tips);
            break;
        case 2:
            tip = ResUtil.getStringById(R.string.valid_toast_recomment);
            break;
        case 3:
            tip = ResUtil.getStringById(R.string.valid_toast_no_app);
            break;
        // Any unlisted code, including 1, shows the generic failure toast.
        default:
            tip = getString(R.string.toast_send_comment_fail);
            break;
        }

        Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enables the send button for any non-empty text; trimming and length checks happen in
        // sendComment.
        if (s.length() > 0) {
            sendButton.setClickable(true);
            sendButton.setEnabled(true);
            sendButton.setBackgroundResource(R.drawable.common_btn_corner_blue_selector);
        } else {
            sendButton.setClickable(false);
            sendButton.setEnabled(false);
            sendButton.setBackgroundResource(R.drawable.liveview_comment_gray_btn);
        }
    }

}
