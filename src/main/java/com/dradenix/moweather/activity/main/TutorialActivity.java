/*
 * Runs a swipeable first-run tutorial. Each page has a background image scaled to the screen and a
 * localized text image that drops in with a bounce. initData loads the language and locale,
 * creates the animations, builds every page view at once and then sets up a default animation
 * scene. When scrolling settles on a new page, a PageChangeListener resets the previous page's
 * text (and, on the last page, the button) and starts the animation on the new page. lastIndex
 * records the page handled last. The back key and the last page's button both go through goToMain,
 * which opens MainActivity and finishes this activity.
 */
package com.dradenix.moweather.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.animation.AnimationMgr;
import com.dradenix.moweather.animation.MyBounceInterpolator;
import com.dradenix.moweather.animation.util.AnimationUtil;
import com.dradenix.moweather.animation.util.XMLSceneData;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.SmartBarUtils;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.CityIndexControlView;
import com.dradenix.moweather.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TutorialActivity extends BaseFragmentActivity {
	
	
	/**
	 * Number of pages built and the dot count given to the indicator. Indices 0 to 2 get their own
	 * layouts; index 3 and above use the last-page layout with the button.
	 */
	private int pageCount = 4;

	private CityIndexControlView indexControl = null;
	private MyViewPager viewPager = null;
	
	private ImageView textImage0;
	private ImageView textImage1;
	private ImageView textImage2;
	private ImageView textImage3;
	private Button bottomButton;

	private LayoutInflater inflater;
	private boolean firstRun = true;

	private TranslateAnimation buttonAnimation;
	private Animation textAnimation;

	/**
	 * Page whose text animation ran last. The page listener compares it with the current item to
	 * detect a real page change.
	 */
	private int lastIndex = 0;

	private Bitmap bitmap;

	private Locale locale;
	private String language;
	
	//引导图开始动画在此判断
	private boolean animationPending = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MojiLog.debug(this, "onCreate");
	}

	/**
	 * 初始化初始属性： 界面资源
	 */
	@Override
	protected void initAttributes() {
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 背景透明
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		// 加载界面资源
		setContentView(R.layout.tutorial);
		// Runs after setContentView, which creates the window's decor view that this call
		// receives.
		SmartBarUtils.hideNavigationBar(getWindow().getDecorView());
	}

	/**
	 * 初始化View ID*
	 */
	@Override
	protected void initViews() {
		viewPager = (MyViewPager) findViewById(R.id.view_group_id);
		indexControl = (CityIndexControlView) findViewById(R.id.tutorial_index_control);

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 初始化控件监听器
	 */
	@Override
	protected void initListeners() {

	}

	/**
	 * 设置各个View 初始的状态 &加载初始的数据
	 * 逻辑代码等等 ...
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void initData() {
		language = Util.getLanguage();
		MojiLog.debug(this, "mLanguage = " + language);
		// The locale is used only to lowercase the language code when building drawable names in
		// buildPages.
		locale = (Gl.getAppContext().getResources()
				.getConfiguration()).locale;

		// The animations are created before the pages. The page-change listener registered in
		// buildPages and onWindowFocusChanged start them, so they must be set by then.
		initAnimations();

		buildPages();

		Util.prepareStorage(this);
		// 初始化默认动画
		XMLSceneData xml = AnimationUtil.loadSceneData(this, -1);
		// The manager is set up with the scene data loaded for index -1 and is not kept after this
		// method.
		AnimationMgr tempAnimationMgr = new AnimationMgr(this);
		tempAnimationMgr.setupScene(xml);

	}

	@Override
	protected void onPreInit() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean rt;
		// Back does not simply close the tutorial. It goes to the main screen and returns true so
		// the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goToMain();
			rt = true;
		} else
			rt = super.onKeyDown(keyCode, msg);
		return rt;
	}

	/**
	 * The button slides up from five times its own height below its place over 1s. The text drops
	 * from 1.1 times its height above over 1.3s with a bounce. fillAfter keeps both at their final
	 * position.
	 */
	private void initAnimations() {
		// 底部button的动画
		buttonAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 5.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		buttonAnimation.setDuration(1000);
		buttonAnimation.setFillEnabled(true);
		buttonAnimation.setFillAfter(true);
		buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The button is made visible only as its slide begins, and only while the pager is
				// on page 3.
				switch (viewPager.getCurrentItem()) {
				case 3:
					bottomButton.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		// 导航页里的文字动画
		textAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.1f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		textAnimation.setDuration(1300);
		textAnimation.setInterpolator(new MyBounceInterpolator());
		textAnimation.setFillEnabled(true);
		textAnimation.setFillAfter(true);
		textAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				MojiLog.debug(TutorialActivity.this,
						"mTextTranAnimation.onAnimationStart: mViewPager.getCurrentItem() = "
								+ viewPager.getCurrentItem());
				// Text images become visible as their slide starts. The page listener sets them
				// GONE again when the user leaves the page, so every visit replays the drop.
				switch (viewPager.getCurrentItem()) {
				case 0:
					textImage0.setVisibility(View.VISIBLE);
					break;

				case 1:
					textImage1.setVisibility(View.VISIBLE);
					break;

				case 2:
					textImage2.setVisibility(View.VISIBLE);
					break;

				case 3:
					textImage3.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
	}

	private void buildPages() {
		bitmap = null;
		List<View> pages = new ArrayList<View>();

		if (bitmap != null && !firstRun) {
			pageCount++;
		}
		// The indicator shows pageCount dots with the first one selected.
		indexControl.setBitmaps(R.drawable.splash_indicator,
				R.drawable.splash_indicator_focused);
		indexControl.selectIndex(pageCount, 0);
		int screenHeight = (TutorialActivity.this.getResources()
				.getDisplayMetrics()).heightPixels;
		int screenWidth = (TutorialActivity.this.getResources()
				.getDisplayMetrics()).widthPixels;
		int barHeight = UiUtil.getStatusBarHeight();
		MojiLog.debug(this, "screenHeight = " + screenHeight + ", barHeight = "
				+ barHeight);
		// The usable height leaves out the status bar, so the scaling below fits the area under
		// it.
		screenHeight = screenHeight - barHeight;

		Drawable drawable = this.getResources().getDrawable(
				R.drawable.clear);
		int do_width = drawable.getIntrinsicWidth();
		int do_height = drawable.getIntrinsicHeight();
		float dx = 0, dy = 0;
		Matrix matrix = new Matrix();
		float scale;
		float factor;
		// The aspect ratios are compared by cross-multiplying. If the image is relatively wider
		// than the screen, it is scaled to the full height and centred horizontally. Otherwise it
		// is scaled to the full width and pushed to the bottom, cropping the top. Example: a
		// 720x1230 screen and a 360x600 drawable give 442800 > 432000, so scale = 1230/600 = 2.05,
		// the scaled width is 738 and dx = (720 - 738) * 0.5 = -9.
		if (do_width * screenHeight > screenWidth * do_height) { // 采用高度作为缩放基准
			scale = (float) screenHeight / do_height;
			// factor compares the screen to a 1230-high or 720-wide reference. Here it only feeds
			// the logged margin values.
			factor = (float) screenHeight / 1230;
			dx = (screenWidth - do_width * scale) * 0.5f;
		} else {
			scale = (float) screenWidth / do_width;
			factor = (float) screenWidth / 720;
			dy = screenHeight - do_height * scale;
		}
		MojiLog.debug(this, "dwidth = " + do_width + ", dheight = " + do_height
				+ ", viewWidth = " + screenWidth + ", viewHeight = "
				+ screenHeight + ", scale = " + scale);
		MojiLog.debug(this,
				"birdMarginBottom = " + (int) (factor * 280));
		MojiLog.debug(this, "centerMarginBottom = "
				+ (int) (factor * 270));
		MojiLog.debug(this,
				"fishMarginBottom = " + (int) (factor * 270));
		matrix.setScale(scale, scale);
		// Offsets are truncated after adding 0.5. A dx of -9 becomes (int)(-8.5) = -8.
		matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

		// The layout is chosen by page index. The final branch covers page 3 and any higher index,
		// all sharing the layout with the bottom button.
		for (int i = 0; i < pageCount; i++) {
			RelativeLayout layout;
			ImageView front;
			if (i == 0) {
				layout = (RelativeLayout) inflater.inflate(
						R.layout.tutorial_gallery_0, null);
				front = (ImageView) layout
						.findViewById(R.id.ImageView_content);
				front.setImageMatrix(matrix);
				textImage0 = (ImageView) layout
						.findViewById(R.id.tutorial_0_text);
				
				// The drawable name joins the page index and the lowercased language. A language
				// of "CN" on page 0 looks up "tutorial_0_text_cn".
				textImage0.setImageResource(ResUtil.getResourceId("tutorial_" + i + "_text_"
						+ language.toLowerCase(locale), "drawable"));
			} else if (i == 1) {
				layout = (RelativeLayout) inflater.inflate(
						R.layout.tutorial_gallery_1, null);
				front = (ImageView) layout
						.findViewById(R.id.ImageView_content);
				front.setImageMatrix(matrix);
				textImage1 = (ImageView) layout
						.findViewById(R.id.tutorial_1_text);
				
				textImage1.setImageResource(ResUtil.getResourceId("tutorial_" + i + "_text_"
						+ language.toLowerCase(locale), "drawable"));
			} else if (i == 2) {
				layout = (RelativeLayout) inflater.inflate(
						R.layout.tutorial_gallery_2, null);
				front = (ImageView) layout
						.findViewById(R.id.ImageView_content);
				front.setImageMatrix(matrix);
				textImage2 = (ImageView) layout
						.findViewById(R.id.tutorial_2_text);
				textImage2.setImageResource(ResUtil.getResourceId("tutorial_" + i + "_text_"
						+ language.toLowerCase(locale), "drawable"));
			} else {
				layout = (RelativeLayout) inflater.inflate(
						R.layout.tutorial_gallery, null);
				front = (ImageView) layout
						.findViewById(R.id.ImageView_content);
				front.setImageMatrix(matrix);
				textImage3 = (ImageView) layout
						.findViewById(R.id.tutorial_text);
				// The last page's text name carries no index. Its background comes from "teacher_"
				// + i, which is "teacher_3" for i = 3.
				textImage3.setImageResource(ResUtil.getResourceId("tutorial_text_"
						+ language.toLowerCase(locale), "drawable"));
				front.setImageResource(ResUtil
						.getResourceId("teacher_" + i, "drawable"));

				bottomButton = (Button) layout
						.findViewById(R.id.btn_bottom);

				if (!language.equals("CN")) {
					bottomButton.setBackgroundResource(R.drawable.clear);
				} else {
					bottomButton.setBackgroundResource(R.drawable.clear);

				}
				// inJustDecodeBounds fills only outWidth and outHeight without allocating pixels.
				// Only the image's proportions are needed here.
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(this.getResources(),
						R.drawable.clear, op);

				// The button width is 180 times the screen density. The height keeps the
				// drawable's height-to-width ratio. Example: density 2 gives 360px, and a 200x50
				// drawable gives dbw = 0.25 and a height of 90.
				int buttonWidth = (int) (180 * ResUtil.getDensity());
				float dbw = (float) op.outHeight / (float) op.outWidth;
				int buttonHeight = (int) (buttonWidth * dbw);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomButton
						.getLayoutParams();
				params.width = buttonWidth;
				params.height = buttonHeight;
				bottomButton.requestLayout();
				MojiLog.debug(
						"tl",
						"op.outHeight = " + op.outHeight
								+ ", op.outWidth = " + op.outWidth
								+ ", h/w = " + dbw
								+ ", buttonHeight = " + buttonHeight
								+ ", buttonWidth = " + buttonWidth);

				bottomButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								goToMain();
							}
						});
			}
			pages.add(layout);
		}

		// The adapter holds the prebuilt page views. The listener is set after the adapter, so no
		// page change is reported while the pager is populated.
		GalleryPagerAdapter adapter = new GalleryPagerAdapter(pages);
		// 显示第一个界面
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	// 跳转至首页
	private void goToMain() {
		// The event is logged before leaving, both from the back key and from the button.
		Gl.logEvent(81015002L);
		startActivity(new Intent(TutorialActivity.this,
				MainActivity.class));
		// Called right after startActivity so the fade applies to this transition.
		overridePendingTransition(R.anim.fade, R.anim.hold);
		// Finishing removes the tutorial from the back stack, so back from the main screen does
		// not return here.
		finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The first page's text animation starts on the first window focus, once the window is
		// shown, rather than in initData. The flag stops later focus changes from replaying it.
		if (animationPending) {
			textImage0.startAnimation(textAnimation);
			animationPending = false;
		}
	}

	/**
	 * Keeps every page view in memory. instantiateItem adds the stored view and returns that same
	 * view as the page key, so isViewFromObject just compares identity.
	 */
	private class GalleryPagerAdapter extends PagerAdapter {
		private List<View> views = null;

		public GalleryPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view from the container only. It stays in the list and is re-added
			// when the page returns.
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// 0 不滚动状态
			// 1 拖拽中
			// 2 滚动动画中
			if (arg0 == 0 && viewPager.getCurrentItem() != lastIndex) { // pager完全停止时
				MojiLog.debug(TutorialActivity.this, "mLastIndex = "
						+ lastIndex);
				switch (lastIndex) {
				case 0:
					// fillAfter holds the final transform, so the animation is cleared and the
					// view set GONE. The next visit then starts again from hidden.
					Animation anim0 = textImage0.getAnimation();
					if (anim0 != null)
						textImage0.clearAnimation();
					textImage0.setVisibility(View.GONE);
					break;
				case 1:
					Animation anim1 = textImage1.getAnimation();
					if (anim1 != null)
						textImage1.clearAnimation();
					textImage1.setVisibility(View.GONE);
					break;
				case 2:
					Animation anim2 = textImage2.getAnimation();
					if (anim2 != null)
						textImage2.clearAnimation();
					textImage2.setVisibility(View.GONE);
					break;
				case 3:
					Animation anim3 = textImage3.getAnimation();
					if (anim3 != null)
						textImage3.clearAnimation();
					textImage3.setVisibility(View.GONE);

					Animation ba = bottomButton.getAnimation();
					if (ba != null)
						bottomButton.clearAnimation();
					bottomButton.setVisibility(View.GONE);
					break;

				default:
					break;
				}
				
				/************ 进行新动画 ********************/
				
				switch (viewPager.getCurrentItem()) {
				case 0:
					textImage0.startAnimation(textAnimation);
					break;

				case 1:
					textImage1.startAnimation(textAnimation);
					break;

				case 2:
					textImage2.startAnimation(textAnimation);
					break;

				case 3:
					textImage3.startAnimation(textAnimation);
					bottomButton.startAnimation(buttonAnimation);
					break;

				default:
					break;
				}
				// The new page is recorded only after its animation starts, so the next settled
				// change resets this page.
				lastIndex = viewPager.getCurrentItem();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// onPageSelected fires as soon as a target page is chosen, before scrolling stops. The
			// indicator moves immediately, while the animations wait for the idle state.
			StatUtil.onEvent(STAT_TAG.new_show_slide);
			indexControl.selectIndex(pageCount, arg0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
