/*
 * Base activity that fixes the setup order for subclasses and gives them shared title-bar,
 * loading-dialog, image and screenshot helpers. onCreate runs initAttributes, onPreInit,
 * onPostInit, initViews, initListeners and initData in that order, so a subclass can rely on its
 * views being looked up before listeners and data are bound. onResume and onPause report each
 * screen to StatUtil and MobclickAgent and bracket a visible period through resumeTime.
 * initTitleBar finds its views by id, so it only finds them once a layout containing them has been
 * set.
 */
package com.dradenix.moweather.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.image.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用Activity基类
 * 
 * 
 */
abstract public class BaseFragmentActivity extends FragmentActivity {
    protected RelativeLayout titleBar;
    protected ImageView titleBackView;
    public TextView titleNameView;
	
	private ProgressDialog progressDialog;
    private Dialog loadingDialog;
	/**
	 * -1 marks "not currently resumed"; onResume stores an uptime stamp and onPause clears it back
	 * to -1.
	 */
	protected long resumeTime = -1;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        initAttributes();

        onPreInit();

        onPostInit();

        // Runs after both hooks and before listeners and data, so initListeners and initData can
        // assume the views already exist.
        initViews();

        initListeners();

        initData();
	}


    protected abstract void initAttributes();

    /**
     * 初始化view之前执行的方法
     */
    protected void onPreInit(){};
    protected DisplayImageOptions.Builder getImageOptionsBuilder(){
        return ImageLoaderUtil.getDefaultOptionsBuilder();
    };
    protected void displayImage(ImageView iv,String url,DisplayImageOptions options){
        ImageLoaderUtil.displayImage(iv,url,options);
    }

    protected abstract void initViews();

    protected abstract void initListeners();

    /**
     * 在onPreInit之后、初始化view之前执行的方法
     */
    protected void onPostInit(){};

    /**
     * 初始化view以后执行的方法
     */
    protected abstract void initData();

    /**
     * title bar 有公共样式
     */
    protected void initTitleBar() {
        titleBackView = (ImageView)findViewById(R.id.iv_title_back);
        titleNameView = (TextView)findViewById(R.id.tv_title_name);
        titleBar = (RelativeLayout)findViewById(R.id.rl_title_bar);

        // A layout without the back view can still call this, because the listener is only
        // attached when the view is found.
        if (titleBackView != null) {
            titleBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // goBack only runs when Util.canClick(1000L) returns true.
                    if(Util.canClick(1000L)){
                        goBack();
                    }
                }
            });
        }
    }

    /**
     * Default back action closes the screen; subclasses override this to change what the title
     * back button does.
     */
    protected void goBack() {
        finish();
    }

    /**
     * 添加按钮到titlebar
     */
    protected void addToTitleBar(View v) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                , RelativeLayout.LayoutParams.WRAP_CONTENT);

        // 按钮总是在标题栏的右边
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // Together with ALIGN_PARENT_RIGHT this pins each added view to the bottom-right corner of
        // the title bar.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        // The minimum height matches the title_bar_height dimension so the added view spans the
        // bar's full height.
        v.setMinimumHeight((int)ResUtil.getDimension(R.dimen.title_bar_height));
        // Nothing is added unless initTitleBar found rl_title_bar first.
        if (titleBar != null) {
            titleBar.addView(v, params);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    public void showLoadingDialog() {
        // No dialog is shown for a screen that is already finishing.
        if (isFinishing()) {
            return;
        }
        // The Dialog object is reused between calls, but its content view is inflated again on
        // every show.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.myDialogTheme);
        }

        View progressDialogView = View
                .inflate(this, R.layout.skin_appaly_loading_view, null);
        loadingDialog.setContentView(progressDialogView);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulling the field makes the next showLoadingDialog build a new Dialog.
            loadingDialog = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }




	@Override
	protected void onResume() {
		super.onResume();
        // uptimeMillis is monotonic, so the later subtraction in onPause cannot go negative from
        // wall-clock changes.
        resumeTime = SystemClock.uptimeMillis();
        Class<? extends BaseFragmentActivity> c = getClass();
        // getClass resolves at runtime, so the concrete subclass is reported, not this base class.
        StatUtil.statActivity(c, -1L);
        MobclickAgent.onResume(this,Gl.getAppKey(),Gl.getChannel());
	}
	
	@Override
	protected void onPause() {
        MobclickAgent.onPause(this);
        // Only measures when onResume recorded a start; resetting to -1 keeps a repeated onPause
        // from measuring again.
        if(resumeTime != -1L){
            long act = SystemClock.uptimeMillis() - resumeTime;
            resumeTime = -1L;
        }
		super.onPause();
	}

    protected Bitmap captureScreen() {
        View cv = getWindow().getDecorView( );

        Rect frame = new Rect();
        cv.getWindowVisibleDisplayFrame(frame);
        // The visible display frame starts below the status bar, so its top equals the status bar
        // height.
        int statusBarHeight = frame.top;
        cv.setDrawingCacheEnabled(true);
        cv.buildDrawingCache();
        Bitmap cb = cv.getDrawingCache();
        // Crops the status bar rows off the top; e.g. a 1080x1920 cache with a 72 px status bar
        // gives a 1080x1848 bitmap taken from y=72.
        return Bitmap.createBitmap(cb, 0, statusBarHeight, cb.getWidth(), cb.getHeight()-statusBarHeight);
    }
}
