/*
 * Shows one online skin's details, preview images and comments, and runs the download, unzip and
 * apply flow behind a single download button. The button's label and action come from onDataReady,
 * which draws it from the isDownloadUiShown flag or from the skin state that SkinUtil.getSkinState
 * computes from skinInfo and skinDirList; clicks, the three tasks and the broadcast receiver
 * change those values and then call onDataReady again. DownloadTask fetches the zip into the temp
 * folder, and on success DownloadUnzipTask unpacks it into the skin folder, writes the info and
 * licence files and reloads skinDirList; ApplyTask then loads an installed skin. A receiver
 * registered in initListeners mirrors progress, completion and failure broadcasts for the same
 * skin id, and the cancel button sends a cancel broadcast back.
 */
package com.dradenix.moweather.activity.skinshop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.ShareData;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.event.SkinshopEvent;
import com.dradenix.moweather.data.skin.SkinSDInfo;
import com.dradenix.moweather.data.skin.SkinUtil;
import com.dradenix.moweather.util.CDialogManager;
import com.dradenix.moweather.util.CertificateCoder;
import com.dradenix.moweather.util.FileUtil;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.blogs.ShareMicroBlogUtil;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.CustomDialog;
import com.dradenix.moweather.view.liveview.RemoteImageView;
import com.dradenix.moweather.widget.WidgetManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.conn.ClientConnectionManager;

/**
 * 皮肤详情页
 */
