/*
 * Three callbacks a listener implements; only the start and end calls carry the page index.
 */
package com.dradenix.moweather.view;

/**
 * Page scrolling of {@link TutorialView}: a drag starts on a page, the view scrolls, and the
 * scroll settles on a page.
 */
public interface ScrollListener {

    void onScrollStart(int currentPage);

    void onScrolling();

    void onScrollEnd(int currentPage);
}
