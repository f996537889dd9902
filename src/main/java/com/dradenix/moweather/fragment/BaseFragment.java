/*
 * Fragment base class whose only addition is displayImage, which passes the view, URL and fallback
 * drawable straight to ImageLoaderUtil.
 */
package com.dradenix.moweather.fragment;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.dradenix.moweather.util.image.ImageLoaderUtil;

public class BaseFragment extends Fragment {

	protected void displayImage(ImageView view, String url, int defaultImg) {
		ImageLoaderUtil.displayImage(view, url, defaultImg);
	}
	
}