public class SkinDetailActivity extends SkinDetailBaseActivity implements
        View.OnClickListener {
    private static final String TAG = "SkinDetailActivity";

    /**
     * Install spinner created by dialog 308 while a package is unpacked; every path that ends a
     * download or an unzip dismisses it when it exists.
     */
    private ProgressDialog progressDialog2;

    /**
     * Names of installed skin folders, passed with skinInfo to SkinUtil.getSkinState to choose the
     * button state. It is reloaded in onPreInit, onRestart and after a successful unzip, and the
     * receiver appends skinOrigin when a download finishes.
     */
    private List<String> skinDirList = null;

    private View actionBarView;

    /**
     * When true, fillBaseInfo shows a zero rating instead of the skin's stored rating.
     */
    boolean hideRating = false;

    /**
     * mojiDir is the skin root folder used to build skinDir; commentNum is the comment count
     * string from the starting intent, handed to the comment list.
     */
    private String mojiDir, commentNum;

    /**
     * Local folder of this skin, built in onPreInit from skinOrigin under either the internal skin
     * folder or mojiDir.
     */
    private File skinDir;

    private Button downloadButton;
    /**
     * The three preview views built by loadPreviewImages, in the order image 1, 2, 3.
     */
    private ArrayList<RemoteImageView> previewImages;
    private HorizontalScrollView imageScrollView;

    /**
     * Receives download progress, done and fail broadcasts. It is registered once in initListView
     * and unregistered either by the cancel button or in onDestroy; receiverUnregistered keeps
     * that to a single call.
     */
    private BroadcastReceiver progressReceiver;

    /**
     * downloadTask is the download started from this page. Both tasks are stopped through
     * cancelDownload or in onDestroy, and each is null-checked first because either may never have
     * been created.
     */
    private DownloadTask downloadTask, backgroundDownloadTask;

    /**
     * Unpacks a finished download; onDestroy sets its cancel flag and cancels it.
     */
    private DownloadUnzipTask unzipTask;

    /**
     * isDownloading is set by the receiver when a broadcast reports progress for this skin, and
     * cleared on done, fail or cancel. receiverUnregistered records that unregisterReceiver
     * already ran, since unregistering the same receiver twice throws.
     */
    private boolean isDownloading, receiverUnregistered;

    /**
     * Total size from the last onProgressStarted callback; it stays zero until then, which keeps
     * onProgressUpdate from dividing by it.
     */
    private float downloadTotal = 0.0f;

    /**
     * Parent folder of the most recent file entry created while unzipping.
     */
    private File unzipParentDir;

    /**
     * True while this page's own progress layout is showing. onDataReady then turns the download
     * button into a red cancel button, and a click on it cancels instead of starting anything.
     */
    private boolean isDownloadUiShown = false;

    /**
     * Archive location, tempDir plus the skin id plus .zip; for example id 123 gives
     * .../moji/temp/123.zip. The same path is deleted on cancel or failure and is the file the
     * unzip task reads.
     */
    private String zipFilePath;
    private String tempDir = SkinUtil.getSdCardDir() + "/moji/temp/";
    /**
     * Shows the install-failure message after an unzip fails, and is dismissed in onRestart.
     */
    private CDialogManager dialogManager;
    private ImageButton shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MojiLog.verbose(TAG, "onCreate");
        // Starts CommentsTask right after the base onCreate returns.
        new CommentsTask().start();
    }

    @Override
    protected void onPostInit() {
        // Inflates the title bar menu layout and hides its share button, so the page's title bar
        // shows no share action; the layout is then added to the title bar and the title text set.
        actionBarView = LayoutInflater.from(this).inflate(
                R.layout.pm_index_menu, null);
        shareButton =(ImageButton)actionBarView.findViewById(R.id.btn_share);
        shareButton.setVisibility(View.GONE);
        initTitleBar();
        this.addToTitleBar(actionBarView);
        titleNameView.setText(R.string.base_skin_detail_title);
    }

    @Override
    protected void goBack() {
        // The title bar's back action goes through the same exit check as the hardware back key.
        handleExit();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // downloadButton must be found before fillBaseInfo, which sets its click listener, and
        // before any onDataReady call, which restyles it.
        downloadButton = (Button) headerView
                .findViewById(R.id.skin_detail_download);
        dialogManager = new CDialogManager(this, null);
        // bottomLayout is made visible here and hidden again by initCommentList, so after
        // initViews it is gone.
        bottomLayout.setVisibility(View.VISIBLE);
        initCommentList();
        fillBaseInfo();
        fillIntroduction();
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // Only the cancel button is wired here; downloadButton gets its listener in fillBaseInfo.
        downloadCancelButton.setOnClickListener(this);

        initListView();
    }

    @Override
    protected void onPreInit() {
        // Sets the inherited detailMode to the online variant before the views are built.
        detailMode = "onlineDetail";
        skinDirList = SkinUtil.getSkinDirList();
        // The skin to show arrives as a parcelable extra named detailInfo; when it is absent a
        // toast is shown and finish is requested.
        skinInfo = getIntent().getParcelableExtra("detailInfo");
        if (skinInfo == null) {
            Toast.makeText(this, "网络连接错误,请您稍后重试~", Toast.LENGTH_SHORT).show();
            finish();
        }
        commentNum = getIntent().getStringExtra("commentNum");

        // skinOrigin is the skin's folder name, skin followed by its id, for example skin123; the
        // receiver also appends it to skinDirList when a download completes.
        skinOrigin = "skin" + skinInfo.getId();

        mojiDir = SkinUtil.getMojiDir();

        // A skinOrigin starting with ORGF is looked up in the app's internal skin folder; any
        // other one goes under mojiDir.
        if (skinOrigin.startsWith("ORGF")) {
            skinDir = new File(SkinUtil.getInternalSkinDir(this) + "/"
                    + skinOrigin);
        } else {
            skinDir = new File(mojiDir + skinOrigin);
        }
        // Comments are allowed only when the skin already exists locally; the receiver recomputes
        // this when a download completes, and DownloadTask sets it after a successful download.
        commentAllowed = SkinUtil.existsSkin(skinInfo.getId());
        zipFilePath = tempDir + skinInfo.getId() + ".zip";
    }

    private void initListView() {
        // Progress, done and fail are handled in one pass with separate checks, so the action name
        // itself is never read; the extras decide which branch runs.
        progressReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // Progress is matched on the skinId extra. A match flags the skin as
                    // downloading and swaps the download button for the progress layout if that is
                    // not already showing.
                    if (skinInfo.getId().equals(
                            intent.getStringExtra("skinId"))) {
                        skinInfo.setIsDownLoading(1);
                        isDownloading = true;
                        if (progressLayout.getVisibility() != View.VISIBLE) {
                            progressLayout.setVisibility(View.VISIBLE);
                            downloadButton.setVisibility(View.GONE);
                        }

                        // Progress arrives on a 0 to 1000 scale: the bar max is 1000 and the
                        // percent is the value divided by ten in integer math, so a progress of
                        // 537 fills 537 of 1000 and shows 53%. A missing or zero extra leaves the
                        // width at 0.
                        float progressWidth = 0;
                        if (0 != intent.getFloatExtra("progress", 0)) {
                            progressWidth = intent.getFloatExtra("progress", 0);
                        }

                        downloadProgressBar
                                .setMax(1000);
                        downloadProgressBar.setProgress((int) progressWidth);
                        downloadPercentView
                                .setText((int) progressWidth / 10 + "%");
                    }
                    // Done and fail are matched on the mSkinInfoID extra together with the type
                    // extra, independently of the progress check above.
                    String skinID = intent.getStringExtra("mSkinInfoID");
                    if (skinInfo.getId().equals(skinID)
                            && "done".equals(intent.getStringExtra("type"))) {
                        MojiLog.debug(TAG, "下载完成!~~~~~~~~~~~~~~~~ 保存:"
                                + skinOrigin);
                        // On done, skinOrigin joins skinDirList so getSkinState sees the skin as
                        // installed; comment permission, the button, the comment row and the
                        // footer are then redrawn before the progress layout gives way to the
                        // button.
                        isDownloading = false;
                        skinDirList.add(skinOrigin);
                        commentAllowed = SkinUtil.existsSkin(skinInfo.getId());
                        skinInfo.setIsDownLoading(0);
                        onDataReady();
                        updateCommentVisibility2();
                        adjustFooterHeight();
                        if (progressLayout.getVisibility() == View.VISIBLE) {
                            progressLayout.setVisibility(View.GONE);
                            downloadButton.setVisibility(View.VISIBLE);
                        }
                    } else if (skinInfo.getId().equals(skinID)
                            && "fail".equals(intent.getStringExtra("type"))) {
                        // On fail, the spinner closes; the button is restored and redrawn only
                        // when the progress layout is still showing.
                        isDownloading = false;
                        if (progressDialog2 != null) {
                            progressDialog2.dismiss();
                        }
                        if (progressLayout.getVisibility() == View.VISIBLE) {
                            progressLayout.setVisibility(View.GONE);
                            downloadButton.setVisibility(View.VISIBLE);
                            isDownloadUiShown = false;
                            skinInfo.setIsDownLoading(0);
                            onDataReady();
                        }
                    }
                }
            }
        };
        // The filter lists the done, fail and progress actions; which branch runs inside onReceive
        // depends on the extras.
        IntentFilter intentFileter = new IntentFilter();
        intentFileter.addAction("SkinDownLoadDone");
        intentFileter.addAction("SkinDownLoadFail");
        intentFileter.addAction("downProgress");
        registerReceiver(progressReceiver, intentFileter);
    }

    private void initCommentList() {
        // Shows the comment count passed in by the caller, blanks the separate count view,
        // attaches the shared adapter and hides the bottom layout.
        commentListWrap.setCommentCount(commentNum);
        commentsNumView.setText("");
        listView.setAdapter(commentsAdapter);
        bottomLayout.setVisibility(View.GONE);
    }

    private void fillBaseInfo() {
        LinearLayout baseInfoLayout = (LinearLayout) headerView
                .findViewById(R.id.skin_detail_item_baseinfo);

        TextView skinNameText = (TextView) baseInfoLayout
                .findViewById(R.id.skinName);
        TextView skinSizeText = (TextView) headerView
                .findViewById(R.id.skinSize);

        RatingBar skinRatingBar = (RatingBar) baseInfoLayout
                .findViewById(R.id.skinRating);

        LinearLayout widgetLayout = (LinearLayout) headerView
                .findViewById(R.id.widget_type_layout);
        ImageView type41 = (ImageView) headerView.findViewById(R.id.widget_type1);
        ImageView type42 = (ImageView) headerView.findViewById(R.id.widget_type2);
        ImageView type51 = (ImageView) headerView.findViewById(R.id.widget_type3);
        ImageView type52 = (ImageView) headerView.findViewById(R.id.widget_type4);

        // The name gets the skin_old string and the engine version appended in parentheses; an
        // empty name leaves the view's layout text.
        if (!skinInfo.getName().equals("")) {
            skinNameText.setText(skinInfo.getName() + "("
                    + getString(R.string.skin_old)
                    + skinInfo.getSkinEnginVersion() + ")");
        }
        if (hideRating) {
            skinRatingBar.setRating(0);
        } else {
            MojiLog.debug(TAG, "mCOSDSkinInfo+" + skinInfo.getRating());
            // The rating string is parsed with Float.valueOf, so a non-numeric rating throws here.
            skinRatingBar.setRating(Float.valueOf(skinInfo.getRating()));
        }

        // The size string is converted for display by SkinUtil.kToM; an empty size leaves the
        // layout text in place.
        if (!skinInfo.getSkinSize().equals("")) {
            skinSizeText.setText(SkinUtil.kToM(skinInfo.getSkinSize()));
        }

        // showType is a comma-separated list of widget sizes: for example 4X1,5X2 splits into 4X1
        // and 5X2, so only the first and fourth icons get images. Matching is exact and
        // case-sensitive, so an entry with surrounding spaces matches nothing. A null or empty
        // value hides the whole widget row.
        String widgetType=skinInfo.getShowType();
        if (widgetType!=null&&!widgetType.equals("")) {
            List<String> list=Arrays.asList(widgetType.split(","));
            if(list.contains("4X1")){
                type41.setImageResource(R.drawable.type_4x1);
            }
            if(list.contains("4X2")){
                type42.setImageResource(R.drawable.type_4x2);
            }
            if(list.contains("5X1")){
                type51.setImageResource(R.drawable.type_5x1);
            }
            if(list.contains("5X2")){
                type52.setImageResource(R.drawable.type_5x2);
            }
        }else{
            widgetLayout.setVisibility(View.GONE);
        }

        // The click listener is set before showSkinInfo passes skinInfo to the base class.
        downloadButton.setOnClickListener(this);
        showSkinInfo(skinInfo);
    }

    private void fillIntroduction() {
        LinearLayout introductionLayout = (LinearLayout) headerView
                .findViewById(R.id.skin_detail_item_introduction);
        TextView skinIntroductionTextView = (TextView) introductionLayout
                .findViewById(R.id.tv_describe);

        // imageScrollView must be assigned before loadPreviewImages, which adds the preview row to
        // it.
        imageScrollView = (HorizontalScrollView) headerView
                .findViewById(R.id.image_hsv);

        skinIntroductionTextView.setText(skinInfo.getSkinDetailInfo());

        loadPreviewImages();
    }

    private void loadPreviewImages() {
        // Builds exactly three remote image views from the skin's three image URLs and sizes, lays
        // them out in one horizontal row and starts loading each.
        if (skinInfo != null) {
            MojiLog.debug(TAG, "path===" + skinInfo.getSkinImage1());
            String path1 = skinInfo.getSkinImage1();
            String skinImage1Width = skinInfo.getSkinImage1_Width();
            String skinImage1Height = skinInfo.getSkinImage1_Height();
            String path2 = skinInfo.getSkinImage2();
            String skinImage2Width = skinInfo.getSkinImage2_Width();
            String skinImage2Height = skinInfo.getSkinImage2_Height();
            String path3 = skinInfo.getSkinImage3();
            String skinImage3Width = skinInfo.getSkinImage3_Width();
            String skinImage3Height = skinInfo.getSkinImage3_Height();
            previewImages = new ArrayList<RemoteImageView>();
            previewImages.add(new RemoteImageView(this));
            previewImages.add(new RemoteImageView(this));
            previewImages.add(new RemoteImageView(this));

            float density = ResUtil.getDensity();
            previewImages.get(0).setUrl(path1);
            previewImages.get(1).setUrl(path2);
            previewImages.get(2).setUrl(path3);

            Float a1_width = 0f;
            Float a2_width = 0f;
            Float a3_width = 0f;
            // Each width keeps the image's aspect ratio at a fixed height of 331 density units:
            // width times 331 times density over height. A 480 by 800 image at density 2 gives 480
            // * 331 * 2 / 800 = 397.2, rounded up to 398 pixels. A missing or non-numeric size
            // makes the parse throw, the error is logged and that width stays 0.
            try {
                a1_width = Float.parseFloat(skinImage1Width) * 331
                        * ResUtil.getDensity()
                        / Integer.parseInt(skinImage1Height);
            } catch (Exception e) {
                MojiLog.error(TAG, "");
            }
            try {
                a2_width = Float.parseFloat(skinImage2Width) * 331
                        * ResUtil.getDensity()
                        / Integer.parseInt(skinImage2Height);
            } catch (Exception e) {
                MojiLog.error(TAG, "");
            }
            try {
                a3_width = Float.parseFloat(skinImage3Width) * 331
                        * ResUtil.getDensity()
                        / Integer.parseInt(skinImage3Height);
            } catch (Exception e) {
                MojiLog.error(TAG, "");
            }
            // Height shared by all three previews, 331 times density; at density 2 that is 662
            // pixels.
            Float a_height = 331 * ResUtil.getDensity();

            LinearLayout imageLayout = new LinearLayout(this);
            // The row's 10-unit right padding plus each image's 10-unit left margin leave equal
            // gaps on both sides of every preview, including after the last one.
            imageLayout.setPadding(0, 0, (int) (10 * density), 0);
            LinearLayout.LayoutParams params;
            // The index picks the width computed above; any index past 1 uses the third width,
            // which fits the fixed list of three views.
            for (int i = 0; i < previewImages.size(); i++) {
                if (i == 0) {
                    params = new LinearLayout.LayoutParams(
                            (int) Math.ceil((double) a1_width),
                            (int) Math.ceil((double) a_height));
                } else if (i == 1) {
                    params = new LinearLayout.LayoutParams(
                            (int) Math.ceil((double) a2_width),
                            (int) Math.ceil((double) a_height));
                } else {
                    params = new LinearLayout.LayoutParams(
                            (int) Math.ceil((double) a3_width),
                            (int) Math.ceil((double) a_height));
                }
                params.setMargins((int) (10 * density), 0, 0, 0);
                previewImages.get(i).setLayoutParams(params);
                previewImages.get(i)
                        .setBackgroundResource(R.drawable.moji_cloud_edging);
                previewImages.get(i).setFadeIn(true);
                // Loading starts only after the URL, layout size, background and fade setting are
                // in place.
                previewImages.get(i).loadImage();
                imageLayout.addView(previewImages.get(i));
            }
            // The row is added once, after all three previews are inside it.
            imageScrollView.addView(imageLayout);
        }

    }

    protected void onResume() {
        super.onResume();
        updateCommentVisibility();
        // Clearing the flag makes onDataReady draw the button from the skin state rather than the
        // cancel look; the comment row and footer are then recomputed to match.
        isDownloadUiShown = false;
        onDataReady();
        updateCommentVisibility2();
        adjustFooterHeight();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        MojiLog.verbose(TAG, "onRestart");
        // The installed-skin list is rebuilt on return, because skins may have been installed or
        // removed while the page was hidden; the open message dialog is closed and the comment
        // list redrawn.
        if (skinDirList != null) {
            skinDirList.clear();
            skinDirList = null;
        }
        skinDirList = SkinUtil.getSkinDirList();
        if (dialogManager != null) {
            dialogManager.dismiss();
        }
        if (commentsAdapter != null) {
            commentsAdapter.notifyDataSetChanged();
        }
        super.onRestart();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 308:
            // Dialog 308 is requested by DownloadUnzipTask before unpacking starts.
            progressDialog2 = new ProgressDialog(this);
            progressDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog2.setMessage(getResources().getString(
                    R.string.install_skin));
            progressDialog2.setIndeterminate(true);
            // Not cancelable, so the spinner stays until the unzip result or a cancel path
            // dismisses it.
            progressDialog2.setCancelable(false);
            progressDialog2.show();

            dialog = progressDialog2;
            break;
        case 315:
            // Dialog 315 offers the download methods from array_download_method.
            String[] downloadMethods = getResources().getStringArray(
                    R.array.array_download_method);
            dialog = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.icon)
                    .setTitle(R.string.download_method_selection)
                    .setItems(downloadMethods,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    boolean bSuccess = false;
                                    // The first method opens the skin's APK address with an
                                    // ACTION_VIEW intent aimed at a fixed store package and closes
                                    // this page. If that throws, or any other method is chosen,
                                    // the in-app download runs instead, after switching the page
                                    // to its progress layout.
                                    if (which == 0) {
                                        try {
                                            Gl.setSkinChanged(true);
                                            Intent intent = new Intent(
                                                    Intent.ACTION_VIEW);
                                            intent.setPackage("com.android.vending");
                                            intent.setData(Uri
                                                    .parse(skinInfo
                                                            .getSkinApkAddress()));
                                            startActivity(intent);
                                            finish();
                                            bSuccess = true;
                                        } catch (Exception e) {
                                        }
                                    }
                                    if (!bSuccess) {
                                        if (progressLayout.getVisibility() == View.GONE) {
                                            progressLayout
                                                    .setVisibility(View.VISIBLE);
                                            downloadButton
                                                    .setVisibility(View.GONE);
                                            isDownloadUiShown = true;
                                            onDataReady();
                                        }
                                        downloadTask = new DownloadTask();
                                        downloadTask.execute();
                                    }
                                }
                            }).show();
            break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        if (downloadTask != null) {
            // The flag is set before cancel so that a download still in flight sees it in its
            // progress callbacks and shuts down its connection manager.
            downloadTask.isDownloadCancelled = true;
            downloadTask.cancel(true);
        }
        if (backgroundDownloadTask != null) {
            backgroundDownloadTask.isDownloadCancelled = true;
            backgroundDownloadTask.cancel(true);
        }
        if (unzipTask != null) {
            // cancelUnzip sets the flag that makes unzipInBackground return 311 instead of saving
            // the skin files.
            unzipTask.cancelUnzip();
            unzipTask.cancel(true);
        }
        // Skipped when the cancel button already unregistered the receiver, since a second
        // unregister throws.
        if (progressReceiver != null && !receiverUnregistered) {
            try {
                unregisterReceiver(progressReceiver);
            } catch (Exception e) {
                MojiLog.error(TAG, "", e);
            }
        }
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
        }
        // Puts the download button back in place of the progress layout before the base teardown.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            isDownloadUiShown = false;
            onDataReady();
        }
        super.onDestroy();
    }

    private void checkSdkVersion() {
        int sdkVersion = Build.VERSION.SDK_INT;
    }

    /**
     * Asks before leaving; yes calls confirmExit and no just closes the dialog.
     */
    private void showExitConfirmDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this)
                .setMessage("您有正在下载的皮肤，退出页面会取消下载，是否要退出？")
                .setTitle("贴心提示");
        builder.setPositiveButton("是",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        confirmExit();
                    }
                });
        builder.setNegativeButton("否",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // Clicks refused by Util.isClickAllowed are dropped before the base class sees them.
        if (!Util.isClickAllowed()) {
            return;
        }
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_share:
                shareSkin();
                break;
            case R.id.skin_detail_download_cancel:
                // A download reported by broadcast is treated as shown, so the cleanup below runs
                // for it too; the receiver is then unregistered once, so later broadcasts no
                // longer reach this page.
                if (isDownloading) {
                    isDownloadUiShown = true;
                }
                if (isDownloading && isDownloadUiShown) {
                    if (progressReceiver != null && !receiverUnregistered) {
                        try {
                            unregisterReceiver(progressReceiver);
                            receiverUnregistered = true;
                        } catch (Exception e) {
                            MojiLog.error(TAG, "", e);
                        }
                    }
                }
                // The download running elsewhere is told to stop through the SkinDownLoadCancel
                // broadcast carrying this skin id.
                if (isDownloading) {
                    skinInfo.setIsDownLoading(0);
                    sendCancelBroadcast();
                    isDownloading = false;
                }

                // Cancelling stops both tasks, zeroes the bar and percent, deletes the partial
                // archive, closes the spinner and puts the download button back.
                if (isDownloadUiShown) {
                    if (downloadTask != null) {
                        downloadTask.cancelDownload();
                    }
                    if (backgroundDownloadTask != null) {
                        backgroundDownloadTask.cancelDownload();
                    }
                    downloadProgressBar.setProgress(0);
                    downloadPercentView.setText("0%");
                    try {
                        FileUtil.deleteFile(zipFilePath);
                    } catch (Exception e) {
                        MojiLog.error(TAG,
                                "MSG_SKIN_DOWNLOAD_CANCEL Exception ", e);
                    }
                    if (progressDialog2 != null) {
                        progressDialog2.dismiss();
                    }
                    if (progressLayout.getVisibility() == View.VISIBLE) {
                        progressLayout.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.VISIBLE);
                        isDownloadUiShown = false;
                        onDataReady();
                    }
                }
                break;
            case R.id.skin_detail_download:
                StatUtil.reportTag(STAT_TAG.skin_detail_download);
                // The state is read before the branch below, from skinInfo and the current
                // skinDirList.
                final SkinBaseFragment.SkinState curState = SkinUtil.getSkinState(skinInfo,
                        skinDirList);

                // While the progress layout is up the button reads cancel, so a click runs the
                // same cleanup as the cancel button, without the broadcast.
                if (isDownloadUiShown) {
                    if (downloadTask != null) {
                        downloadTask.cancelDownload();
                    }
                    if (backgroundDownloadTask != null) {
                        backgroundDownloadTask.cancelDownload();
                    }
                    downloadProgressBar.setProgress(0);
                    downloadPercentView.setText("0%");
                    try {
                        FileUtil.deleteFile(zipFilePath);
                    } catch (Exception e) {
                        MojiLog.error(TAG,
                                "MSG_SKIN_DOWNLOAD_CANCEL Exception ", e);
                    }
                    if (progressDialog2 != null) {
                        progressDialog2.dismiss();
                    }
                    if (progressLayout.getVisibility() == View.VISIBLE) {
                        progressLayout.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.VISIBLE);
                        isDownloadUiShown = false;
                        onDataReady();
                    }
                } else {
                    // apply loads an installed skin through ApplyTask; download and free first
                    // need a network and then start DownloadTask; price only proceeds when a
                    // network is available.
                    switch (curState) {
                        case apply:
                            StatUtil.reportTag(STAT_TAG.skin_apply);
                            new ApplyTask()
                                    .execute(skinInfo);
                            break;
                        case download:
                        case free:
                            if (!Util.isNetworkAvailable(this)) {
                                Toast.makeText(
                                        this,
                                        R.string.network_exception,
                                        Toast.LENGTH_LONG).show();
                                break;
                            }
                            // 免费或者以购买
                            downloadTask = new DownloadTask();
                            downloadTask.execute();
                            // execute runs onPreExecute on this thread before returning, and
                            // onPreExecute already shows the progress layout, so this check
                            // normally finds it visible.
                            if (progressLayout.getVisibility() == View.GONE) {
                                progressLayout.setVisibility(View.VISIBLE);
                                downloadButton.setVisibility(View.GONE);
                                isDownloadUiShown = true;
                                onDataReady();
                            }
                            break;
                        case price:
                            if (!Util.isNetworkAvailable(this)) {
                                Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            if(Gl.isLoggedIn()){
                                checkSdkVersion();
                            }
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void handleExit() {
        // Requests a garbage collection before deciding how to leave.
        System.gc();

        // Only a download started on this page, where the progress layout shows without
        // isDownloading, asks for confirmation; a broadcast-driven download or an idle page exits
        // straight away.
        if (progressLayout.getVisibility() == View.VISIBLE && !isDownloading) {
            showExitConfirmDialog();
        } else {
            confirmExit();
        }
    }

    private void sendCancelBroadcast() {
        // Broadcasts SkinDownLoadCancel with this skin's id under the skinId extra.
        Intent intent = new Intent();
        intent.setAction("SkinDownLoadCancel");
        intent.putExtra("skinId", skinInfo.getId());
        sendBroadcast(intent);
    }

    @Override
    protected void onDataReady() {
        // The state is recomputed on every call, so the button always follows the latest
        // skinDirList and skinInfo flags.
        SkinBaseFragment.SkinState curState = SkinUtil.getSkinState(skinInfo, skinDirList);
        // 界面可能需要变化，看是否是取消下载事件
		if (isDownloadUiShown) {
			// While this page shows its own download, the button becomes an enabled red cancel
			// button regardless of the skin state.
			downloadButton.setText(R.string.cancel);
			downloadButton.setClickable(true);
			downloadButton.setEnabled(true);
			downloadButton
					.setBackgroundResource(R.drawable.common_btn_red_selector);
		} else {
			// Each state sets label, enabled flag and background together: useing is gray and
			// disabled, apply is blue, price, free and download are green and enabled.
			switch (curState) {
			case useing:
				downloadButton.setText(R.string.skin_is_using);
				downloadButton.setClickable(false);
				downloadButton.setEnabled(false);
				downloadButton
						.setBackgroundResource(R.drawable.common_btn_gray_selector);
				break;
			case apply:
				downloadButton.setText(R.string.apply_btn);
				downloadButton.setClickable(true);
				downloadButton.setEnabled(true);
				downloadButton
						.setBackgroundResource(R.drawable.common_btn_blue_selector);
				break;
			case downloading:
                // downloading shows a fixed label and disables the button.
                downloadButton.setText("下载中");
                downloadButton.setEnabled(false);
                downloadButton.setClickable(false);
                downloadButton.setBackgroundResource(R.drawable.common_btn_gray_selector);

				break;
			case price:
                // The price label is the skin's price followed by the pay_mo_bi string.
                downloadButton.setText(
                        skinInfo.getPrice() + ResUtil.getStringById(R.string.pay_mo_bi));
                MojiLog.debug(TAG, "price:"+ skinInfo.getPrice());
				downloadButton.setEnabled(true);
				downloadButton.setClickable(true);
				downloadButton
						.setBackgroundResource(R.drawable.common_btn_green_selector);
				break;
			case free:
				downloadButton.setText(R.string.pay_free);
				downloadButton.setEnabled(true);
				downloadButton.setClickable(true);
				downloadButton
						.setBackgroundResource(R.drawable.common_btn_green_selector);
				break;
			case download:
				downloadButton.setText(R.string.download);
				downloadButton.setEnabled(true);
				downloadButton.setClickable(true);
				downloadButton
						.setBackgroundResource(R.drawable.common_btn_green_selector);
				break;
			}
		}
    }

    /**
     * Validates paid skins with the server, downloads the archive to zipFilePath while reporting
     * progress, and on success hands it to DownloadUnzipTask. Its result code drives
     * onPostExecute.
     */
    private class DownloadTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * isDownloadCancelled is read from the download callbacks on the worker thread;
         * progressPercent holds the last percent shown.
         */
        boolean isDownloadCancelled;
        private int progressPercent;

        @Override
        protected void onPreExecute() {
            // Reports the download event and switches to the progress layout if it is not already
            // showing.
            StatUtil.reportEvent("skin_download");
            if (progressLayout.getVisibility() == View.GONE) {
                progressLayout.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                isDownloadUiShown = true;
                onDataReady();
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A cancelled task shows nothing. Otherwise -1, 3 and -99 only show a toast, 4 and -2
            // also restore the button, and 5 continues to unzip.
            if (isDownloadCancelled || isCancelled()) {
                return;
            }
            switch (result) {
                case -1:
                    Toast.makeText(SkinDetailActivity.this, R.string.skin_validate_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(SkinDetailActivity.this, R.string.skin_validate_un_buy, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (progressDialog2 != null) {
                        progressDialog2.dismiss();
                    }
                    if (progressLayout.getVisibility() == View.VISIBLE) {
                        progressLayout.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.VISIBLE);
                        isDownloadUiShown = false;
                        onDataReady();
                    }
                    Toast.makeText(SkinDetailActivity.this, R.string.skin_validate_max_device, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    // On success the result code 3 is set for the caller, a DOWNLOAD event is
                    // posted, the button is restored, comments are enabled, and unpacking into the
                    // skin folder starts.
                    String unpackPath = SkinUtil.getMojiDir() + "skin" + skinInfo.getId();
                    setResult(3);
                    EventBus.getDefault().post(new SkinshopEvent(SkinshopEvent.stateEnum.DOWNLOAD));
                    // 下载成功，开始解压
                    if (progressDialog2 != null) {
                        progressDialog2.dismiss();
                    }
                    if (progressLayout.getVisibility() == View.VISIBLE) {
                        progressLayout.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.VISIBLE);
                        isDownloadUiShown = false;
                        onDataReady();
                    }
                    commentAllowed = true;
                    updateCommentVisibility2();
                    adjustFooterHeight();
                    // The archive path rebuilt here is the same as zipFilePath.
                    unzipTask = new DownloadUnzipTask((tempDir
                            + skinInfo.getId() + ".zip"), unpackPath);
                    unzipTask.execute();
                    break;
                case -99:
                    Toast.makeText(SkinDetailActivity.this, getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    if (progressDialog2 != null) {
                        progressDialog2.dismiss();
                    }
                    if (progressLayout.getVisibility() == View.VISIBLE) {
                        progressLayout.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.VISIBLE);
                        isDownloadUiShown = false;
                        onDataReady();
                    }
                    Toast.makeText(SkinDetailActivity.this, getString(R.string.network_exception_prompt),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is progress and values[1] a total; onProgressStarted sends (0, total) and
            // onProgressChanged sends (progress, 0). With a total of 2000000 and progress 500000,
            // round(500000 / 2000000 * 100) shows 25%, and the bar max is the total.
            if (values[1] != 0) {
                downloadProgressBar.setMax(values[1]);
                downloadPercentView.setText("0%");
                downloadTotal = values[1];
            }
            if (downloadTotal != 0.0f) {
                progressPercent = Math.round((float) values[0]
                        / downloadTotal * 100);
                downloadPercentView.setText(progressPercent + "%");
            }
            downloadProgressBar.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        public void cancelDownload() {
            // Reports the cancel event, sets the flag the download callbacks read, then cancels
            // the task with interruption.
            StatUtil.reportEvent("skin_cancel");
            isDownloadCancelled = true;
            cancel(true);
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            int result = 0;
            String origUrl = skinInfo.getSkinZipAddress();
            // The request path is everything after the fixed CDN host string in the zip address;
            // the host is passed to SkinUtil.download separately.
            String requestUrl = origUrl.substring(origUrl
                    .indexOf("cdn.skinhost.example")
                    + "cdn.skinhost.example".length());
            // Only pay type 1 is validated with the server; any nonzero validation result ends the
            // task with that code and skips the download.
            if ("1".equals(skinInfo.getPayType())) {
                result = SkinUtil.validateSkinFromServer(skinInfo.getId());
            }
            if (result != 0) {
                return result;
            }
            boolean downloadSuccess = false;
            try {
                downloadSuccess = SkinUtil
                        .download(SkinDetailActivity.this, "cdn.skinhost.example",
                                requestUrl, zipFilePath,
                                new SkinUtil.DownloadProgressListener() {

                                    @Override
                                    public void onProgressStarted(int total,
                                            ClientConnectionManager ccm) {
                                        // Each callback checks the cancel flag; once it is set
                                        // nothing more is published and the connection manager is
                                        // shut down, which closes the transfer's connections.
                                        if (!isDownloadCancelled) {
                                            publishProgress(0, total);
                                        } else {
                                            if (ccm != null) {
                                                ccm.shutdown();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onProgressChanged(int progress,
                                            ClientConnectionManager ccm) {
                                        if (!isDownloadCancelled) {
                                            publishProgress(progress, 0);
                                        } else {
                                            if (ccm != null) {
                                                ccm.shutdown();
                                            }
                                        }
                                    }
                                });
            } catch (Exception e) {
                MojiLog.error(TAG, "", e);
            }
            // A false return and an exception both end as -2 with the partial archive deleted; 5
            // means the archive is complete at zipFilePath.
            if (!downloadSuccess) {
                result = -2;
                FileUtil.deleteFile(zipFilePath);
            } else {
                result = 5;
            }
            return result;
        }
    }

    /**
     * Shows a blocking loading dialog, reloads the skin on a worker thread, then reports the
     * result code through onApplyResult.
     */
    protected class ApplyTask extends AsyncTask<SkinSDInfo, Void, Integer> {
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user waits until onApplyResult dismisses it.
            dialog = new Dialog(SkinDetailActivity.this, R.style.myDialogTheme);
            dialog.setContentView(View.inflate(SkinDetailActivity.this,
                    R.layout.skin_appaly_loading_view, null));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Integer doInBackground(SkinSDInfo... params) {
            return applySkin(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onApplyResult(result);
        }

        protected Integer applySkin(SkinSDInfo... params) {
            int result;
            // The skin id is loaded as the folder name skin followed by the id, the same form as
            // skinOrigin.
            String applySkinId = "skin" + params[0].getId();
            if ("ORG".equals(applySkinId)) {
                if (Gl.shouldResetOrgSkin()) {
                    Gl.orgSkinReset = true;
                }
                result = SkinUtil.reloadSkin(SkinDetailActivity.this, applySkinId);
            } else {
                result = SkinUtil.reloadSkin(SkinDetailActivity.this, applySkinId);
            }
            return result;
        }

        protected void onApplyResult(Integer result) {
            // Runs from onPostExecute on the main thread, so it may touch views.
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.dismiss();
            }
            // 900 is success, 902 also marks the skin changed but shows a low-memory toast, and
            // 901, -99, -1 and 4 only show their toast.
            switch (result) {
                case 901:
                    Toast.makeText(SkinDetailActivity.this, R.string.skin_exception, Toast.LENGTH_SHORT).show();
                    break;
                case -99:
                    Toast.makeText(SkinDetailActivity.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(SkinDetailActivity.this, R.string.skin_validate_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(SkinDetailActivity.this, R.string.skin_validate_max_device, Toast.LENGTH_SHORT).show();
                    checkSdkVersion();
                    break;
                case 902:
                    Gl.setSkinChanged(true);
                    Toast.makeText(SkinDetailActivity.this, R.string.load_skin_info_low_memory, Toast.LENGTH_SHORT).show();
                    break;
                case 900:
                    Gl.setSkinChanged(true);
                    // With no widgets placed, a dialog prompts the user to add one; otherwise a
                    // short success toast is shown.
                    if (!WidgetManager.hasWidgets(Gl.getContext())){
                        try {
                            String startMsg = UiUtil.toHalfWidth(getResources().getString(R.string.dialog_add_widget));
                            new CDialogManager(SkinDetailActivity.this, null)
                                    .showMessage(startMsg);

                        } catch (Exception e) {
                            MojiLog.error(TAG, "", e);

                        }
                    }else{
                        Toast.makeText(SkinDetailActivity.this, ResUtil.getStringById(R.string.install_skin_ok), Toast.LENGTH_SHORT).show();
                    }
                    // The button is redrawn from the new state and an APPLY event is posted for
                    // other listeners.
                    isDownloadUiShown = false;
                    onDataReady();
                    EventBus.getDefault().post(new SkinshopEvent(
                            SkinshopEvent.stateEnum.APPLY));
                    break;
            }
        }
    }

    /**
     * Unpacks the downloaded archive into the skin folder on a worker thread while spinner 308 is
     * showing; result 310 means installed and 311 means failed or cancelled.
     */
    private class DownloadUnzipTask extends AsyncTask<Void, Integer, Integer> {
        private String m_zipFile;
        private String m_unzipPath;

        @Override
        protected void onPreExecute() {
            // Shows spinner 308 before the worker starts.
            showDialog(308);
            super.onPreExecute();
        }

        private boolean isUnzipCancelled;

        /**
         * The flag is read only after unzipFile returns, so an unzip in progress runs to the end
         * and its result is then reported as 311.
         */
        public void cancelUnzip() {
            isUnzipCancelled = true;
        }

        public DownloadUnzipTask(String zipFile, String unzipPath) {
            m_unzipPath = unzipPath;
            m_zipFile = zipFile;
            isUnzipCancelled = false;
        }

        /**
         * 解压缩一个文件
         *
         * @param zipFile    压缩文件
         * @param folderPath 解压缩的目标目录
         * @return 解压成功返回true，出错返回false
         */
        public boolean unzipFile(String zipFile, String folderPath) {
            // Writes every entry of the archive under folderPath, creating folders as needed, and
            // returns false on the first exception; entries already written stay on disk.
            ZipFile zfile = null;
            boolean bRes = true;
            InputStream in = null;
            FileOutputStream out = null;
            try {
                File file = new File(zipFile);
                File folder = new File(folderPath);
                // The target folder is created first so the canonical path check has a real base.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                zfile = new ZipFile(file);
                Enumeration<?> zList = zfile.entries();
                ZipEntry ze = null;

                // One 8 KB buffer is reused for every entry.
                byte[] buf = new byte[8 * 1024];
                in = null;
                while (zList.hasMoreElements()) {
                    ze = (ZipEntry) zList.nextElement();

                    in = zfile.getInputStream(ze);

                    // 强制使用GB2312编码解压中文文件名
                    String str = folderPath + File.separator + ze.getName();
                    MojiLog.debug(TAG, "str:" + str);
                    str = new String(str.getBytes("8859_1"), "GB2312");
                    File f = new File(str);
                    // An entry whose canonical path falls outside the target folder raises an
                    // IOException, which stops the whole unzip and returns false.
                    if (!isInsideFolder(folder, f)) {
                        throw new IOException("zip entry outside target folder: "
                                + ze.getName());
                    }
                    // Directory entries only create folders and produce no file.
                    if (ze.isDirectory()) {
                        f.mkdirs();
                        continue;
                    }
                    if (!f.exists()) {
                        // The parent folder is created before the file, since entries may appear
                        // before their directory entry.
                        unzipParentDir = f.getParentFile();
                        if (!unzipParentDir.exists()) {
                            unzipParentDir.mkdirs();
                        }
                        // Directory entries were handled above, so only file entries reach here.
                        f.createNewFile();
                    }
                    int len = 0;

                    // A new output stream is opened for every entry and closed once the entry is
                    // written. Earlier per-entry input streams are left for the garbage collector.
                    out = new FileOutputStream(f);
                    // Copies the entry in buffer-sized chunks until read returns end of stream.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.close();
                }
            } catch (Exception e) {
                bRes = false;
                MojiLog.error(TAG, "zipFile Exception ", e);
            } finally {
                // Closes whatever streams the last entry left open, whether the loop finished or
                // threw.
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        MojiLog.error(TAG, "zipFile IOException ", e);
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (zfile != null) {
                    try {
                        zfile.close();
                    } catch (IOException e) {
                    }
                }
            }
            return bRes;
        }

        /**
         * Canonical paths resolve dot segments and links before comparing. The separator is
         * appended to the base, so for base /a/skin1 the path /a/skin10/x does not match while
         * /a/skin1/x does.
         */
        private boolean isInsideFolder(File folder, File f) throws IOException {
            String base = folder.getCanonicalPath();
            String path = f.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base
                    + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 310) {
                if (progressDialog2 != null) {
                    progressDialog2.dismiss();
                }
                Toast.makeText(SkinDetailActivity.this, getString(R.string.install_skin_package_ok), Toast.LENGTH_SHORT).show();
                isDownloadUiShown = false;
                onDataReady();
                commentsAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(
                        new SkinshopEvent(SkinshopEvent.stateEnum.DOWNLOAD));

            } else {
                if (progressDialog2 != null) {
                    progressDialog2.dismiss();
                }
                dialogManager
                        .showMessage(R.string.install_skin_fail);
                try {
                    FileUtil.deleteDirectory(m_unzipPath);
                } catch (Exception e) {
                    MojiLog.error(TAG,
                            "MSG_UNZIP_THREAD_UNZIP_FAIL Exception ", e);
                }
            }
            super.onPostExecute(result);
        }

        /**
         * Returns 310 only when unzipFile succeeded and no cancel was requested; then the skin
         * info and licence are written into the folder and skinDirList is reloaded so the new skin
         * counts as installed. Every other case returns 311.
         */
        protected Integer unzipInBackground(Void... params) {
            MojiLog.verbose(TAG, "ZipFileThread m_zipFile=" + m_zipFile
                    + "  m_unzipPath==" + m_unzipPath);
            if (unzipFile(m_zipFile, m_unzipPath)) {
                if (!isUnzipCancelled) {
                    SkinUtil.saveSkinInfo(skinInfo, m_unzipPath
                            + "/skininfo.txt");
                    SkinUtil.saveLicence(m_unzipPath, skinInfo);
                    skinDirList = SkinUtil.getSkinDirList();
                    return 310;
                } else {
                    return 311;
                }
            } else {
                if (!isUnzipCancelled) {
                    return 311;
                } else {
                    return 311;
                }
            }

        }

        @Override
        protected Integer doInBackground(Void... params) {
            return unzipInBackground(params);
        }
    }

    /**
     * Fills one ShareData with the same message and skin link for every share channel, plus a
     * local image path, and hands it to Util.share.
     */
    private void shareSkin() {
        String share_skin_message = ResUtil.getStringById(R.string.skin_share);
        String share_skin_message_title = ResUtil.getStringById(R.string.skin_share_title);

        ShareData shareData = new ShareData();
        String skinAddress = "";
        // The uv parameter is this user id, IMEI and an empty mac value, encrypted with the app
        // certificate and URL-encoded; if building the link throws, the link stays empty and the
        // share still goes out.
        String fullUrl = ("userid=" + Gl.getUserId() + "&imei=" + Util
                .getImei(SkinDetailActivity.this) + "&mac=").trim();
        try {
            skinAddress = "http://share.skinhost.example/skinwap/index.php?skinid="
                    + skinInfo.getId()
                    + "&uv="
                    + URLEncoder.encode(CertificateCoder.encryptWithCertificate(
                    fullUrl, SkinDetailActivity.this), "UTF-8")
                    + "&version=" + Gl.getVersion().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        shareData.setActionBarTitle(ResUtil.getStringById(R.string.skin));
        shareData.setContent(share_skin_message);
        shareData.setQq_title(share_skin_message_title);
        shareData.setQq_summary(share_skin_message);
        shareData.setQq_targetUrl(skinAddress);
        shareData.setWx_title(getString(R.string.skin_wx_title));
        shareData.setWx_content(share_skin_message);
        shareData.setWx_link_url(skinAddress);
        shareData.setWx_timeline_only_pic(1);
        shareData.setBlog_content(share_skin_message);
        shareData.setBlog_link_url(skinAddress);
        // The image shared to blogs is a fixed file in the app's files folder.
        shareData.setBlog_pic_url(Gl.getContext().getFilesDir()
                .getPath() + "/picture_to_share_skin.jpg");
        shareData.setBlog_content_extend(skinAddress);
        shareData.setShare_act_type(ShareMicroBlogUtil.ShareActivityType.SkinDetailAct.ordinal());
        Util.share(SkinDetailActivity.this, shareData);
    }

    /**
     * The rating bar shows only when the user is logged in, may comment and the comment type is
     * Comment; in every other case it is hidden and the comment box shows the not-allowed hint.
     */
    private void updateCommentVisibility2() {
        if (Gl.isLoggedIn()) {
            if (commentAllowed) {
                if (commentType == CmtType.Comment.ordinal()) {
                    ratingBar.setVisibility(View.VISIBLE);
                } else {
                    ratingBar.setVisibility(View.GONE);
                }
                commentEdit.setHint("");
            } else {
                ratingBar.setVisibility(View.GONE);
                commentEdit.setHint(getString(R.string.skin_prompt_not_comment_hint));
            }
        }else{
            ratingBar.setVisibility(View.GONE);
            commentEdit.setHint(getString(R.string.skin_prompt_not_comment_hint));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reaches handleExit only when the base class did not consume it. A key is
        // reported as handled when the base class took it or when it is back.
        boolean handled = super.onKeyDown(keyCode, event);
        if (!handled) {
            int di = event.getKeyCode();
            if (di == KeyEvent.KEYCODE_BACK) {
                handleExit();
            }
        }
        return handled || event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

}
