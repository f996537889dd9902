/*
 * Runs a four-page swipeable tutorial whose pages are inflated into a TutorialView and animated as
 * each one is reached. onCreate inflates the pages and builds the animations for pages 1, 2 and 4.
 * onWindowFocusChanged starts page 1 and builds the page 3 animations, because those need laid-out
 * view positions. When a scroll ends on a new page, the scroll listener posts that page index to
 * pageHandler, which starts that page's animations, then clears the animations on every other
 * page. Both the start button and Back open MainActivity and finish this activity.
 */
package com.dradenix.moweather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.view.ScrollListener;
import com.dradenix.moweather.view.TutorialView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import com.dradenix.moweather.activity.main.MainActivity;

public class FirstTutorialActivity extends Activity {
	static final String TAG = FirstTutorialActivity.class.getSimpleName();

	Animation leftAnimation;
	Animation rightAnimation;
	/**
	 * One instance is started on iconCenter, page2Icon and page3Icon, so all three share the same
	 * bobbing and pulsing loop.
	 */
	AnimationSet loopAnimation;
	ImageView iconLeft;
	ImageView iconRight;
	ImageView iconCenter;

	/**
	 * Each list is indexed from zero, and index j drives the view whose id is named with the
	 * suffix j+1, for example t2_icon1 for index 0.
	 */
	List<Animation> page2Animations = new ArrayList<Animation>();
	List<Animation> page3Animations = new ArrayList<Animation>();
	List<Animation> page4Animations = new ArrayList<Animation>();

