/*
 * A modal wait dialog that uses the app's dialog theme and the loading layout.
 */
package com.dradenix.moweather.sns.view;

import android.app.Dialog;
import android.content.Context;

import com.dradenix.moweather.R;

/** The turning "please wait" dialog, as util.UiUtil.createLoadingDialog builds it. */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.myDialogTheme);
		setContentView(R.layout.skin_appaly_loading_view);
		// Back and outside taps do not close it, so whoever shows it must dismiss it.
		setCancelable(false);
	}
}
