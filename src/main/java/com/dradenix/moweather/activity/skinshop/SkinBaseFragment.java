/*
 * Shows skins in a two-column waterfall that loads more items as the user scrolls, and moves each
 * item's button through download, unzip, install and apply. Subclasses supply the banner and each
 * page of SkinSDInfo through loadSkinList, which LoadSkinTask runs off the main thread before
 * addSkinItem puts each item into the column with the smallest estimated height. Button labels
 * come from SkinUtil.getSkinState checked against skinDirList, a cached list of installed skin
 * folders that is re-read on resume, after a download and on each SkinshopEvent. Downloads run as
 * DownloadAsyncTask instances kept in downloadTasks by skin id, so a click on any view of the same
 * skin can find and cancel a running one. ApplySkinTask applies a skin and moves the in-use look
 * to the new button through usingButton.
 */
package com.dradenix.moweather.activity.skinshop;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.liveview.BitmapCache;
import com.dradenix.moweather.activity.liveview.LazyScrollView;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.event.SkinshopEvent;
import com.dradenix.moweather.data.skin.SkinSDInfo;
import com.dradenix.moweather.data.skin.SkinUtil;
import com.dradenix.moweather.fragment.BaseFragment;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.CDialogManager;
import com.dradenix.moweather.util.FileUtil;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.liveview.RemoteImageView;
import com.dradenix.moweather.widget.WidgetManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.conn.ClientConnectionManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * 皮肤Fragment的基类
 */
public abstract class SkinBaseFragment extends BaseFragment {
    
    
    private static final String TAG = SkinBaseFragment.class.getSimpleName();
    private static int sLoadVersion = 1;
    /**
     * The page load most recently started by loadNextPage; onDestroy cancels it, and its
     * onPostExecute then returns before touching any view.
     */
    private LoadSkinTask loadTask;
    /**
     * Set in onDestroy and read by DownloadAsyncTask: the background step skips the download once
     * it is set, and onPostExecute then skips all UI updates.
     */
    private boolean destroyed;

    /* 标签类型 */
    public enum SkinState {
        /* 收费 */
        price,
        /* 免费 */
        free,
        /* 下载 */
        download,
        /* 下载中 */
        downloading,
        /* 正在使用 */
        useing,
        /* 应用 */
        apply,
        /**
         * end has no branch in updateButtonState or in SkinDownloadClickListener, so a skin in
         * this state leaves its button unchanged and its clicks do nothing.
         */
        end
    }
    
    /**
     * Assigned only in LoadSkinTask.onPostExecute when skinSource is "online", just before that
     * page's items are built; while it is null, createSkinItemView hides the "new" badge.
     */
    private SkinSelectorActivity selectorActivity;
    /**
     * Compared against "online", "SkinSearchFragment" and the simple name of SkinLocalFragment to
     * choose the statistics tag, the empty-result text, the image source, the badge and which
     * detail screen an item opens.
     */
    protected String skinSource = "";

    protected LazyScrollView scrollView;
    protected LinearLayout waterfallContainer;
    private LayoutInflater inflater;
    /**
     * One vertical LinearLayout per column, left to right, filled by addSkinItem;
     * refreshSkinStates and onScrollStop walk every child of each.
     */
    protected ArrayList<LinearLayout> columns;
    protected DisplayMetrics displayMetrics;

    protected int itemWidth;
    /**
     * Running total of estimated item heights per column, taken from calcItemHeight rather than
     * measured from views; it picks the column for each new item and decides when scrolling needs
     * another page.
     */
    protected int[] columnHeights;
    /**
     * Read in onCreate to size columnHeights, so a subclass that changes it must do so before
     * onCreate runs; createColumns, resetList and the scroll handler all loop up to it.
     */
    protected int columnCount = 2;

    /**
     * The window moves after each non-empty page: 1–10 becomes 11–21, then 22–32. pageStart still
     * at 1 means no page has arrived, which loadNextPage uses to skip the bottom spinner.
     */
    protected int pageStart = 1;
    protected int pageEnd = 10;

    /**
     * Raised as soon as LoadSkinTask is executed and lowered in its onPostExecute; loadNextPage
     * starts nothing while it is set.
     */
    protected boolean loading;

    /**
     * A page shorter than this sets reachedEnd; for example, 7 results with pageSize 10 stop
     * further paging.
     */
    protected int pageSize = 10;
    /**
     * Once set, neither onBottomReached nor onScrollStop asks for another page.
     */
    protected boolean reachedEnd = false;
    /**
     * Set by the skin selector's tabs: their buttons are re-read each time the tab is shown.
     */
    protected boolean needRefresh;

    protected float density;

    /**
     * Collects each item with an author from every page loaded so far, in arrival order.
     */
    protected ArrayList<SkinSDInfo> skinInfos = new ArrayList<SkinSDInfo>();

    protected LinearLayout bottomProgress;
    protected LinearLayout bannerContainer;

    /**
     * The full-screen loading panel, shown from initListeners or a refresh click until a
     * LoadSkinTask finishes.
     */
    protected LinearLayout loadLayout;
    private View bannerView;
    /**
     * Text for the refresh panel when the first page load returns null; LoadSkinTask picks it
     * according to skinSource.
     */
    protected int notifyTextRes = R.string.sns_notify_refresh;
    private LinearLayout refreshLayout;
    private TextView notifyText;

    /**
     * Installed skin folder names from SkinUtil.getSkinDirList, passed to getSkinState; a cached
     * copy re-read in initListeners, refreshSkinStates and after each download.
     */
    protected List<String> skinDirList = null;
    
    public SkinBaseFragment(){
    }
    
    /**
     * Stores the tag that the skinSource comparisons use; the no-argument constructor leaves it
     * empty.
     */
    public SkinBaseFragment(String skinSource2) {
        skinSource = skinSource2;
    }

    /**
     * Raised in DownloadAsyncTask.onPreExecute and lowered in finishDownload and onPostExecute.
     */
    protected AtomicInteger pendingTasks = new AtomicInteger();
    