	ImageView page2Icon;
	ImageView page3Icon;
	private ImageView highlightView;
	private TutorialView tutorialView;
	private RelativeLayout centerLayout;
	/**
	 * Starts at 0, which matches the first page whose animations onWindowFocusChanged starts, so
	 * that page is not re-sent to the handler.
	 */
	int currentPage;
	/**
	 * Ensures the one-time setup in onWindowFocusChanged runs only on the first focus change, even
	 * though focus can change many times.
	 */
	private boolean animationPending = true;
	/**
	 * Created on the UI thread, so handleMessage runs there; msg.what is the page index (0 to 3)
	 * that onScrollEnd sends.
	 */
	Handler pageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				iconLeft.startAnimation(leftAnimation);
				iconRight.startAnimation(rightAnimation);
				iconCenter.startAnimation(loopAnimation);
			} else if (msg.what == 1) {
				for (int j = 0; j < page2Animations.size(); j++) {
					// The layout must contain an id for every index in the list, or findViewById
					// returns null and startAnimation fails.
					int iconId = getResources().getIdentifier("t2_icon" + (j + 1), "id", getPackageName());
					ImageView icon = (ImageView) findViewById(iconId);
					icon.startAnimation(page2Animations.get(j));
				}
				page2Icon.startAnimation(loopAnimation);
			} else if (msg.what == 2) {
				for (int i = 0; i < page3Animations.size(); i++) {
					int iconId = getResources().getIdentifier("t3_icon" + (i + 1), "id", getPackageName());
					ImageView icon = (ImageView) findViewById(iconId);
					// Page 3 and page 4 icons are hidden during the first-focus setup, so they are
					// shown here just before they animate in.
					icon.setVisibility(View.VISIBLE);
					icon.startAnimation(page3Animations.get(i));
				}
				// Dims the highlight to 60% over 1.3 s, and fillAfter keeps it dimmed after the
				// animation ends.
				AlphaAnimation aa = new AlphaAnimation(1.0f, 0.6f);
				aa.setDuration(1300);
				aa.setFillEnabled(true);
				aa.setFillAfter(true);
				ImageView highlight = (ImageView) findViewById(R.id.highlight);
				highlight.startAnimation(aa);
				page3Icon.startAnimation(loopAnimation);
			} else if (msg.what == 3) {
				for (int i = 0; i < page4Animations.size(); i++) {
					int iconId = getResources().getIdentifier("t4_icon" + (i + 1), "id", getPackageName());
					ImageView icon = (ImageView) findViewById(iconId);
					icon.setVisibility(View.VISIBLE);
					icon.startAnimation(page4Animations.get(i));
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_tutorial);
		tutorialView = (TutorialView) findViewById(R.id.tutor_bg);

		// Moves from one own-height above the view back to its place while fading from 50% to 100%
		// opacity, reversing every 800 ms forever.
		TranslateAnimation rotateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
		rotateAnimation.setDuration(800);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.REVERSE);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
		alphaAnimation.setDuration(800);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		// false lets each child keep its own interpolator instead of the set imposing a shared
		// one.
		loopAnimation = new AnimationSet(false);
		loopAnimation.addAnimation(rotateAnimation);
		loopAnimation.addAnimation(alphaAnimation);
		loopAnimation.setRepeatCount(Animation.INFINITE);
		loopAnimation.setFillEnabled(true);
		loopAnimation.setFillAfter(true);
		loopAnimation.setFillBefore(true);
		// Each pass inflates one page and adds it to tutorialView in order, so the child index
		// equals the page index that the scroll listener reports.
		int count = 4;
		for (int i = 0; i < count; i++) {
			if (i == 0) {
				LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.first_tutorial_first, null);
				iconLeft = (ImageView) layout.findViewById(R.id.icon_left);
				iconRight = (ImageView) layout.findViewById(R.id.icon_right);
				iconCenter = (ImageView) layout.findViewById(R.id.icon_center);
				// Starts 0.6 of the icon's width to the right and slides left into place over 1.2
				// s.
				leftAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_SELF,
						0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
				leftAnimation.setDuration(1200);
				leftAnimation.setFillEnabled(true);
				leftAnimation.setFillAfter(true);
				leftAnimation.setFillBefore(true);
				// Shifts only on Y: starts 0.6 of the icon's height lower and rises into place.
				rightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_SELF, 0f);
				rightAnimation.setDuration(1200);
				rightAnimation.setFillEnabled(true);
				rightAnimation.setFillAfter(true);
				rightAnimation.setFillBefore(true);
				tutorialView.addView(layout);
			} else if (i == 1) {

				LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.first_tutorial_second, null);
				page2Icon = (ImageView) layout.findViewById(2131165797);
				tutorialView.addView(layout);
				// Five icons rise by different multiples of their own height with staggered
				// delays, for example index 3 rises 1.65 heights after 150 ms, overshooting and
				// then settling.
				for (int j = 0; j < 5; j++) {
					float toYDelta = -2.0f;
					int startOffset = 0;
					if (j == 0) {
						toYDelta = -1.0f;
						startOffset = 0;
					} else if (j == 1) {
						toYDelta = -1.3f;
						startOffset = 300;
					} else if (j == 2) {
						toYDelta = -1.3f;
						startOffset = 100;
					} else if (j == 3) {
						toYDelta = -1.65f;
						startOffset = 150;
					} else if (j == 4) {
						toYDelta = -1.4f;
						startOffset = 50;
					}
					TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, toYDelta);
					ta.setStartOffset(startOffset);
					ta.setInterpolator(new OvershootInterpolator());
					ta.setDuration(1100);
					ta.setFillEnabled(true);
					ta.setFillAfter(true);
					page2Animations.add(ta);
				}
			} else if (i == 2) {
				LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.first_tutorial_third,
						null);
				page3Icon = (ImageView) layout.findViewById(2131165805);
				highlightView = (ImageView) layout.findViewById(R.id.highlight);
				centerLayout = (RelativeLayout) layout.findViewById(R.id.relative_1);
				tutorialView.addView(layout);
			} else if (i == 3) {

				LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.first_tutorial_fourth,
						null);
				// finish removes the tutorial, so leaving MainActivity with Back does not return
				// here.
				layout.findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FirstTutorialActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				});
				tutorialView.addView(layout);
				// Builds five page-4 animations: index 3 gets an endless wobble set, and every
				// other index gets a fade that reloops through its listener.
				for (int j = 0; j < 5; j++) {
					float fromX = -0.07f;
					float toX = 0.07f;
					float fromY = 0.0f;
					float toY = 0.0f;
					// Sways horizontally from -7% to +7% of the view's own width.
					TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
							Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY,
							Animation.RELATIVE_TO_SELF, toY);
					ta.setDuration(500);
					ta.setRepeatCount(Animation.INFINITE);
					ta.setRepeatMode(Animation.REVERSE);

					// Rocks between -4 and +4 degrees around the view's centre, in step with the
					// 500 ms sway.
					RotateAnimation ra = new RotateAnimation(-4.0f, 4.0f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					ra.setDuration(ta.getDuration());
					ra.setRepeatMode(Animation.REVERSE);
					ra.setRepeatCount(Animation.INFINITE);

					AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
					int startOffset = 0;
					if (j == 0) {
						startOffset = 0;
					} else if (j == 1) {
						startOffset = 500;
					} else if (j == 2) {
						startOffset = 100;
					} else if (j == 3) {
						startOffset = 350;
					} else if (j == 4) {
						startOffset = 150;
					}
					// The duration is random in 1500 to 1999 ms, so the icons drift out of step.
					aa.setDuration(new Random().nextInt(500) + 1500);
					aa.setStartOffset(startOffset);
					// One reversed repeat fades the icon in, then out again, before onAnimationEnd
					// runs.
					aa.setRepeatCount(1);
					aa.setFillEnabled(true);
					aa.setFillAfter(true);
					aa.setRepeatMode(Animation.REVERSE);
					aa.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// swap in a random icon and fade it in again
							int iconId = new Random().nextInt(20);
							// Picks one of the 20 consecutive drawable ids that start at
							// circle_garbage_bc_01.
							iconId = R.drawable.circle_garbage_bc_01 + iconId;
							// Finds the finished animation's position in the list to find its
							// icon, then restarts that same animation on the new image.
							int index = page4Animations.indexOf(animation);
							if (index != 3) {
								int id = getResources().getIdentifier("t4_icon" + (index + 1), "id", getPackageName());
								ImageView icon = (ImageView) findViewById(id);
								icon.setImageResource(iconId);
								icon.startAnimation(page4Animations.get(index));
							}
						}
					});
					// Index 3 adds the wobble set instead of the fade, so its fade and listener
					// are never used.
					if (j == 3) {
						AnimationSet set = new AnimationSet(false);
						set.addAnimation(ra);
						set.addAnimation(ta);
						set.setDuration(ta.getDuration());
						set.setRepeatCount(Animation.INFINITE);
						page4Animations.add(set);
					} else {
						page4Animations.add(aa);
					}
				}
			} else {
				ImageView bg = new ImageView(this);
				bg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				bg.setImageResource(R.drawable.guide_bg_0 + i);
				tutorialView.addView(bg);
			}
		}
		tutorialView.setOnScrollListener(new ScrollListener() {
			@Override
			public void onScrollStart(int currentPage) {
			}

			@Override
			public void onScrollEnd(int currentPage) {
				Logger.d(TAG, "onScrollEnd=" + currentPage);
				// Posts a message only when the page really changed, so a scroll that settles on
				// the same page does not restart its animations.
				if (FirstTutorialActivity.this.currentPage != currentPage) {
					pageHandler.sendEmptyMessage(currentPage);
					FirstTutorialActivity.this.currentPage = currentPage;
				}
				// Clears animations on every page except the current one, so off-screen icons stop
				// animating and restart from the beginning when their page is shown again.
				for (int i = 0; i < 4; i++) {
					if (i != FirstTutorialActivity.this.currentPage) {
						if (i == 0) {
							if (iconLeft.getAnimation() != null) {
								iconLeft.clearAnimation();
							}
							if (iconRight.getAnimation() != null) {
								iconRight.clearAnimation();
							}
							if (iconCenter.getAnimation() != null) {
								iconCenter.clearAnimation();
							}
						} else if (i == 1) {
							for (int j = 0; j < page2Animations.size(); j++) {
								int iconId = getResources().getIdentifier("t2_icon" + (j + 1), "id", getPackageName());
								ImageView icon = (ImageView) findViewById(iconId);
								// A null check guards against an index whose id is not found.
								if (icon != null && icon.getAnimation() != null) {
									icon.clearAnimation();
								}
							}
							if (page2Icon.getAnimation() != null) {
								page2Icon.clearAnimation();
							}
						} else if (i == 2) {
							for (int j = 0; j < page3Animations.size(); j++) {
								int iconId = getResources().getIdentifier("t3_icon" + (j + 1), "id", getPackageName());
								ImageView icon = (ImageView) findViewById(iconId);
								if (icon != null && icon.getAnimation() != null) {
									icon.clearAnimation();
								}
							}
							if (page3Icon.getAnimation() != null) {
								page3Icon.clearAnimation();
							}
						} else if (i == 3) {
							for (int j = 0; j < page4Animations.size(); j++) {
								int iconId = getResources().getIdentifier("t4_icon" + (j + 1), "id", getPackageName());
								ImageView icon = (ImageView) findViewById(iconId);
								if (icon != null && icon.getAnimation() != null) {
									icon.clearAnimation();
								}
							}
						}
					}
				}
			}

			@Override
			public void onScrolling() {
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs here instead of onCreate because the page 3 offsets need measured sizes and
		// positions, which are available once the window has focus.
		if (animationPending) {
			Logger.d(TAG, "开始动画");
			iconLeft.startAnimation(leftAnimation);
			iconRight.startAnimation(rightAnimation);
			iconCenter.startAnimation(loopAnimation);

			animationPending = false;
			// Six page 3 icons are prepared, each with its own delay.
			for (int j = 0; j < 6; j++) {
				int iconId = 0;

				int startOffset = 200;
				if (j == 0) {
					startOffset = 200;
				} else if (j == 1) {
					startOffset = 50;
				} else if (j == 2) {
					startOffset = 400;
				} else if (j == 3) {
					startOffset = 150;
				} else if (j == 4) {
					startOffset = 250;
				} else if (j == 5) {
					startOffset = 300;
				}
				AnimationSet as = new AnimationSet(false);

				iconId = getResources().getIdentifier("t3_icon" + (j + 1), "id", getPackageName());
				ImageView icon = (ImageView) findViewById(iconId);
				// icons fly out from the center of the layout to their own positions
				TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
						(float) (centerLayout.getWidth() / 2 - (icon.getLeft() + icon.getWidth() / 2))
								/ icon.getWidth(), Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
						(float) (centerLayout.getHeight() / 2 - (icon.getTop() + icon.getHeight() / 2))
								/ icon.getHeight(), Animation.RELATIVE_TO_SELF, 0);
				// The from-values move the icon from the layout's centre to its own place. For
				// example, a 600 px wide layout with a 100 px icon at left 100 gives (300 - 150) /
				// 100 = 1.5 widths to the right as the start.
				ta.setStartOffset(startOffset);
				ta.setInterpolator(new OvershootInterpolator());

				ta.setDuration(1300);
				ta.setFillEnabled(true);
				ta.setFillAfter(true);
				ta.setFillBefore(true);

				// At the same time, the icon grows from zero to full size around its own centre,
				// with an overshoot.
				ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				sa.setStartOffset(startOffset);
				sa.setInterpolator(new OvershootInterpolator());
				sa.setDuration(1300);
				sa.setFillEnabled(true);
				sa.setFillAfter(true);
				sa.setFillBefore(true);

				as.setDuration(1300);
				as.setFillEnabled(true);
				as.setFillAfter(true);
				as.setFillBefore(true);
				as.addAnimation(sa);
				as.addAnimation(ta);
				page3Animations.add(as);
				// The icon is hidden until message 2 makes it visible and starts its fly-out.
				icon.setVisibility(View.INVISIBLE);
			}
			// Page 4 icons stay hidden until message 3 shows them and starts their animations.
			for (int i = 0; i < page4Animations.size(); i++) {
				int iconId = getResources().getIdentifier("t4_icon" + (i + 1), "id", getPackageName());
				ImageView icon = (ImageView) findViewById(iconId);
				icon.setVisibility(View.INVISIBLE);
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onBackPressed() {
		// Back skips the rest of the tutorial and goes straight to MainActivity, as the start
		// button does.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
