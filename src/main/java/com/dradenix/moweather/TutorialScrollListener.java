/*
 * Receives page-scroll events from the TutorialView, and only onScrollEnd acts. It posts the new
 * page index to AnimationHandler to start that page's animation, then clears the animation from
 * the image that is not on screen.
 */
package com.dradenix.moweather;

import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.view.ScrollListener;

class TutorialScrollListener implements ScrollListener {

    final TutorialActivity activity;

    TutorialScrollListener(TutorialActivity main) {
        this.activity = main;
    }
    
    @Override
    public void onScrolling() {
    }

    @Override
    public void onScrollStart(int page) {
    }

    @Override
    public void onScrollEnd(int page) {
        Logger.d(TutorialActivity.TAG, "onScrollEnd=" + page);
        // A scroll that settles on the same page posts nothing, but the clearing loop below still
        // runs.
        if (activity.currentPage != page) {
            activity.handler.sendEmptyMessage(page);
            activity.currentPage = page;
        }
        // Indexes 2 and 3 have no image branch, so only the first two images are ever cleared.
        for (int i = 0; i < 3 + 1; i++) {
            if (i != activity.currentPage) {
                if (i == 0) {
                    if (activity.firstImage.getAnimation() != null) {
                        activity.firstImage.clearAnimation();
                    }
                } else if (i == 1) {
                    if (activity.secondImage.getAnimation() != null) {
                        activity.secondImage.clearAnimation();
                    }
                }
            }
        }

    }

}
