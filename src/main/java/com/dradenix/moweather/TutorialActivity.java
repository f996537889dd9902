/*
 * Shows a swipeable three-page tutorial in a TutorialView and animates an image on the current
 * page. onCreate builds one looping animation set, inflates the three page layouts and keeps the
 * first two pages' images. TutorialScrollListener reports each settled page, AnimationHandler
 * starts the set on that page's image, and the listener clears it from the other image. The last
 * page's button and the Back key both open MainActivity and finish this activity.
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
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradenix.moweather.view.TutorialView;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends Activity {
    static final String TAG = TutorialActivity.class.getSimpleName();

    private TutorialView tutorialView;
    ImageView firstImage;
    ImageView secondImage;
    /**
     * Shared by both images; package-private so AnimationHandler can start it.
     */
    AnimationSet animationSet;
    private List<Animation> animations = new ArrayList<Animation>();
    private List<Animation> pendingAnimations = new ArrayList<Animation>();
    private boolean animating = true;
    Handler handler = new AnimationHandler(this);
    /**
     * Index of the last settled page, updated by TutorialScrollListener; it starts at 0 with the
     * first page shown.
     */
    int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_activity);
        tutorialView = (TutorialView) findViewById(R.id.tutorial_content);

        // Slides the view down from one own-height above into place over 800 ms and back again,
        // without end, while the alpha swings between 0.5 and 1 on the same 800 ms cycle.
        TranslateAnimation translate = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        translate.setDuration(800);
        translate.setRepeatCount(-1);
        translate.setRepeatMode(Animation.REVERSE);
        Animation alpha = new AlphaAnimation(0.5f, 1.0f);
        alpha.setDuration(800);
        alpha.setRepeatCount(-1);
        alpha.setRepeatMode(Animation.REVERSE);
        // false lets each child keep its own interpolator, and the fill flags keep the
        // transformation applied at the start and after the end.
        animationSet = new AnimationSet(false);
        animationSet.addAnimation(translate);
        animationSet.addAnimation(alpha);
        animationSet.setRepeatCount(-1);
        animationSet.setFillEnabled(true);
        animationSet.setFillAfter(true);
        animationSet.setFillBefore(true);
        // Pages are added in the order 0, 1, 2, matching the page indexes that
        // TutorialScrollListener and AnimationHandler use.
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.tutorial_first, null);
                firstImage = (ImageView) layout.findViewById(R.id.tutorial_cloud);
                tutorialView.addView(layout);
            } else if (i == 1) {
                RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.tutorial_remind, null);
                secondImage = (ImageView) layout.findViewById(R.id.tutorial_remind_cloud);
                tutorialView.addView(layout);
            } else if (i == 2) {
                RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.tutorial_main_next, null);
                View view = layout.findViewById(R.id.tutorial_main_return_btn);
                view.setOnClickListener(new MainReturnListener(this));
                tutorialView.addView(layout);
            } else {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageResource(R.drawable.tu0 + i);
                tutorialView.addView(imageView);
            }
        }
        tutorialView.setOnScrollListener(new TutorialScrollListener(this));
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Starts the first page's animation on every focus change, whether focus is gained or
        // lost.
        firstImage.startAnimation(animationSet);
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent(TutorialActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

}