    /**
     * Set to 1 when any download starts and back to 0 when one finishes; shared by all downloads
     * and passed to SkinDetailActivity as "isDownLoading".
     */
    private int downloadingFlag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MojiLog.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Display size and density are read here because createColumns, calcItemHeight and the
        // scroll handler all use them later.
        displayMetrics = getResources().getDisplayMetrics();
        density = getResources().getDisplayMetrics().density;
        columnHeights = new int[columnCount];
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Re-reading install state on resume lets button labels follow installs or applies done
        // while another screen was in front.
        refreshSkinStates();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Kept because createSkinItemView inflates item views long after this method returns.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.activity_skin_base_fragment, null, true);
        // Views are found before the columns are built, since createColumns adds them to
        // waterfallContainer; initListeners runs last because it starts the first page load that
        // fills those columns.
        findViews(view);
        createColumns();
        bannerView = createBannerView();
        if(bannerView != null) {
            bannerContainer.addView(bannerView);
        }
        initListeners();
        // The guard avoids a second registration when the view is created again for the same
        // fragment; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    /**
     * May return null, in which case no banner is added and a refresh click skips onEmptyClick.
     */
    protected abstract View createBannerView();

    @Override
    public void onDestroy() {
        // Set before cancelling so that a download whose background step is still running sees it.
        this.destroyed = true;
        if(this.loadTask != null){
            this.loadTask.cancel(true);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    /**
     * Empties every column and returns to the first-page window 1–10 with zero heights, so the
     * next page is laid out from the top; skinInfos and reachedEnd are left as they are.
     */
    public void resetList() {
        for (LinearLayout column : columns) {
            column.removeAllViews();
        }
        pageStart = 1;
        pageEnd = 10;
        for (int i = 0; i < columnCount; i++) {
            columnHeights[i] = 0;
        }
    }
    
    /**
     * Clearing comes first so the new page is placed into empty columns with zero heights.
     */
    public void reload() {
        resetList();
        loadNextPage();
    }

    /**
     * Does nothing unless needRefresh is set; otherwise it re-reads install state for every
     * visible button.
     */
    public void refresh() {
        if (needRefresh) {
            refreshSkinStates();
        }
    }

    /**
     * Hook run after a refresh click while the banner is hidden; empty here.
     */
    protected void onEmptyClick() {
        
    }
    
    private void initListeners() {
        // The installed list is read before the first page so the first updateButtonState calls
        // see current state.
        skinDirList = SkinUtil.getSkinDirList();
        loadLayout.setVisibility(View.VISIBLE);
        // The refresh panel appears only after a failed first load; clicking it swaps back to the
        // loading panel and starts over from page one.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.setVisibility(View.GONE);
                loadLayout.setVisibility(View.VISIBLE);
                reload();
                if (bannerView != null){
                    if (bannerView.getVisibility() == View.GONE){
                        onEmptyClick();
                    }
                }
            }
        });
        // The first page is requested here, before the scroll listener exists, so it does not wait
        // for any scroll event.
        loadNextPage();
        
        // Captured once; onSizeChanged2 asks it for a new layout.
        final LinearLayout lastColumn = columns.get(columnCount - 1);
        this.scrollView.bindContent();
        this.scrollView.setOnScrollListener(new LazyScrollView.OnScrollListener() {
            
            @Override
            public void onTopReached() {
                
            }
            
            @Override
            public void onTouchMove(MotionEvent ev) {
            }
            
            @Override
            public void onScrolled(int dx, int dy, int finalX, int finalY) {
            }
            
            @Override
            public void onBottomReached() {
                // onLoadMore runs only when no page is in flight; the loadNextPage call that
                // follows is ignored by its own guard in the other case.
                if (!reachedEnd) {
                    if (!loading) {
                        SkinBaseFragment.this.onLoadMore();
                    }
                    loadNextPage();
                }
            }
            
            @Override
            public void onLoadStart() {
                
            }
            
            @Override
            public void onSizeChanged2() {
                lastColumn.requestLayout();
            }
            
            @Override
            public void onScrollReset() {
                
            }
            
            @Override
            public void onScrollStop() {
                int screenHeight = UiUtil.getScreenHeight();
                // The check window is the visible area stretched by one screen height above and
                // below. For example, at scrollY 3000 with a 1920-px screen and an 1800-px tall
                // scroll view, items overlapping 1080 to 6720 load their image.
                Rect scrollBounds = new Rect(scrollView.getScrollX(), scrollView.getScrollY() - screenHeight, scrollView.getScrollX()
                        + scrollView.getWidth(), scrollView.getScrollY() + scrollView.getHeight() + screenHeight);
                for (int i = 0; i < columnCount; i++) {
                    LinearLayout parentLayout = columns.get(i);
                    for (int j = 0; j < parentLayout.getChildCount(); j++) {
                        Rect targetBounds = new Rect();
                        View child = parentLayout.getChildAt(j);
                        if (child != null) {
                            child.getHitRect(targetBounds);
                            // Each column child is expected to be a view from createSkinItemView
                            // holding a RemoteImageView with this id.
                            RemoteImageView rv = (RemoteImageView) child.findViewById(R.id.skin_remote_image);
                            if (Rect.intersects(scrollBounds, targetBounds)) {
                                rv.loadImage();
                            } else {
                                // Items outside the window stop loading, show a blank drawable and
                                // drop their bitmap from BitmapCache, so cached images stay
                                // limited to those near the screen.
                                rv.cancelLoad();
                                rv.setImageResource(R.drawable.clear);
                                BitmapCache.getInstance().remove(rv.getUrl());
                            }
                        }
                    }
                }
                
                // Another page is requested when less than two screen heights of the tallest
                // column, by estimated height, remain below the scroll position. For example, a
                // 5000 column at scrollY 1500 on a 1920-px screen gives 3500 < 3840, so a page
                // loads.
                if ((columnHeights[indexOfMax(columnHeights)] - scrollView.getScrollY()) < displayMetrics.heightPixels * 2) {
                    if (!reachedEnd && !loading) {
                        loadNextPage();
                    }
                }
            }
            
            @Override
            public void onTouchDown(MotionEvent ev) {
            }

        });
    }

    /**
     * Hook run from onBottomReached before a page is requested; empty here.
     */
    protected void onLoadMore() {
        
    }

    /**
     * Returns the index of the largest value, the first one on ties; for {900, 900} it returns 0.
     */
    private int indexOfMax(int[] array) {
        int max = 0;
        int count = array.length;
        for (int i = 1; i < count; i++) {
            if (array[i] > array[max]) {
                max = i;
            }
        }
        return max;
    }
    
    protected void loadNextPage() {
        if (!loading) {
            // The bottom spinner appears only for later pages; the first load uses loadLayout
            // instead.
            if(pageStart != 1){
                showProgress();
            }
            // A new task each time, since an AsyncTask instance can run only once; loadTask keeps
            // the latest for onDestroy.
            loadTask = new LoadSkinTask();
            loadTask.execute(new Boolean[0]);
        }
    }

   
    
    public void showProgress() {
        bottomProgress.setVisibility(View.VISIBLE);
    }
    
    protected void hideProgress() {
        bottomProgress.setVisibility(View.INVISIBLE);
    }
    
    /**
     * 初始化页面组件
     */
    private void findViews(View view) {
        scrollView = (LazyScrollView) view.findViewById(R.id.skin_waterfall_scroll);
        waterfallContainer = (LinearLayout) view.findViewById(R.id.skin_waterfall_container);
        bottomProgress = (LinearLayout) view.findViewById(R.id.skin_bottom_progress);
        bannerContainer = (LinearLayout) view.findViewById(R.id.layout_banner_container);
        loadLayout = (LinearLayout) view.findViewById(R.id.layout_load);
        refreshLayout = (LinearLayout) view.findViewById(R.id.layout_skin_refresh);
        // Looked up inside refreshLayout rather than the root view.
        notifyText = (TextView) refreshLayout.findViewById(R.id.tv_notify_text);
    }

    protected void createColumns() {
        columns = new ArrayList<LinearLayout>();
        for (int i = 0; i < columnCount; i++) {
            LinearLayout layout = new LinearLayout(getActivity());
            // Each column gets an equal share of the screen width minus 10dp. For example, 1080 px
            // at density 3 gives (1080 − 30) / 2 = 525 px per column.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ((displayMetrics.widthPixels - 10 * ResUtil.getDensity()) / columnCount), LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 2.5dp inner padding goes on the side facing the neighbour: right for the first
            // column, left for the rest; at density 3, Math.round(7.5) makes each side 8 px.
            if (i == 0) {
                layout.setPadding(0, 0, (int) Math.round(2.5 * density), 0);
            } else {
                layout.setPadding((int) Math.round(2.5 * density), 0, 0, 0);
            }
            // Recomputed the same on each pass, leaving 15dp in all; with the same screen,
            // floor((1080 − 45) / 2) = 517 px.
            itemWidth = (int) Math.floor((displayMetrics.widthPixels - Math.ceil(15 * ResUtil.getDensity())) / columnCount);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(params);
            columns.add(i, layout);
            waterfallContainer.addView(layout);
        }
    }

    /**
     * Returns the index of the smallest value, the first on ties, so with equal heights a new item
     * goes into the left column.
     */
    protected int indexOfMin(int[] array) {
        int min = 0;
        int count = array.length;
        for (int i = 1; i < count; i++) {
            if (array[i] < array[min]) {
                min = i;
            }
        }
        return min;
    }
    
    /**
     * 皮肤Fragment下载按钮的点击事件处理
     * 
     */
    private class SkinDownloadClickListener implements View.OnClickListener {
        private SkinSDInfo skinInfo;
        private Button button;
        /**
         * The task this listener started last; downloadTasks is also checked, since a task for the
         * same skin may have been started from another view of it.
         */
        private DownloadAsyncTask downloadTask;
        private ProgressBar progressBar;
        private FrameLayout frameLayout;
        private TextView percentText;

        public SkinDownloadClickListener(SkinSDInfo skinInfo, Button button,ProgressBar progressBar,FrameLayout frameLayout,TextView percentText) {
            this.skinInfo = skinInfo;
            this.button = button;
            this.progressBar = progressBar;
            this.frameLayout = frameLayout;
            this.percentText = percentText;
        }

        @Override
        public void onClick(View v) {
            
            if(!Util.canClick()){
                return;
            }
            
            // The action follows the state at click time; price and useing have no branch, so
            // clicks in those states do nothing.
            SkinState s = getSkinState(this.skinInfo, skinDirList);
            switch (s) {
            case apply:
                // Applying also goes ahead for the default skin or a skin with a known folder
                // name, even when SkinUtil.existsSkin finds no folder for its id.
                if (SkinUtil.existsSkin(this.skinInfo.getId(), skinDirList) || SkinUtil.isDefaultSkin(this.skinInfo) || this.skinInfo.getDirPathName() != null) {
                    StatUtil.reportTag(STAT_TAG.skin_apply);
                    new ApplySkinTask(this.skinInfo, this.button).execute();
                }
                break;
            // 正在下载的话，点击取消
            case downloading:
                // Both this listener's task and the one stored under this id are stopped;
                // cancelled is set first because the download callbacks and the unzip loop check
                // it.
                if (this.downloadTask != null && !this.downloadTask.cancelled) {
                    this.downloadTask.cancelled = true;
                    this.downloadTask.cancel(true);
                }
                DownloadAsyncTask downloadAsyncTask = downloadTasks.get(Util.toKey(skinInfo.getId()));
                if (downloadAsyncTask != null && !downloadAsyncTask.cancelled) {
                    downloadAsyncTask.cancelled = true;
                    downloadAsyncTask.cancel(true);
                }
                break;
            case free:
            case download:
                // A second click while this listener's own task is running is ignored.
                if(this.downloadTask != null && this.downloadTask.running){
                    return;
                }
                if("online".equals(skinSource)){
                    StatUtil.reportTag(STAT_TAG.skin_online_download);
                }
                // The hook runs before the duplicate and network checks, so it fires even when no
                // download starts.
                onSkinDownloadStart();

                // Keyed through Util.toKey, like the puts and removes elsewhere.
                DownloadAsyncTask downloadAsyncTask1 = downloadTasks.get(Util.toKey(skinInfo.getId()));
                if (downloadAsyncTask1 != null) {
                    /* 正在下载，不重复下载 */
                    if (downloadAsyncTask1.running) {
                        return;
                    }
                }
                // 没有联网提示
                if (!Util.isNetworkAvailable(getActivity())) {
                    // Without a network the click only shows this toast; no task is created or
                    // stored.
                    Toast.makeText(getActivity(), R.string.network_exception, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The task registers its cancel receiver in its constructor, so it listens for
                // cancel broadcasts from here on; storing it lets other clicks and
                // onActivityResult find it.
                this.downloadTask = new DownloadAsyncTask(skinInfo, button, progressBar, frameLayout, percentText);
                downloadTasks.put(Util.toKey(skinInfo.getId()), this.downloadTask);
                this.downloadTask.execute(new String[0]);
                break;
            }

           

        }
    }

    private class SkinItemClickListener implements View.OnClickListener {

        private SkinSDInfo skinInfo;

        public SkinItemClickListener(SkinSDInfo skinInfo) {
            this.skinInfo = skinInfo;
        }

        @Override
        public void onClick(View v) {
            // Installed skins open SkinDownloadDetailActivity with their folder name; all others
            // open SkinDetailActivity with the comment count and the shared download flag.
            if (skinSource.equals(SkinLocalFragment.class.getSimpleName())) { // 已安装
                Intent intent = new Intent(getActivity(), SkinDownloadDetailActivity.class);
                intent.putExtra("skinInfo", skinInfo);
                intent.putExtra("dirPathName", skinInfo.getDirPathName());
                // Results return through onActivityResult, which acts only on request code 4.
                startActivityForResult(intent, SkinLocalFragment.REQUEST_CODE_DETAIL);
                Gl.onSkinDetailOpened();
            } else { // 未安装
                Intent intent = new Intent(getActivity(), SkinDetailActivity.class);
                intent.putExtra("detailInfo", skinInfo);
                intent.putExtra("commentNum", skinInfo.getCommentsNum());
                intent.putExtra("isDownLoading", downloadingFlag);
                startActivityForResult(intent, 2);
                
                // Called right after opening the detail screen for a skin that is not installed,
                // whether or not anything was applied.
                onSkinApplied();
            }
        }
    }
    
    /**
     * Hook, empty here; called from SkinItemClickListener for items that are not local.
     */
    protected void onSkinApplied(){
        
    }
    
    /**
     * Hook, empty here; called at the start of a download click.
     */
    protected void onSkinDownloadStart(){
        
    }

    /**
     * 创建皮肤Item
     */
    public View createSkinItemView(final SkinSDInfo skinInfo) {
        // Uses the inflater saved in onCreateView, so items can be built only after the view
        // exists.
        View view = inflater.inflate(R.layout.item_skin_discovery, null);
        LinearLayout widgetTypeLayout = (LinearLayout) view.findViewById(R.id.dis_widget_type_layout);
        ImageView type1 = (ImageView) view.findViewById(R.id.dis_widget_type1);
        ImageView type2 = (ImageView) view.findViewById(R.id.dis_widget_type2);
        ImageView type3 = (ImageView) view.findViewById(R.id.dis_widget_type3);
        ImageView type4 = (ImageView) view.findViewById(R.id.dis_widget_type4);

        // 设置小部件显示字段
        widgetTypeLayout.setVisibility(View.VISIBLE);
        // Resource 0 clears each icon so only the sizes listed for this skin show.
        type1.setImageResource(0);
        type2.setImageResource(0);
        type3.setImageResource(0);
        type4.setImageResource(0);
        String showTypeArray = skinInfo.getShowType();

        if (showTypeArray != null && !showTypeArray.equals("")) {
            // Split on commas with no trimming, so the list must hold exact tokens; "4X1,5X2"
            // shows the first and fourth icons.
            List<String> showTypeList = Arrays.asList(showTypeArray.split(","));
            if (showTypeList.contains("4X1")) {
                type1.setImageResource(R.drawable.type_4x1);
            }
            if (showTypeList.contains("4X2")) {
                type2.setImageResource(R.drawable.type_4x2);
            }
            if (showTypeList.contains("5X1")) {
                type3.setImageResource(R.drawable.type_5x1);
            }
            if (showTypeList.contains("5X2")) {
                type4.setImageResource(R.drawable.type_5x2);
            }
        } else {
            widgetTypeLayout.setVisibility(View.GONE);
        }

        // 状态按钮
        updateButtonState(view, skinInfo);

        // Continuing the 517-px example at density 3, the image width is 517 − 45 = 472 px.
        int width = this.itemWidth - (int) Math.ceil(15 * ResUtil.getDensity());

        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.skin_download_layout);
        // Brought to the front so the download overlay draws above the image.
        frameLayout.bringToFront();
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.skin_download_progressbar);

        TextView percentText = (TextView) view.findViewById(R.id.skin_download_precent);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        // Overlay height is the icon scaled to this width plus 40dp. For example, a 300×400 icon
        // at 472 px wide gives 629 + 120 = 749 px. Without both sizes the icon is taken as
        // square.
        if (!TextUtils.isEmpty(skinInfo.getSkinIconWidth()) && !TextUtils.isEmpty(skinInfo.getSkinIconHeight())) {
            layoutParams.height = (int) (width / Float.parseFloat(skinInfo.getSkinIconWidth())
                    * Float.parseFloat(skinInfo.getSkinIconHeight()) + 40 * ResUtil.getDensity());
        } else {
            layoutParams.height = (int) (width + 40 * ResUtil.getDensity());
        }
        frameLayout.setLayoutParams(layoutParams);

        Button downloadBtn = (Button) view.findViewById(R.id.skin_discovery_skin_button);
        downloadBtn.setOnClickListener(new SkinDownloadClickListener(skinInfo, downloadBtn, progressBar, frameLayout, percentText));

        TextView skinName = (TextView) view.findViewById(R.id.skin_discovery_skinname);
        skinName.setText(skinInfo.getName());

        RemoteImageView iv = (RemoteImageView) view.findViewById(R.id.skin_remote_image);
        String url = skinInfo.getSkinIconAddress();
        // The tag keeps the icon address even when a different URL is set below.
        iv.setTag(url);

        iv.setWidth(width);
        int height = width;
        // Height keeps the icon's aspect ratio when both sizes are given, so a 600×300 icon at 472
        // px wide is 236 px tall; without them the image is square.
        if (!TextUtils.isEmpty(skinInfo.getSkinIconWidth()) && !TextUtils.isEmpty(skinInfo.getSkinIconHeight())) {
            height = (int) (width * Float.parseFloat(skinInfo.getSkinIconHeight()) / Float.parseFloat(skinInfo.getSkinIconWidth()));
        }
        
        iv.setHeight(height);

        RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        rLayoutParams.width = width;
        rLayoutParams.height = height;
        iv.setLayoutParams(rLayoutParams);
        // The default skin is recognised by its name matching the skin_default string, not by its
        // id.
        if (ResUtil.getStringById(R.string.skin_default).equals(skinInfo.getName())) {
            iv.setUrl(RemoteImageView.DEFAULT_SKIN_URL);
        } else {
            // Installed skins load their picture through the disk-cache prefix plus getImageUrl;
            // others use the icon address.
            if(SkinLocalFragment.class.getSimpleName().equals(skinSource)) {
                iv.setUrl(RemoteImageView.DISK_CACHE_PREFIX + skinInfo.getImageUrl());
            } else {
                iv.setUrl(url);
            }
        }
       

        iv.setShowFrame(true);
        iv.setFrameResource(R.drawable.skin_icon_bg);
        iv.loadImage();
        iv.setFadeIn(true);
        iv.setCacheEnabled(true);
        FrameLayout skinOnlineNewlayout = (FrameLayout) view.findViewById(R.id.skin_online_new);
        // The badge needs a source other than local, a selector activity with isRead set and a
        // skin id above readedId; id 120 against readedId 115 shows it. The id must parse as an
        // integer here.
        if(!skinSource.equals(SkinLocalFragment.class.getSimpleName()) && selectorActivity != null
                && selectorActivity.isRead && Integer.parseInt(skinInfo.getId()) > selectorActivity.readedId) {
            skinOnlineNewlayout.setVisibility(View.VISIBLE);
        } else {
            skinOnlineNewlayout.setVisibility(View.GONE);
        }
        view.setOnClickListener(new SkinItemClickListener(skinInfo));
        return view;
    }

    /**
     * 刷新皮肤的标签状态
     */
    public void refreshSkinStates() {
        // The installed list is re-read first so each button is judged against the current
        // folders.
        skinDirList = SkinUtil.getSkinDirList();
        for (int i = 0; i < columnCount; i++) {
            LinearLayout parentLayout = columns.get(i);
            for (int j = 0; j < parentLayout.getChildCount(); j++) {
                View view = parentLayout.getChildAt(j);
                // Each button carries its SkinSDInfo as the tag set by updateButtonState; buttons
                // without one are skipped.
                Button btn = (Button) view.findViewById(R.id.skin_discovery_skin_button);
                Object tag = btn.getTag();
                if (tag != null && tag instanceof SkinSDInfo) {
                    SkinSDInfo skinSDInfo = (SkinSDInfo) tag;
                    updateButtonState(view, skinSDInfo);
                }
            }
        }
    }

    protected void updateButtonState(View selfView, SkinSDInfo skinInfo) {
        Button btn = (Button) selfView.findViewById(R.id.skin_discovery_skin_button);
        // The tag lets refreshSkinStates rebuild this state later from the button alone.
        btn.setTag(skinInfo);
        SkinState state = getSkinState(skinInfo, skinDirList);
        switch (state) {
        case useing:
            btn.setText(R.string.skin_is_using);
            btn.setClickable(false);
            btn.setBackgroundResource(R.drawable.common_btn_gray);
            // The button shown as in use is remembered so a later apply can turn it back into an
            // apply button.
            usingButton = btn;
            break;
        case apply:
            btn.setText(R.string.apply_btn);
            btn.setClickable(true);
            btn.setBackgroundResource(R.drawable.common_btn_blue_selector);
            break;
        case downloading:
            // Only text and background change here; clickable and enabled flags are left as they
            // were.
            btn.setText(R.string.cancel);
            btn.setBackgroundResource(R.drawable.common_btn_red_selector);
            break;
        // The label is the price followed by the pay_mo_bi string.
        case price:
            btn.setText(skinInfo.getPrice() + ResUtil.getStringById(R.string.pay_mo_bi));
            btn.setClickable(true);
            btn.setEnabled(true);
            btn.setBackgroundResource(R.drawable.common_btn_green_selector);
            break;
        case free:
            btn.setText(R.string.pay_free);
            btn.setClickable(true);
            btn.setEnabled(true);
            btn.setBackgroundResource(R.drawable.common_btn_green_selector);
            break;
        case download:
            btn.setText(R.string.download);
            btn.setClickable(true);
            btn.setEnabled(true);
            btn.setBackgroundResource(R.drawable.common_btn_green_selector);
            break;
        default:
            break;
        }
    }

    /**
     * Overridable point for the state that every button and click decision uses; by default it
     * defers to SkinUtil.
     */
    protected SkinState getSkinState(SkinSDInfo skinInfo, List<String> skinDirList) {
        return SkinUtil.getSkinState(skinInfo, skinDirList);
    }
    
    /**
     * 应用皮肤的异步任务
     */
    private class ApplySkinTask extends AsyncTask<Void, Integer, Integer> {
        private SkinSDInfo skinInfo;
        private Button applyButton;
        /**
         * A loading dialog created in onPreExecute and dismissed when the result arrives.
         */
        private Dialog progressDialog;

        public ApplySkinTask(SkinSDInfo skinInfo, Button applyButton) {
            this.skinInfo = skinInfo;
            this.applyButton = applyButton;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = UiUtil.createLoadingDialog(getActivity());
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return applySkin();
        }

        protected Integer applySkin() {
            Integer result;
            // The folder name decides what to load: "ORG" as is, any other folder name as given,
            // otherwise "skin" plus the id, the same name DownloadAsyncTask unzips into; id 123
            // loads "skin123".
            if ("ORG".equals(skinInfo.getDirPathName())) {
                if(Gl.isCustomSkinActive()){
                    Gl.orgSkinRestored = true;
                }
                result = SkinUtil.reloadSkin(getActivity(), "ORG");
            } else if (skinInfo.getDirPathName() != null) { // 其他地方应用皮肤
                result = SkinUtil.reloadSkin(getActivity(), skinInfo.getDirPathName());
            } else {
                String skinID = "skin" + skinInfo.getId();
                result = SkinUtil.reloadSkin(getActivity(), skinID);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Result handling lives in onApplyResult, which also calls the base onPostExecute.
            onApplyResult(result);
        }

        protected void onApplyResult(Integer result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Each result code selects a toast; only 900 changes buttons and posts an event, and 4
            // also fetches the skin's details again.
            switch (result) {
            case -1:
                Toast.makeText(getActivity(), R.string.skin_validate_fail, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                MojiLog.debug(TAG, "没有购买此款皮肤");
                Toast.makeText(getActivity(), R.string.skin_validate_un_buy, Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(getActivity(), R.string.skin_validate_max_device, Toast.LENGTH_SHORT).show();
                // The fetch uses the skin id passed to execute, not the constructor argument.
                SkinInfoFetchTask skinInfoFetchTask = new SkinInfoFetchTask("pay");
                skinInfoFetchTask.execute(new String[] { skinInfo.getId() });
                break;
            case 900:
                Gl.setSkinChanged(true);
                // With no home-screen widget the user gets a dialog whose dialog_add_widget text
                // is converted to half-width characters; otherwise a toast confirms the install.
                if (!WidgetManager.hasWidget(Gl.getAppContext())) {
                    try {
                        String getString = UiUtil.toHalfWidth(getResources().getString(R.string.dialog_add_widget));
                        CDialogManager dialoManager = new CDialogManager(getActivity(), null);
                        dialoManager.showDialog(getString);
                    } catch (Resources.NotFoundException e) {
                        MojiLog.error(TAG, "转换半角 全角出错", e);
                    }
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.install_skin_ok), Toast.LENGTH_SHORT).show();
                }
                // 点击应用按钮前，先将之前正在使用的皮肤标签还原，即“已下载”标签还原。
                if (usingButton != null) {
                    // The earlier in-use button, possibly in another item, returns to the blue
                    // apply look before this button takes over as in use.
                    usingButton.setClickable(true);
                    usingButton.setText(R.string.apply_btn);
                    usingButton.setBackgroundResource(R.drawable.common_btn_blue_selector);
                    MojiLog.debug(TAG, "myCurrentUsingBtn的地址:" + usingButton.toString());
                }
                applyButton.setText(R.string.skin_is_using);
                applyButton.setClickable(false);
                applyButton.setBackgroundResource(R.drawable.common_btn_gray);
                MojiLog.debug(TAG, "btn的地址:" + applyButton.toString());
                
                // 将当前点击的皮肤置为正在使用标签
                usingButton = applyButton;
                // Posting APPLY makes each registered fragment, this one included, rerun
                // refreshSkinStates through onEventMainThread.
                EventBus.getDefault().post(new SkinshopEvent(SkinshopEvent.stateEnum.APPLY));
                break;
            case 901:
                Toast.makeText(getActivity(), R.string.skin_exception, Toast.LENGTH_SHORT).show();
                break;
            case 902:
                Gl.setSkinChanged(true);
                Toast.makeText(getActivity(), R.string.load_skin_info_low_memory, Toast.LENGTH_SHORT).show();
                break;
            case -99:
                Toast.makeText(getActivity(), R.string.network_exception, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Loads one page: raises loading, calls loadSkinList in the background, then adds the page to
     * the columns and moves the page window.
     */
    public class LoadSkinTask extends MojiAsyncTask<Boolean, Void, List<SkinSDInfo>> {
        
        @Override
        protected void onPreExecute() {
            // Set on the main thread as soon as execute is called, which blocks further
            // loadNextPage calls until onPostExecute.
            loading = true;
            super.onPreExecute();
        }

        @Override
        protected List<SkinSDInfo> doInBackground(Boolean... params) {
            // The subclass's loadSkinList runs on the background thread; a null result can show
            // the refresh panel, an empty list adds nothing.
            return loadSkinList();
        }

        @Override
        protected void onPostExecute(List<SkinSDInfo> result){
            super.onPostExecute(result);
            // A cancelled task returns here and leaves the views alone.
            if (isCancelled()) {
                return;
            }
            // Both panels are hidden after any finished, uncancelled load; the refresh panel is
            // shown again below if the first load returned null.
            loading = false;
            hideProgress();
            loadLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            if (result != null && !result.isEmpty()) {
                // A non-empty online page hides the selector's red dot and keeps the activity for
                // the badges built just below.
                if ("online".equals(skinSource)) {
                    selectorActivity = (SkinSelectorActivity) getActivity();
                    if(selectorActivity != null) {
                        selectorActivity.onlineRedDot.setVisibility(View.INVISIBLE);
                    }
                }
                // Checked before the author filter, so a full page still counts as full even if
                // some items are dropped.
                if (result.size() < pageSize) {
                    reachedEnd = true;
                }
                for (int i = 0; i < result.size(); i++) {
                    // Items without an author are neither kept nor shown.
                    if (!Util.isEmpty(result.get(i).getAuthor())) {
                        skinInfos.add(result.get(i));
                        addSkinItem(result, i);
                    }
                }
                // The window moves only after a non-empty page; a null or empty result leaves it
                // in place.
                pageStart = pageEnd + 1;
                pageEnd = pageStart + pageSize;
            }

            // pageEnd below 11 means no page has ever arrived, so the refresh panel appears only
            // when the first load returns null; later null results show nothing.
            if (result == null && pageEnd < 11) {
                if (!"SkinSearchFragment".equals(skinSource)) {
                    notifyTextRes = R.string.sns_notify_refresh;
                } else {
                    notifyTextRes = R.string.have_not_found_fitness_skin;
                }
                if(notifyText != null) {
                    notifyText.setText(notifyTextRes);
                }
                refreshLayout.setVisibility(View.VISIBLE);
            }
        }

        private void addSkinItem(List<SkinSDInfo> skinshopInfos, int index) {
            // The item goes to the shortest column by estimate, and that estimate grows before the
            // view is built, so the next item sees the new total.
            int currentColumn = indexOfMin(columnHeights);
            int newHeight = calcItemHeight(skinshopInfos.get(index));
            columnHeights[currentColumn] += newHeight;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            View skinItemView = createSkinItemView(skinshopInfos.get(index));
            columns.get(currentColumn).addView(skinItemView, layoutParams);
        }
    }

    /**
     * Runs on LoadSkinTask's background thread; each returned item with an author becomes one
     * view.
     */
    protected abstract List<SkinSDInfo> loadSkinList();
    
    protected int calcItemHeight(SkinSDInfo info) {
        // Without icon sizes the estimate is itemWidth, since dividing and multiplying by 360
        // cancel apart from float rounding.
        int parseHeight = (int) ((float) itemWidth / 360 * 360);
        if(!TextUtils.isEmpty(info.getSkinIconHeight()) && !TextUtils.isEmpty(info.getSkinIconWidth())) {
            // With sizes the estimate is 179dp plus the icon height scaled to itemWidth, and a
            // zero width falls back to the default. For example, itemWidth 517 at density 3 with a
            // 300×400 icon gives 537 + 689 = 1226.
            float widthRatio = itemWidth / Float.parseFloat(info.getSkinIconWidth());
            if (Float.parseFloat(info.getSkinIconWidth()) == 0) {
                parseHeight = (int) ((float) itemWidth / 360 * 360);
            } else {
                float per = 179 * ResUtil.getDensity();
                float floatHeight = Float.parseFloat(info.getSkinIconHeight());
                parseHeight = (int) (per + widthRatio * floatHeight);
            }
        }
        
        return parseHeight;
    }
    
    /**
     * Fetches one skin's XML from the server and parses it into a SkinSDInfo on the background
     * thread.
     */
    private class SkinInfoFetchTask extends MojiAsyncTask<String, Void, SkinSDInfo> {
        /**
         * Stored from the constructor but not read; the id comes from execute's argument.
         */
        private String skinId;

        public SkinInfoFetchTask(String s) {
            this.skinId = s;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SkinSDInfo doInBackground(String... param) {
            SkinSDInfo info = null;
            try {
                // Fetching and parsing share one try, so a failure in either is logged and the
                // task yields null.
                String skinXml = MjServerApiImpl.getInstance().getSkinXml(param[0]);
                info = parseSkinInfo(skinXml);
            } catch (Exception e) {
                MojiLog.error(TAG, "", e);
            }
            return info;
        }

        @Override
        protected void onPostExecute(SkinSDInfo result) {
            super.onPostExecute(result);
        }

        /**
         * Returns the skin built from the last Skin element; child tags before the first Skin are
         * ignored, and null or empty input gives null.
         */
        public SkinSDInfo parseSkinInfo(String XML) throws Exception {
            SkinSDInfo skinInfo = null;
            if (!TextUtils.isEmpty(XML)) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(XML));
                // Loops over parser events to the end of the document, acting only on start tags;
                // nextText reads a text element and moves the parser past it.
                for (int i = parser.getEventType(); i != XmlPullParser.END_DOCUMENT; i = parser.next()) {
                    switch (i) {
                    case XmlPullParser.START_TAG:
                        if ("Skin".equals(parser.getName())) {
                            skinInfo = new SkinSDInfo();
                        }
                        if (skinInfo != null) {
                            if ("SkinId".equals(parser.getName())) {
                                skinInfo.setId(parser.nextText());
                            } else if ("Name".equals(parser.getName())) {
                                skinInfo.setName(parser.nextText());
                            } else if ("Author".equals(parser.getName())) {
                                skinInfo.setAuthor(parser.nextText());
                            } else if ("DownNumber".equals(parser.getName())) {
                                skinInfo.setDownNumber(parser.nextText());
                            } else if ("Rating".equals(parser.getName())) {
                                skinInfo.setRating(parser.nextText());
                            } else if ("PublishTime".equals(parser.getName())) {
                                skinInfo.setPublishTime(parser.nextText());
                            } else if ("SkinSize".equals(parser.getName())) {
                                skinInfo.setSkinSize(parser.nextText());
                            } else if ("SkinIconAddress".equals(parser.getName())) {
                                // The icon and preview image tags carry their data as url, width
                                // and height attributes rather than as text.
                                skinInfo.setSkinIconAddress(parser.getAttributeValue("", "url"));
                                skinInfo.setSkinIconWidth(parser.getAttributeValue("", "width"));
                                skinInfo.setSkinIconHeight(parser.getAttributeValue("", "height"));

                            } else if ("SkinZipAddress".equals(parser.getName())) {
                                skinInfo.setSkinZipAddress(parser.nextText());

                            } else if ("SkinImage1".equals(parser.getName())) {
                                skinInfo.setSkinImage1(parser.getAttributeValue("", "url"));
                                skinInfo.setSkinImage1_Width(parser.getAttributeValue("", "width"));
                                skinInfo.setSkinImage1_Height(parser.getAttributeValue("", "height"));

                            } else if ("SkinImage2".equals(parser.getName())) {
                                skinInfo.setSkinImage2(parser.getAttributeValue("", "url"));
                                skinInfo.setSkinImage2_Width(parser.getAttributeValue("", "width"));
                                skinInfo.setSkinImage2_Height(parser.getAttributeValue("", "height"));

                            } else if ("SkinImage3".equals(parser.getName())) {
                                skinInfo.setSkinImage3(parser.getAttributeValue("", "url"));
                                skinInfo.setSkinImage3_Width(parser.getAttributeValue("", "width"));
                                skinInfo.setSkinImage3_Height(parser.getAttributeValue("", "height"));

                            } else if ("SkinDetailInfo".equals(parser.getName())) {
                                skinInfo.setSkinDetailInfo(parser.nextText());

                            } else if ("PayType".equals(parser.getName())) {
                                skinInfo.setPayType(parser.nextText());

                            } else if ("Price".equals(parser.getName())) {
                                // Divided by 100 in integer arithmetic, so "250" becomes 2; text
                                // that is not a number throws and the whole parse fails.
                                skinInfo.setPrice(Integer.parseInt(parser.nextText()) / 100);
                            } else if ("SkinEnginVersion".equals(parser.getName())) {
                                // Parsed as a float; an empty element gives an empty string, which
                                // Float.parseFloat rejects, failing the parse.
                                String value = parser.nextText();
                                if (value != null) {
                                    skinInfo.setSkinEnginVersion(Float.parseFloat(value));
                                }
                            } else if ("DownloadURL".equals(parser.getName())) {
                                skinInfo.setSkinApkAddress(parser.nextText());
                            } else if ("SkinShowType".equals(parser.getName())) {
                                String value = parser.nextText();
                                if (value != null) {
                                    skinInfo.setShowType(value);
                                }
                            } else if ("SkinResolution".equals(parser.getName())) {
                                String value = parser.nextText();
                                if (value != null) {
                                    skinInfo.setSkinResolution(value);
                                }
                            }
                        }
                        break;
                    }
                }
            }
            return skinInfo;
        }
    }

    /**
     * Validates, downloads, unzips and records one skin; the background step returns 5 on success
     * or a code, and onPostExecute maps that code to the UI.
     */
    public class DownloadAsyncTask extends MojiAsyncTask<String, Integer, Integer> {

        private SkinSDInfo skinInfo;
        private Button button;
        /**
         * Public because SkinDownloadClickListener and onActivityResult set it before
         * cancel(true); the download callbacks and the unzip loop stop on it.
         */
        public boolean cancelled = false;
        /**
         * Set only by the cancel broadcast, so the background step returns -199 instead of -2 when
         * it gives up.
         */
        private boolean cancelledByUser;
        private final int cancelCode = -199;
        /**
         * Listens for "SkinDownLoadCancel" broadcasts; unregistered at most once, guarded by
         * receiverUnregistered.
         */
        private BroadcastReceiver progressReceiver;
        private ProgressBar progressBar;
        private TextView percentText;
        private FrameLayout frameLayout;
        /**
         * The download's maximum progress value while downloading, then the zip's entry count
         * while unzipping; the progress math divides by it.
         */
        private int totalSize;
        private String zipPath;
        /**
         * true during download and false during unzip; it picks which part of the 0–1000 range is
         * shown.
         */
        private boolean hasLength;
        private boolean receiverUnregistered;
        /**
         * Starts true at construction and is lowered when the task ends; SkinDownloadClickListener
         * checks it to ignore repeated download clicks.
         */
        private boolean running = true;
       

        /**
         * Called for result 4 in place of a toast; empty here.
         */
        public void onDownloadStarted(int resID, SkinSDInfo skinInfo) {

        }

        public DownloadAsyncTask(SkinSDInfo skinInfo2, Button btn, ProgressBar progressBar,FrameLayout frameLayout,TextView percentText) {
            this.skinInfo = skinInfo2;
            this.progressBar = progressBar;
            this.button = btn;
            this.percentText = percentText;
            this.frameLayout = frameLayout;
            // The zip goes to a temp file named by the skin id and is deleted if any later step
            // fails.
            this.zipPath = SkinUtil.getSdCardDir() + "/moji/temp/" + this.skinInfo.getId() + ".zip";
            // Registered in the constructor, before execute, so a cancel broadcast can arrive even
            // before the task starts.
            registerCancelReceiver();
        }

        private void registerCancelReceiver() {
            this.progressReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only a broadcast whose "skinId" matches this skin acts; the UI reset runs at
                    // once, and the cancelled flag it sets then stops the transfer.
                    if (intent != null && skinInfo.getId().equals(intent.getStringExtra("skinId"))) {
                        cancelledByUser = true;
                        finishDownload();
                    }
                }
            };
            // With no attached activity no receiver is registered, so cancel broadcasts are not
            // heard.
            if (getActivity() != null) {
                getActivity().registerReceiver(progressReceiver, new IntentFilter("SkinDownLoadCancel"));
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Runs on cancellation and is also called from onPostExecute for the failure codes,
            // which therefore reset the button and send the fail broadcast too.
            StatUtil.reportEvent("skin_cancel");
            this.finishDownload();
            sendDownloadFailBroadcast(skinInfo);
        }

        private void finishDownload() {
            // Both this method and onPostExecute may try to unregister; the flag turns the second
            // try into a no-op.
            if (getActivity() != null && progressReceiver != null && !receiverUnregistered) {
                try {
                    getActivity().unregisterReceiver(progressReceiver);
                    receiverUnregistered = true;
                } catch (Exception e) {
                    MojiLog.error("DownloadAsyncTask", "", e);
                }
            }
            downloadingFlag = 0;
            running = false;
            this.cancelled = true;
            this.frameLayout.setVisibility(View.INVISIBLE);
            pendingTasks.decrementAndGet();
            this.progressBar.setProgress(0);
            this.button.setClickable(true);
            this.skinInfo.setIsDownLoading(downloadingFlag);
            
            // The label follows the skin's state now, price, free or plain download, while all
            // three get the green background.
            SkinState skinState = getSkinState(skinInfo, skinDirList);
            switch (skinState) {
            case price:
                button.setText(skinInfo.getPrice()+ResUtil.getStringById(R.string.pay_mo_bi));
                break;
            case free:
                button.setText(R.string.pay_free);
                break;
            default:
                button.setText(R.string.download);
                break;
            }
            button.setBackgroundResource(R.drawable.common_btn_green_selector);
            // Removing the map entry lets a later click start a new task for this skin.
            downloadTasks.remove(Util.toKey(skinInfo.getId()));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MojiLog.debug("DownloadAsyncTask", "onPreExecute");
            StatUtil.reportEvent("skin_download");
            // Raised here; lowered in finishDownload and onPostExecute.
            pendingTasks.addAndGet(1);
            button.setText(R.string.cancel);
            button.setBackgroundResource(R.drawable.common_btn_red_selector);
            this.frameLayout.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            percentText.setText("0%");
            // The shared flag and the skin's own copy mark a download in progress for the detail
            // screen opened from this item.
            downloadingFlag = 1;
            skinInfo.setIsDownLoading(downloadingFlag);

        }
       
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Updates after cancellation are dropped so a reset button is not overwritten with
            // progress.
            if (!cancelled) {
                frameLayout.setVisibility(View.VISIBLE);
                // A non-zero first argument or a known total switches the bar to a 0–1000 scale.
                if (progress[0] != 0) {
                    progressBar.setMax(1000);
                } else {
                    if (totalSize != 0) {
                        progressBar.setMax(1000);
                    }
                }
                float processLength;
                // Download fills 0–900 and unzip fills 900–1000. For example, 512 of 1024 while
                // downloading gives 450, shown as 45%; 5 of 20 entries while unzipping gives 925,
                // shown as 92%.
                if (hasLength) {
                    processLength = ((float) progress[1] / totalSize) * 900;
                } else {
                    processLength = (((float) progress[1] / totalSize) * 100) + 900;
                }
                percentText.setText(((int) processLength / 10) + "%");
                progressBar.setProgress((int) processLength);
                
                /* 发送下载进度广播 */
                Intent intent = new Intent("downProgress");
                // The broadcast carries the skin id and the raw 0–1000 value rather than the
                // percentage.
                intent.putExtra("skinId", skinInfo.getId());
                intent.putExtra("progress", processLength);

                Activity activity = getActivity();
                if (null != activity) {
                    activity.sendBroadcast(intent);
                }
                MojiLog.debug("progress", "sendBroadcast+++" + processLength);
            }
            super.onProgressUpdate(progress);
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            int result = 0;

            // 校验皮肤
            if ("1".equals(skinInfo.getPayType())) {
                // Only pay type "1" is checked with the server; any non-zero code ends the task
                // with that code before anything is downloaded.
                result = SkinUtil.validateSkinFromServer(skinInfo.getId());
            }

            if (0 != result) {
                return result;
            } else {
                // Unzips into the "skin" plus id folder that ApplySkinTask later loads.
                String skinPath = SkinUtil.getMojiDir() + "skin" + skinInfo.getId();
                // A destroyed fragment skips straight to the cleanup below.
                if (!destroyed) {
                    boolean tempResult = this.downloadZip();
                    if (tempResult) {
                        tempResult = this.unzipSkin(zipPath, skinPath);
                        if (tempResult) {
                            // 生成皮肤文件夹 保存皮肤信息
                            String skinFileName = skinPath + "/skininfo.txt";
                            // The skin info is saved as skininfo.txt inside the new folder; the
                            // licence is saved next, but only this save decides success.
                            tempResult = SkinUtil.saveSkinInfo(skinInfo, skinFileName);
                            
                            // 保存授权信息
                            SkinUtil.saveLicence(skinPath, skinInfo);
                            if (tempResult) {
                                return 5;
                            }
                        }
                    }
                }
                // Any failure of download, unzip or info save deletes both the temp zip and the
                // partly filled skin folder.
                FileUtil.deleteFile(zipPath);
                FileUtil.deleteDir(SkinUtil.getMojiDir() + "skin" + skinInfo.getId());
                // -199 has no branch in onPostExecute, so a download cancelled by broadcast only
                // reaches the shared tail there.
                return cancelledByUser ? cancelCode : -2;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Same single-unregister guard as in finishDownload.
            if (getActivity() != null && progressReceiver != null && !receiverUnregistered) {
                try {
                    getActivity().unregisterReceiver(progressReceiver);
                    receiverUnregistered = true;
                } catch (Exception e) {
                    MojiLog.error("DownloadAsyncTask", "", e);
                }
            }

            pendingTasks.decrementAndGet();

            // After destruction or cancellation the method returns before any view update.
            if (destroyed || this.isCancelled()) {
                return;
            }

            // Each failure code shows its message, if any, then reuses onCancelled for the reset
            // and the fail broadcast.
            switch (result) {
            case -1:
                // 验证失败
                Toast.makeText(getActivity(), R.string.skin_validate_fail, Toast.LENGTH_SHORT).show();
                this.onCancelled();
                break;
            case 3:
                // 没有购买此款皮肤
                Toast.makeText(getActivity(), R.string.skin_validate_un_buy, Toast.LENGTH_SHORT).show();
                this.onCancelled();
                break;
            case 4:
                // 设备数量已经达到上限
                this.onDownloadStarted(R.string.skin_validate_max_device, this.skinInfo);
                this.onCancelled();
                break;
            case -99:
                Toast.makeText(getActivity(), getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
                this.onCancelled();
                break;
            case -2: // 下载失败
                Toast.makeText(getActivity(), getString(R.string.network_exception_prompt), Toast.LENGTH_SHORT).show();
                this.onCancelled();
                break;
            case 5:
                // Success turns the button into an apply button, sends the done broadcast, asks
                // the server about related skins and posts DOWNLOAD so fragments refresh their
                // buttons.
                Gl.setSkinChanged(true);
                frameLayout.setVisibility(View.INVISIBLE);
                progressBar.setProgress(0);
                button.setEnabled(true);
                button.setClickable(true);
                button.setText(R.string.apply_btn);
                button.setBackgroundResource(R.drawable.common_btn_blue_selector);
                downloadingFlag = 0;
                skinInfo.setIsDownLoading(downloadingFlag);
                // zip解压缩完成,发送下载完成广播
                sendDownloadDoneBroadcast(skinInfo);
                fetchSkinInfoAsync(skinInfo.getId());
                EventBus.getDefault().post(new SkinshopEvent(SkinshopEvent.stateEnum.DOWNLOAD));
                break;
            }

            // 刷新已下载皮肤目录列表
            skinDirList = SkinUtil.getSkinDirList();
            // Runs after every result that passed the early return, so the next state check sees
            // the new folder and the next click can start a new task.
            totalSize = 0;
            running = false;
            downloadTasks.remove(Util.toKey(skinInfo.getId()));
            
        }

      
        private boolean downloadZip() {
            boolean result = true;
            String skinZipAddress = skinInfo.getSkinZipAddress();
            // Keeps the part of the address after the host name, which SkinUtil.download receives
            // separately alongside this path.
            String zipUrl = skinZipAddress.substring(skinZipAddress.indexOf("cdn.skinhost.example") + "cdn.skinhost.example".length());
            try {
                
                // 获取文件
                result = SkinUtil.download(getActivity(), "cdn.skinhost.example", zipUrl, zipPath, new SkinUtil.DownloadProgressListener() {
                    @Override
                    public void onProgressStarted(int maxProgress, ClientConnectionManager connManager) {
                        // Set before the cancelled check so the progress math uses the download
                        // scale.
                        hasLength = true;
                        if (!cancelled) {
                            totalSize = maxProgress;
                            publishProgress(maxProgress, 0);
                        } else {
                            // Shutting down the connection manager when cancelled aborts the
                            // transfer from inside the callback.
                            if (connManager != null) {
                                connManager.shutdown();
                            }
                        }
                    }

                    @Override
                    public void onProgressChanged(int progress, ClientConnectionManager connManager) {
                        if (!cancelled) {
                            publishProgress(0, progress);
                        } else {
                            if (connManager != null) {
                                connManager.shutdown();
                            }
                        }
                    }
                });

                // A finished transfer still counts as failed if the task was cancelled meanwhile;
                // exceptions are logged and also give false.
                if (result && !cancelled) {
                    return true;
                }
            } catch (Exception e) {
                MojiLog.error("DownloadAsyncTask", "", e);
            }
            return false;
        }
        /**
         * zip解压
         * 
         * @param inFilePath
         *            压缩文件
         * @param outFilePath
         *            解压到目录
         * @return 是否解压成功
         */
        public boolean unzipSkin(String inFilePath, String outFilePath) {
            ZipFile zipFile = null;
            InputStream in = null;
            OutputStream out = null;
            int progress = 0;
            try {
                File zip = new File(inFilePath);
                File outFile = new File(outFilePath);

                // 若目标文件夹不存在,则新建
                if (!outFile.exists()) {
                    outFile.mkdirs();
                }
                zipFile = new ZipFile(zip);
                // From here progress counts entries, moving the bar from 900 to 1000.
                hasLength = false;
                totalSize = zipFile.size();
                publishProgress(zipFile.size(), 0);
                for (Enumeration<?> entries = zipFile.entries(); entries.hasMoreElements();) {
                    // Reported before each entry is read, so progress reaches the total as the
                    // last entry starts.
                    publishProgress(0, ++progress);
                    // Throwing jumps to the catch, so the method returns false and doInBackground
                    // deletes the partial output.
                    if (cancelled) {
                        throw new Exception();
                    }
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    in = zipFile.getInputStream(entry);
                    // The joined path is re-read below by taking its ISO-8859-1 bytes as GB2312,
                    // so entry names stored in that encoding come out right.
                    String filePath = outFilePath + File.separator + entry.getName();

                    // 文件名按GB2312重新解码
                    filePath = new String(filePath.getBytes("8859_1"), "GB2312");
                    File file = new File(filePath);

                    // 拒绝写到解压目录之外的条目
                    if (!file.getCanonicalPath().startsWith(outFile.getCanonicalPath() + File.separator)) {
                        // The trailing separator in the check stops a sibling folder whose name
                        // starts with the same text from passing; one failing entry aborts the
                        // whole unzip.
                        throw new Exception();
                    }

                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    // 文件不存在 先创建目录和文件
                    if (!file.exists()) {
                        // The parent folder is held in the tempDir field rather than a local.
                        tempDir = file.getParentFile();
                        if (!tempDir.exists()) {
                            tempDir.mkdirs();
                        }
                        file.createNewFile();
                    }
                    out = new FileOutputStream(file);
                    // Each file is copied in 8 KB chunks.
                    byte[] buffer = new byte[8 * 1024];
                    int readLen = 0;
                    while ((readLen = in.read(buffer)) > 0) {
                        out.write(buffer, 0, readLen);
                    }
                    out.close();
                }
                // Reaching here means every entry was written.
                return true;
            } catch (Exception e) {
                MojiLog.error("DownloadAsyncTask", "zipFile Exception ", e);
            } finally {
                // The last output stream, the last input stream and the zip file are closed here
                // whether or not an exception occurred.
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        MojiLog.error("DownloadAsyncTask", "zipFile IOException ", e);
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                    }
                }
            }
            return false;
        }
    }

    /**
     * Running downloads keyed by Util.toKey of the skin id; put when a download click starts a
     * task, removed in finishDownload or at the end of onPostExecute.
     */
    private HashMap<String, DownloadAsyncTask> downloadTasks = new HashMap<String, SkinBaseFragment.DownloadAsyncTask>();
    /* 正在使用的皮肤的按钮 */
    protected Button usingButton;
    /**
     * Holds the parent folder that unzipSkin creates for a file entry.
     */
    private File tempDir;
    
    /* 皮肤详情页回调，根据是否下载成功决定状态 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 carries "skinID"; RESULT_OK executes the stored task, any other result
        // cancels it unless it is already cancelled.
        if (requestCode == 4) { // 下载状态回调
            if (data != null) {
                String skinID = data.getStringExtra("skinID");
                DownloadAsyncTask asyncTask = downloadTasks.get(Util.toKey(skinID));
                if (asyncTask != null) {
                    if (resultCode == Activity.RESULT_OK) { // 下载完成
                        asyncTask.execute(new String[0]);
                    } else { // 下载撤销
                        if (!asyncTask.cancelled) {
                            asyncTask.cancelled = true;
                            asyncTask.cancel(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the skin id to checkSkinRelation on a background thread, ignoring execute's arguments
     * since the id is captured; no onPostExecute is defined, and an exception is printed and gives
     * an empty string.
     */
    public void fetchSkinInfoAsync(final String skinId) {
        new AsyncTask<String, Void, String>() {
            protected String checkRelation(String... params) {
                String result = "";
                try {
                    result = MjServerApiImpl.getInstance().checkSkinRelation(skinId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected String doInBackground(String... params) {
                return checkRelation(params);
            }

        }.execute(new String[0]);
    }
    
    /**
     * Announces a finished download with the skin id as "mSkinInfoID" and type "done"; needs an
     * attached activity.
     */
    private void sendDownloadDoneBroadcast(SkinSDInfo skinInfo){
        Intent doneIntent = new Intent("SkinDownLoadDone");
        doneIntent.putExtra("mSkinInfoID", skinInfo.getId());
        doneIntent.putExtra("type", "done");
        getActivity().sendBroadcast(doneIntent);
    }
    
    /**
     * Same shape as the done broadcast with type "fail"; sent from onCancelled.
     */
    private void sendDownloadFailBroadcast(SkinSDInfo skinInfo){
        Intent doneIntent = new Intent("SkinDownLoadFail");
        doneIntent.putExtra("mSkinInfoID", skinInfo.getId());
        doneIntent.putExtra("type", "fail");
        getActivity().sendBroadcast(doneIntent);
    }
    
    /**
     * EventBus calls this on the main thread for each SkinshopEvent, including the APPLY and
     * DOWNLOAD events posted here, so buttons in each registered fragment are re-read.
     */
    public void onEventMainThread(SkinshopEvent event) {
        refreshSkinStates();
    }
}
